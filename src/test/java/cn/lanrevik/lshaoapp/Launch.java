/*
 * Runs MainActivity under Robolectric as a single test and reports on it. The loads and bridge
 * names recorded by XWalkView are printed, and the decor view is drawn into a bitmap and written
 * out as a PNG. Nothing is asserted, so the test fails only if startup, drawing or writing throws.
 */
package cn.lanrevik.lshaoapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.xwalk.core.XWalkView;

/**
 * Starts the app under Robolectric (mvn -q test -Dtest=Launch), prints what it did and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // Storage is marked mounted before the activity is built, so setup sees external storage
        // as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        XWalkView web = activity.findViewById(R.id.xwalkWebView);
        System.out.println("Web view asked to load: " + web.loads);
        System.out.println("Bridge registered as: " + web.javascriptInterfaces.keySet());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup(). ARGB_8888 keeps full
        // color, and the quality of 100 is ignored for lossless PNG.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
