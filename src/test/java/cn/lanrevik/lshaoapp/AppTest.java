/*
 * Base for the app-level tests. Before each test it clears static board and language state,
 * reports external storage as mounted, starts MainActivity and keeps its web view, the registered
 * NativeInterface bridge and the signature board. The helpers then act as the page, the user or
 * the screen: bridge calls drive the app, open and choose press buttons and menu rows, and stroke
 * sends touch gestures to the board. lastLoad and drawMessages read back what the web view was
 * asked to load, while screen, shows and painted check pixels.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.lanrevik.board.BoardConst;
import cn.lanrevik.board.SignatureView;
import cn.lanrevik.util.LanguageManager;
import cn.lanrevik.util.MyConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.xwalk.core.XWalkView;

/**
 * Starts MainActivity as the launcher does; the tests play the page through the registered bridge
 * and read what the web view was asked to load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The layout the page sends on startDiscuss: a 1020 by 640 page with a 762 by 640 drawing area
     * at left 42.
     */
    static final String DISCUSS = "{\"pptVisible\":false,\"pageWidth\":1020,\"pageHeight\":640,\"drawWidth\":762,"
            + "\"drawHeight\":640,\"drawLeft\":42,\"drawTop\":0,\"buttonWidth\":38,\"buttonHeight\":55,\"fileTop\":0,\"colorboardTop\":550}";
    /** Where page coordinates land on the board after startBoard(): the page is centred vertically. */
    static final int TOP = 43;
    /** A 1280x800 landscape tablet, where the board shows near its own size. */
    static final String TABLET = "w1280dp-h800dp-land-mdpi";

    MainActivity activity;
    XWalkView web;
    MainActivity.JsInterface page;
    SignatureView board;
    long downTime;

    @Before
    public void start() {
        // Statics outlive each test inside one process, so they are reset before the activity is
        // built.
        LanguageManager.languageJson = null;
        LanguageManager.languageName = "CN";
        BoardConst.editMode = 0;
        BoardConst.cornerRects.clear();
        BoardConst.preBoneWidth = 0;
        // Set before the activity starts, so any code that checks the storage state finds it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = activity.findViewById(R.id.xwalkWebView);
        // The bridge object the activity registered for the page under the name NativeInterface.
        page = (MainActivity.JsInterface) web.javascriptInterfaces.get("NativeInterface");
        board = activity.findViewById(R.id.signatureView);
    }

    /**
     * Sends the layout and then the board message that drawing tests need before records and
     * pictures land on the board.
     */
    void startBoard() {
        page.startDiscuss(DISCUSS);
        page.onDrawboardMessage("21|960|720");
    }

    PopupWindow open(int button) {
        // Any popup still showing is closed first, so the latest popup read afterwards belongs to
        // this click; if the click opens nothing, the old, now dismissed popup fails the check.
        PopupWindow shown = shadowOf(activity.getApplication()).getLatestPopupWindow();
        if (shown != null && shown.isShowing()) {
            shown.dismiss();
        }
        activity.findViewById(button).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    ListView fileMenu() {
        return open(R.id.btnfile).getContentView().findViewById(R.id.lv_popup_list);
    }

    void choose(ListView list, int position) {
        // Builds the row's view from the adapter and clicks it, using the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    String lastLoad() {
        // Throws when nothing has been loaded.
        return web.loads.get(web.loads.size() - 1);
    }

    List<String> drawMessages() {
        // E.g. the load javascript:sendMessage('DrawboardMessage','',{message:'1|114'}) yields
        // 1|114, the three characters cut from the end being '}).
        String prefix = "javascript:sendMessage('DrawboardMessage','',{message:'";
        List<String> messages = new ArrayList<String>();
        for (String load : web.loads) {
            if (load.startsWith(prefix) && load.endsWith("'})")) {
                messages.add(load.substring(prefix.length(), load.length() - 3));
            }
        }
        return messages;
    }

    File sd(String path) {
        return new File(activity.getSDPath(), path);
    }

    /** Lets other threads' work posted to the main thread run, for up to the given time. */
    void idleUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
        // The do-while runs the main queue at least once, even when millis is 0; between passes it
        // sleeps 20 ms so worker threads can post.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** One finger stroke through the points (x0, y0, x1, y1, ...), in board coordinates. */
    void stroke(float... xy) {
        // One down time shared by all events makes them a single gesture. At least one x, y pair
        // is needed, and a single pair gives just a down and an up at the same spot.
        downTime = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
        }
        touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    void touch(int action, float x, float y) {
        // Event time is read afresh, and the 10 ms sleep after dispatch makes each later event
        // newer.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(10);
    }

    /** A solid picture as the page sends it: a PNG data URL. */
    static String imageString(int color, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return MyConvert.Bitmap2String(picture);
    }

    /** The window as the user sees it: the decor view measured, laid out and drawn at the screen's size. */
    Bitmap screen() {
        View decor = activity.getWindow().getDecorView();
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Measured and laid out by hand so that the view tree has the screen's size before it is
        // drawn.
        decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap shot = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        return shot;
    }

    /** Whether the screen shows the colour where the board puts its point (x, y). */
    boolean shows(Bitmap screen, int x, int y, int color) {
        int[] at = new int[2];
        board.getLocationInWindow(at);
        // Board coordinates are scaled by the board's scale and offset by its window position: at
        // scale 0.5 and position 40, 0, board point 300, 143 is checked at 190, 72, since
        // Math.round(71.5) is 72.
        return painted(screen, at[0] + Math.round(x * board.getScaleX()), at[1] + Math.round(y * board.getScaleY()), color);
    }

    /** Whether a pixel of the colour lies within 3 pixels of (x, y). */
    static boolean painted(Bitmap bitmap, int x, int y, int color) {
        // Looks in a 7 by 7 square, so x and y must be at least 3 pixels inside the bitmap or
        // getPixel throws. Each channel may differ by up to 59, which tolerates blended edges, and
        // alpha is ignored.
        for (int i = x - 3; i <= x + 3; i++) {
            for (int j = y - 3; j <= y + 3; j++) {
                int p = bitmap.getPixel(i, j);
                if (Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 60) {
                    return true;
                }
            }
        }
        return false;
    }
}
