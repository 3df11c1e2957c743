/*
 * Converts bitmaps to and from Base64 PNG strings, and scales them.
 */
package cn.lanrevik.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Pictures to and from the page's image strings.
 */
public class MyConvert {

    /**
     * The picture as a PNG data URL, on one line so that it fits in a JavaScript string.
     */
    public static String Bitmap2String(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP leaves out the line breaks that the default flags would add.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Decodes a data URL (what follows its first comma) or a bare Base64 string.
     */
    public static Bitmap String2Bitmap(String str) {
        // With no comma indexOf gives -1, so substring(0) keeps the whole string.
        byte[] bytes = Base64.decode(str.substring(str.indexOf(',') + 1), Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not an image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap BitmapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        // The same factor on both axes: 200 by 100 at 0.5 becomes 100 by 50, with filtering.
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
