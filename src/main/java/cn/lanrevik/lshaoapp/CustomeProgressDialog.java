/*
 * A ProgressDialog that is always indeterminate, so it shows a moving indicator with no
 * percentage.
 */
package cn.lanrevik.lshaoapp;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress message MainActivity shows while connecting, after a failed load and for the
 * page's showMsg.
 */
public class CustomeProgressDialog extends ProgressDialog {

	public CustomeProgressDialog(Context context) {
		super(context);
		setIndeterminate(true);
	}
}
