/*
 * Drives MainActivity through its page bridge, buttons and touch to check the board end to end.
 * The tests cover layout on start, drawing and clearing of page records, timers tied to the
 * surface, pen curve continuity and background pictures. They also cover the page's view controls,
 * the page buttons, the colour board, the file menu and saving a picture. Most tests first call
 * startBoard and then read the board's bitmap, the web view's loads or the draw messages sent.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanrevik.board.BoardConst;
import cn.lanrevik.board.SignatureView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends AppTest {

    @Test
    public void boardStartSizesAndShowsTheBoardAndItsFileMenu() {
        // No board message has been sent yet: the container, file, colour and option buttons show.
        // The container width follows the page's 762 scaled by the smaller of screen width / 1020
        // and screen height / 640; on a 1280 by 800 screen that is min(1.255, 1.25) = 1.25, giving
        // 952.
        page.startDiscuss(DISCUSS);
        for (int id : new int[] { R.id.drawContainer, R.id.btnfile, R.id.colorboardbutton, R.id.screenwriteoption }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(BoardConst.drawContainerW, board.getLayoutParams().width);
        float scaleBoth = Math.min(activity.getResources().getDisplayMetrics().widthPixels / 1020f,
                activity.getResources().getDisplayMetrics().heightPixels / 640f);
        assertEquals((int) (762 * scaleBoth), activity.findViewById(R.id.drawContainer).getLayoutParams().width);
        assertTrue(web.loads.contains("javascript:refreshPPTListAndroid()"));
        // A discuss file menu has nine rows; starting an exam rebuilds it with three.
        assertEquals(9, fileMenu().getAdapter().getCount());

        page.startExam(DISCUSS);
        assertEquals(3, fileMenu().getAdapter().getCount());
    }

    /**
     * The expectations use the records' own x and y as board pixels, shifted down by TOP.
     */
    @Test
    @Config(qualifiers = TABLET)
    public void pageRecordsAreDrawnAndClearedOnTheBoard() {
        startBoard();
        // The second field picks the kind of record. The blue pen record ends with the -999 pair,
        // and the red, green and magenta records carry two points each. The 53 record carries a
        // picture and the 55 record the letter W at angle 0.
        page.onDrawboardMessage("11,1,0,0,0,0,0,-1,0,0,255,255,3,300,100,350,120,400,100,450,150,480,250,-999,-999");
        page.onDrawboardMessage("12,2,0,1,0,0,0,-1,255,0,0,255,3,50,600,250,600");
        page.onDrawboardMessage("13,3,0,2,0,0,0,-1,0,128,0,255,3,500,300,700,400");
        page.onDrawboardMessage("14,4,0,3,0,0,0,-1,255,0,255,255,3,500,500,700,700");
        page.onDrawboardMessage("15,53,0,4,600,50,0,-1,0,0,0,255,1,0,0,200,150,-999,-999," + imageString(Color.GREEN, 20, 20));
        page.onDrawboardMessage("16,55,0,5,100,400,30,-1,0,0,0,255,1,0,0,0,0,-999,-999,W,0");

        Bitmap shot = board.saveAsBitmap();
        // The points checked lie on each record. 150 is midway along the red line from 50 to 250
        // at y 600, and 700, 125 lies midway between 600 and 600 + 200 and between 50 and 50 +
        // 150, inside the green picture.
        assertTrue(painted(shot, 300, 100 + TOP, Color.BLUE));
        assertTrue(painted(shot, 480, 250 + TOP, Color.BLUE));
        assertTrue(painted(shot, 150, 600 + TOP, Color.RED));
        assertTrue(painted(shot, 500, 350 + TOP, Color.rgb(0, 128, 0)));
        assertTrue(painted(shot, 600, 500 + TOP, Color.MAGENTA));
        assertEquals(Color.GREEN, shot.getPixel(700, 125 + TOP));
        assertTrue(painted(shot, 110, 420 + TOP, Color.BLACK));
        // The same marks must also reach the screen, not only the board's bitmap.
        Bitmap screen = screen();
        assertTrue(shows(screen, 300, 100 + TOP, Color.BLUE));
        assertTrue(shows(screen, 150, 600 + TOP, Color.RED));

        // This record switches editMode to 1 and leaves a mark at 150, 150, inside the 100 to 200
        // range of its numbers.
        page.onDrawboardMessage("17,9,100,100,200,200");
        assertEquals(1, BoardConst.editMode);
        assertNotEquals(Color.WHITE, board.saveAsBitmap().getPixel(150, 150 + TOP));

        // The clearing message removes both the picture and the pen stroke.
        page.onDrawboardMessage("18,114");
        shot = board.saveAsBitmap();
        assertEquals(Color.WHITE, shot.getPixel(700, 125 + TOP));
        assertFalse(painted(shot, 300, 100 + TOP, Color.BLUE));
    }

    @Test
    public void focusAreaIsClearedOnTheMainThreadHalfASecondLater() throws Exception {
        startBoard();
        // Red appears at once. The 800 ms sleep without running the main looper must leave it in
        // place, and only idling the main thread clears it, showing that the clear is posted
        // there.
        page.onDrawboardMessage("11,120,100,100,300,200");
        assertTrue(painted(board.getBitmap(), 100, 150 + TOP, Color.RED));
        Thread.sleep(800);
        assertTrue("not cleared beside the main thread", painted(board.getBitmap(), 100, 150 + TOP, Color.RED));
        idleUntil(2000, () -> !painted(board.getBitmap(), 100, 150 + TOP, Color.RED));
        assertFalse(painted(board.getBitmap(), 100, 150 + TOP, Color.RED));
    }

    @Test
    public void caretTimerStopsWithTheSurfaceAndStartsWithItAgain() throws Exception {
        // caretTimer is private, so reflection reads it: it exists after surfaceCreated, is
        // dropped on surfaceDestroyed and comes back when the surface is created again.
        Field caretTimer = SignatureView.class.getDeclaredField("caretTimer");
        caretTimer.setAccessible(true);
        board.surfaceCreated(board.getHolder());
        assertNotNull(caretTimer.get(board));
        board.surfaceDestroyed(board.getHolder());
        assertNull(caretTimer.get(board));
        board.surfaceCreated(board.getHolder());
        assertNotNull(caretTimer.get(board));
    }

    @Test
    public void penCurvesJoinWithoutGapsAndEndOnTheLastPoint() {
        startBoard();
        // A seven-point blue pen stroke with sharp turns, ending on the -999 pair.
        page.onDrawboardMessage("11,1,0,0,0,0,0,-1,0,0,255,255,2,100,100,160,180,220,90,280,200,340,80,400,210,460,120,-999,-999");
        Bitmap shot = board.saveAsBitmap();
        boolean[][] seen = new boolean[shot.getWidth()][shot.getHeight()];
        // Flood fill from the first point over blue pixels, four neighbours at a time; reaching
        // 460, 120 proves that the curve pieces touch with no gap.
        java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<int[]>();
        todo.add(new int[] { 100, 100 + TOP });
        while (!todo.isEmpty()) {
            int[] p = todo.poll();
            if (seen[p[0]][p[1]] || Color.blue(shot.getPixel(p[0], p[1])) < 128 || Color.red(shot.getPixel(p[0], p[1])) > 128) {
                continue;
            }
            seen[p[0]][p[1]] = true;
            for (int[] d : new int[][] { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } }) {
                todo.add(new int[] { p[0] + d[0], p[1] + d[1] });
            }
        }
        assertTrue("the stroke reaches its last point in one piece", seen[460][120 + TOP]);
        // Nothing blue lies just beyond the last point, so the stroke stops there.
        assertFalse(painted(shot, 470, 110 + TOP, Color.BLUE));
    }

    @Test
    public void drawBitmapFillsTheForegroundUntilCleared() {
        page.startDiscuss(DISCUSS);
        Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // Before the board message the picture is ignored and the board stays empty. Afterwards
        // the picture fills the board, green at 480, 400, until clear() leaves transparent pixels.
        board.drawBitmap(picture);
        assertTrue(board.isEmpty());
        page.onDrawboardMessage("21|960|720");
        board.drawBitmap(picture);
        assertFalse(board.isEmpty());
        assertEquals(Color.GREEN, board.getBitmap().getPixel(480, 400));
        board.clear();
        assertTrue(board.isEmpty());
        assertEquals(0, board.getBitmap().getPixel(480, 400));
    }

    @Test
    public void pageControlsTheBoardView() {
        startBoard();
        // A yellow document picture shows in the saved board, and hiding the document leaves
        // white.
        page.setDocmentImage(imageString(Color.YELLOW, 40, 30));
        assertEquals(Color.YELLOW, board.saveAsBitmap().getPixel(480, 400));
        page.setDocumentVisible(false);
        assertEquals(Color.WHITE, board.saveAsBitmap().getPixel(480, 400));

        page.updatePageNumber("2/5");
        assertEquals("2/5", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
        page.setDrawTypeIndex(4);
        assertEquals(4, BoardConst.currentDrawTypeIndex);

        float signatureScale = board.getScaleX();
        // Height 2000 is converted to screen pixels, truncated and divided back: scale 0.75 gives
        // 1500 and then 2000. The scroll of 300 becomes (int)(300 * scale), which is 225 at that
        // scale.
        page.setCanvasHeightScroll(2000, 300);
        assertEquals((int) ((int) (2000 * signatureScale) / signatureScale), board.getLayoutParams().height);
        assertEquals((int) (300 * signatureScale), activity.findViewById(R.id.drawContainer).getScrollY());

        // Out of control, a finger stroke neither enables writing nor sends any draw message.
        page.changeControl(false);
        stroke(100, 100, 200, 200, 300, 300);
        assertFalse(board.canWrite);
        assertTrue(drawMessages().isEmpty());

        page.setCanvasVisible(false);
        assertEquals(View.GONE, activity.findViewById(R.id.drawContainer).getVisibility());
        page.setCanvasVisible(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawContainer).getVisibility());
        // hideAppDrawboard hides the file button; after the board is started again, closeDrawBoard
        // hides all four views.
        page.hideAppDrawboard();
        assertEquals(View.GONE, activity.findViewById(R.id.btnfile).getVisibility());
        page.startDiscuss(DISCUSS);
        page.closeDrawBoard();
        for (int id : new int[] { R.id.drawContainer, R.id.btnfile, R.id.colorboardbutton, R.id.screenwriteoption }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pageButtonsTurnPagesOnlyInControl() {
        startBoard();
        // In control, previous sends 1|106,1,0 and next sends 1|106,-1,0; out of control, previous
        // sends nothing more.
        activity.findViewById(R.id.prePage).performClick();
        activity.findViewById(R.id.nextPage).performClick();
        assertEquals(Arrays.asList("1|106,1,0", "1|106,-1,0"), drawMessages());
        page.changeControl(false);
        activity.findViewById(R.id.prePage).performClick();
        assertEquals(2, drawMessages().size());
    }

    @Test
    public void colourBoardSetsPenAndKeepsTheColour() {
        startBoard();
        GridView grid = open(R.id.colorboardbutton).getContentView().findViewById(R.id.colorboard);
        assertEquals(18, grid.getAdapter().getCount());
        // Cells 3, 9 and 13 together set red, thickness 4 and draw type 3, and the page is told to
        // clear its pen type.
        for (int position : new int[] { 3, 9, 13 }) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        assertArrayEquals(new int[] { 255, 0, 0, 255 }, board.currColor);
        assertEquals(4f, board.currThickness, 0);
        assertEquals(3, BoardConst.currentDrawTypeIndex);
        assertEquals("javascript:clearPenTypeAndroid()", lastLoad());
        // The chosen cell is marked by a background other than a plain ColorDrawable, which the
        // unchosen cells keep.
        assertFalse(grid.getAdapter().getView(3, null, grid).getBackground() instanceof ColorDrawable);
        assertTrue(grid.getAdapter().getView(0, null, grid).getBackground() instanceof ColorDrawable);
        // The colour is saved in the person preferences, so a newly built activity starts with
        // red; cell 4 then gives yellow.
        assertEquals(255, activity.getSharedPreferences("person", 0).getInt("r", 0));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(new int[] { 255, 0, 0, 255 }, ((cn.lanrevik.board.SignatureView) again.findViewById(R.id.signatureView)).currColor);
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertArrayEquals("yellow", new int[] { 255, 255, 0, 255 }, board.currColor);
    }

    @Test
    public void fileMenuItemsSendTheirActions() {
        startBoard();
        // With the document hidden, rows 2, 3 and 4 send 1|114, 1|100 and 1|101, and rows 7 and 8
        // run PPTtoBoard and exitRoom.
        page.setDocumentVisible(false);
        choose(fileMenu(), 2);
        choose(fileMenu(), 3);
        choose(fileMenu(), 4);
        assertEquals(Arrays.asList("1|114", "1|100", "1|101"), drawMessages());
        choose(fileMenu(), 7);
        assertEquals("javascript:PPTtoBoard()", lastLoad());
        choose(fileMenu(), 8);
        assertEquals("javascript:exitRoom()", lastLoad());

        page.setDocumentVisible(true);
        // With the document shown, row 3 sends nothing. Out of control, row 2 sends nothing, yet
        // row 8 still exits; the loads are cleared first so that the exit call checked is a new
        // one.
        choose(fileMenu(), 3);
        assertEquals(3, drawMessages().size());
        page.changeControl(false);
        choose(fileMenu(), 2);
        assertEquals(3, drawMessages().size());
        web.loads.clear();
        choose(fileMenu(), 8);
        assertEquals("javascript:exitRoom()", lastLoad());

        page.changeControl(true);
        // The exam menu moves the clearing message to row 1 and exit to row 2.
        page.startExam(DISCUSS);
        choose(fileMenu(), 1);
        assertEquals("1|114", drawMessages().get(drawMessages().size() - 1));
        choose(fileMenu(), 2);
        assertEquals("javascript:exitRoom()", lastLoad());
    }

    @Test
    public void saveAsPictureWritesTheBoardOnWhite() {
        startBoard();
        page.setDocumentVisible(false);
        page.onDrawboardMessage("11,2,0,0,0,0,0,-1,255,0,0,255,5,50,300,250,300");
        // Row 6 writes one PNG under lanrevik, named screenshot_ plus a timestamp. The picture has
        // white where the board is blank and keeps the red line, and a toast is shown.
        choose(fileMenu(), 6);

        File[] files = sd("lanrevik").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("screenshot_\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.png"));
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(Color.WHITE, saved.getPixel(5, 5));
        assertTrue(painted(saved, 150, 300 + TOP, Color.RED));
        assertNotEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
