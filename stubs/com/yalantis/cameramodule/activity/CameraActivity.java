// Stand-in for the camera library's CameraActivity (a device, not rebuilt): it takes no photo. It
// writes a plain solid picture into the folder given in the extra "path", returns RESULT_OK with
// "path" set to that file, and finishes.
package com.yalantis.cameramodule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unlike the library's activity, no camera opens and no user action is awaited: the result comes
 * back as soon as it is created.
 */
public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"), "camera_" + System.currentTimeMillis() + ".jpg");
        Bitmap picture = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
