/*
 * Helpers that scale a bitmap and write one out as a PNG file.
 */
package cn.lanrevik.lshaoapp;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Stretches to exactly width by height with filtering, ignoring the aspect ratio.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Writes folder/name.png, making the folder when it is missing.
	 */
	public static void savePhotoToSDCard(Bitmap photo, String folder, String name) {
		File dir = new File(folder);
		dir.mkdirs();
		// An existing file of that name is overwritten; write failures are printed, not passed on.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
