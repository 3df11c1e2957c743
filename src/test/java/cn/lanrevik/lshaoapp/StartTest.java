/*
 * Checks MainActivity right after setup. It expects one load of the default server, the
 * JsInterface bridge and UIClient on the web view, and a full-screen window. It also expects a
 * single permission request for camera, storage writing and audio, in that order, with the board
 * views hidden.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void startOpensThePageFullScreenWithTheBridgeAndHidesTheBoard() {
        assertEquals(Arrays.asList("http://default-server.example"), web.loads);
        assertTrue(page instanceof MainActivity.JsInterface);
        assertTrue(web.uiClient instanceof MainActivity.UIClient);
        // FLAG_FULLSCREEN is tested as one bit, so other window flags do not affect the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // The drawing container and its file, color and screen-write buttons all start GONE until
        // the board is opened.
        for (int id : new int[] { R.id.drawContainer, R.id.btnfile, R.id.colorboardbutton, R.id.screenwriteoption }) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }
}
