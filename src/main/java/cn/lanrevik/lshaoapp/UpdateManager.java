/*
 * Checks for a newer package and installs it in three steps. startCheckUpdate reads version.json
 * on a worker thread and, only if its versionCode beats the installed one, posts showUpdateDialog
 * to the main thread. Agreeing calls download, which shows a horizontal progress dialog, fetches
 * the package on a second worker thread and then posts the installer intent back. fetch does the
 * HTTP reads for both steps, and the shared handler moves every UI step onto the main thread.
 */
package cn.lanrevik.lshaoapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.lanrevik.util.LanguageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the server's version.json whether a newer package exists and, when the user agrees,
 * downloads it into the lshao folder and hands it to the installer.
 */
public class UpdateManager {
	private final String url;
	private final Context context;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Created by download and then used by its worker thread and the runnables it posts.
	 */
	private ProgressDialog progressDialog;

	public UpdateManager(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void startCheckUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The reply must be UTF-8 JSON with an int versionCode and a string apkUrl;
					// any parse, network or package failure ends in the catch, and no dialog
					// appears.
					JSONObject version = new JSONObject(new String(fetch(url + "/version.json", null), "UTF-8"));
					int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
					// Only a strictly higher code offers the update; an equal one does nothing.
					if (version.getInt("versionCode") > current) {
						final String apkUrl = version.getString("apkUrl");
						handler.post(new Runnable() {
							@Override
							public void run() {
								showUpdateDialog(apkUrl);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showUpdateDialog(final String apkUrl) {
		new AlertDialog.Builder(context)
				.setMessage(LanguageManager.getValue("updateMessage"))
				.setPositiveButton(LanguageManager.getValue("updateButton"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(apkUrl);
					}
				})
				.setNegativeButton(LanguageManager.getValue("updateCancel"), null)
				.show();
	}

	private void download(final String apkUrl) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(LanguageManager.getValue("updateAndroidHint"));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable, so the dialog stays until the download ends one way or the other.
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(MainActivity.mainActivity.getSDPath() + "/lshao/");
					dir.mkdirs();
					// E.g. an address ending in /app-2.apk saves as app-2.apk; with no path
					// segment the name is update.apk.
					String name = Uri.parse(apkUrl).getLastPathSegment();
					final File apk = new File(dir, name == null ? "update.apk" : name);
					try (OutputStream out = new FileOutputStream(apk)) {
						// The whole package is held in memory before it is written.
						out.write(fetch(apkUrl, progressDialog));
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// Needed because context need not be an Activity, and starting an
							// activity from another context requires a new task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the dialog is only closed, with nothing shown to the user.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * GETs the address; with a progress dialog, its progress follows the percent received.
	 */
	private byte[] fetch(String address, ProgressDialog progress) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try (InputStream in = connection.getInputStream()) {
			// This is -1 when the server sends no length, and the progress then stays put.
			int total = connection.getContentLength();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
				if (progress != null && total > 0) {
					// Long arithmetic keeps size * 100 from overflowing: 3,000,000 of 6,000,000
					// bytes gives 50.
					progress.setProgress((int) (body.size() * 100L / total));
				}
			}
			return body.toByteArray();
		} finally {
			// Runs after the stream closes, whether reading succeeded or threw.
			connection.disconnect();
		}
	}
}
