/*
 * Covers inserting a picture into the board from item 5 of the file menu. pick opens the board,
 * hides the document, chooses the camera (0) or the album (1), and returns the activity started
 * for a result. That result is fed back to the main activity, which loads insertImageAndroid with
 * a base64 PNG data URL. inserted cuts the data out of the last load and decodes it into a Bitmap
 * so its size and pixels can be checked.
 */
package cn.lanrevik.lshaoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import cn.lanrevik.util.MyConvert;

import com.yalantis.cameramodule.activity.CameraActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class PictureTest extends AppTest {

    private IntentForResult pick(int which) {
        startBoard();
        page.setDocumentVisible(false);
        choose(fileMenu(), 5);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private Bitmap inserted() {
        String load = lastLoad();
        String prefix = "javascript:insertImageAndroid('data:image/png;base64,";
        assertTrue(load.startsWith(prefix) && load.endsWith("')"));
        // Dropping the prefix and the two closing characters "')" leaves only the base64 text.
        return MyConvert.String2Bitmap(load.substring(prefix.length(), load.length() - 2));
    }

    @Test
    public void cameraPictureIsScaledInsertedAndSaved() {
        IntentForResult started = pick(0);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The camera activity is built from the started intent, and the result code and intent it
        // set during setup() are passed back unchanged.
        Activity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Bitmap picture = inserted();
        // The camera picture arrives at 720 by 540. The blue at the centre (360, 270) shows that
        // the content survived the scaling.
        assertEquals(720, picture.getWidth());
        assertEquals(540, picture.getHeight());
        assertTrue(painted(picture, 360, 270, Color.rgb(40, 120, 200)));
        // Besides the insert, exactly one PNG named only by digits is saved in the folder
        // getSDPath gives, also 720 wide.
        File[] saved = new File(activity.getSDPath()).listFiles((dir, name) -> name.matches("\\d+\\.png"));
        assertEquals(1, saved.length);
        assertEquals(720, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
    }

    @Test
    public void albumPictureIsInserted() {
        IntentForResult started = pick(1);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        // Robolectric's MediaStore hands back its own 100x100 picture for any address.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Bitmap picture = inserted();
        // The album picture comes through at its own 100 by 100 size.
        assertEquals(100, picture.getWidth());
        assertEquals(100, picture.getHeight());
    }
}
