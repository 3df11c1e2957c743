/*
 * Drives the drawing board with synthetic touch events and checks both the pixels it draws and the
 * messages it sends to the page. stroke, pinch and fingers build MotionEvents that share one
 * downTime per gesture and dispatch them to board. Each message from drawMessages is a digits
 * prefix, a bar, and then a comma list that starts with a type code. lastBody drops the prefix so
 * that two-finger results can be compared exactly.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class TouchTest extends AppTest {

    /** On a tablet whose locale writes decimals with a comma: the page still gets dots. */
    @Test
    @Config(qualifiers = "de-" + TABLET)
    public void fingerStrokeDrawsOnTheBoardAndReachesThePage() {
        startBoard();
        board.setColor(255, 0, 0, 255);
        board.setThickness(4);
        stroke(100, 100, 130, 100, 160, 110, 190, 130, 220, 160, 240, 200, 250, 240);

        Bitmap shot = board.saveAsBitmap();
        // Points between samples must be painted too, such as (145, 104) about halfway from (130,
        // 100) to (160, 110), so the stroke is drawn as joined lines. The point (100, 240), off
        // the path, stays clear.
        for (int[] p : new int[][] { { 100, 100 }, { 145, 104 }, { 205, 145 }, { 245, 220 }, { 250, 240 } }) {
            assertTrue("stroke at " + p[0] + "," + p[1], painted(shot, p[0], p[1], Color.RED));
        }
        assertFalse(painted(shot, 100, 240, Color.RED));
        Bitmap screen = screen();
        assertTrue(shows(screen, 145, 104, Color.RED));
        assertTrue(shows(screen, 245, 220, Color.RED));
        List<String> messages = drawMessages();
        // The message is type 1, then the color 255,0,0,255, thickness 4.0, and two-decimal
        // coordinates that use dots despite the German locale. Each y is 43 below the touch, so
        // 100 becomes 57.00, and -999,-999 ends the list.
        assertTrue(messages.get(messages.size() - 1).matches(
                "\\d+\\|1,255,0,0,255,4\\.0,100\\.00,57\\.00,130\\.00,57\\.00,.*,250\\.00,197\\.00,-999,-999"));
    }

    @Test
    public void drawTypeChoosesTheShapeSentToThePage() throws InterruptedException {
        startBoard();
        // Each pair maps the draw type index the page sets to the code expected in the message.
        // For example, 5 gives 8, 6 gives 22, and both 2 and 7 give 50.
        String[][] cases = { { "3", "3" }, { "4", "4" }, { "5", "8" }, { "6", "22" }, { "7", "50" }, { "8", "51" }, { "2", "50" } };
        for (String[] c : cases) {
            page.setDrawTypeIndex(Integer.parseInt(c[0]));
            stroke(200, 200, 230, 220, 260, 240, 290, 270, 320, 300, 330, 400);
            // For index 2 the message comes later, so the test idles up to 3000 ms until a message
            // with code 50 appears.
            if (c[0].equals("2")) {
                idleUntil(3000, () -> drawMessages().get(drawMessages().size() - 1).contains("|50,"));
            }
            String last = drawMessages().get(drawMessages().size() - 1);
            assertTrue(c[0] + ": " + last, last.matches("\\d+\\|" + c[1] + ",0,0,0,255,1\\.0,.*,1"));
            if (c[0].equals("3")) {
                // Type 3 sends only the start and end points, (200,200) and (330,400) with y
                // shifted by 43, and paints (200, 300) black.
                assertTrue(last.endsWith(",200.00,157.00,330.00,357.00,1"));
                assertTrue(painted(board.saveAsBitmap(), 200, 300, Color.BLACK));
            }
        }
        // Some type 51 message ends on the stroke's start point, 200.00,157.00, which closes the
        // polygon.
        assertTrue("polygon closes on its start", drawMessages().stream().anyMatch(m -> m.matches("\\d+\\|51,.*,200\\.00,157\\.00,1")));
    }

    @Test
    public void twoFingersMoveAndZoom() {
        startBoard();
        page.setDocumentVisible(false);
        // When both fingers move down 60, code 106 is sent with the offset 0.00,60.00.
        pinch(200, 200, 400, 200, 0, 60, 0, 60);
        assertEquals("106,0.00,60.00", lastBody());
        // Spreading the fingers gives code 104 and pinching them in gives 105. Each comes with a
        // factor and an x,y point.
        pinch(250, 200, 350, 200, -60, 0, 60, 0);
        assertEquals("104,2.0,250.00,200.00", lastBody());
        pinch(150, 200, 450, 200, 60, 0, -60, 0);
        assertEquals("105,1.0,210.00,200.00", lastBody());
    }

    private String lastBody() {
        List<String> messages = drawMessages();
        return messages.get(messages.size() - 1).replaceFirst("^\\d+\\|", "");
    }

    /** Two fingers down at (x0, y0) and (x1, y1), moved by (dx0, dy0) and (dx1, dy1), then lifted. */
    private void pinch(float x0, float y0, float x1, float y1, float dx0, float dy0, float dx1, float dy1) {
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // The second pointer goes down with index 1 shifted into the action's pointer-index bits,
        // as Android encodes ACTION_POINTER_DOWN.
        fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0, y0, x1, y1);
        // The move is made in three equal steps, each reaching i/3 of the full offset.
        for (int i = 1; i <= 3; i++) {
            fingers(MotionEvent.ACTION_MOVE, x0 + dx0 * i / 3, y0 + dy0 * i / 3, x1 + dx1 * i / 3, y1 + dy1 * i / 3);
        }
        fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x0 + dx0, y0 + dy0, x1 + dx1, y1 + dy1);
        // After pointer 1 is lifted, the final ACTION_UP comes through touch at finger 0's end
        // position.
        touch(MotionEvent.ACTION_UP, x0 + dx0, y0 + dy0);
    }

    private void fingers(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
        }
        // Each event carries both pointers with ids 0 and 1, and the shared downTime marks them as
        // one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        board.dispatchTouchEvent(event);
        // The event is recycled after dispatch because obtain takes events from a pool.
        event.recycle();
    }
}
