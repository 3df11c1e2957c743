/*
 * Builds a folder browser inside an alert dialog: createDialog wraps a FileSelectView, a ListView
 * that is also its own click listener. The view keeps the current folder in path. refreshFileList
 * rebuilds the rows for that folder, and onItemClick either moves path and rebuilds or passes the
 * chosen file on through the callback. Rows are maps read by a SimpleAdapter, and each row's icon
 * comes from the images map, keyed by the kind of row.
 */
package cn.lanrevik.filelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.lanrevik.lshaoapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A dialog listing "/" (the root), ".." (up), the folders and the files whose extension is in a
 * ';'-separated list such as ".pdf;.doc;". Tapping a folder opens it; tapping a file hands its
 * full path to the callback under "path".
 */
public class OpenFileDialog {

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffixes, Map<String, Integer> images) {
		FileSelectView view = new FileSelectView(context, callback, suffixes, images);
		return new AlertDialog.Builder(context).setTitle(title).setView(view).create();
	}

	static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private final CallbackBundle callback;
		/**
		 * Lower-cased extensions, each including its dot.
		 */
		private final List<String> suffixes = new ArrayList<String>();
		private final Map<String, Integer> images;
		/**
		 * Current folder; browsing starts at external storage.
		 */
		private String path = Environment.getExternalStorageDirectory().getPath();

		FileSelectView(Context context, CallbackBundle callback, String suffixes, Map<String, Integer> images) {
			super(context);
			this.callback = callback;
			this.images = images;
			// E.g. ".PDF;.doc;" becomes .pdf and .doc; the empty piece after the last ';' is
			// dropped.
			for (String suffix : suffixes.toLowerCase(Locale.ROOT).split(";")) {
				if (!suffix.isEmpty()) {
					this.suffixes.add(suffix);
				}
			}
			setOnItemClickListener(this);
			refreshFileList();
		}

		private Map<String, Object> item(String name, String path, String icon) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", name);
			map.put("path", path);
			// Keys used are "/", "..", "." for folders and the extension without its dot; keys the
			// map lacks fall back to the "" entry.
			map.put("img", images.containsKey(icon) ? images.get(icon) : images.get(""));
			return map;
		}

		private void refreshFileList() {
			// listFiles gives null for a path that cannot be read or is not a folder, which then
			// shows as an empty listing.
			File[] files = new File(path).listFiles();
			if (files == null) {
				files = new File[0];
			}
			// File compares by path, so entries come in path order.
			Arrays.sort(files);
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			list.add(item("/", "/", "/"));
			String parent = new File(path).getParent();
			// At the root getParent is null, so ".." points back at "/".
			list.add(item("..", parent == null ? "/" : parent, ".."));
			// Files are collected apart and appended last, so all folders come before any file.
			List<Map<String, Object>> fileItems = new ArrayList<Map<String, Object>>();
			for (File file : files) {
				String name = file.getName();
				if (file.isDirectory()) {
					list.add(item(name, file.getPath(), "."));
				} else {
					int dot = name.lastIndexOf('.');
					// E.g. "Notes.PDF" gives ".pdf", which matches and takes the "pdf" icon; names
					// without a dot are never listed.
					String suffix = dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.ROOT);
					if (dot >= 0 && suffixes.contains(suffix)) {
						fileItems.add(item(name, file.getPath(), suffix.substring(1)));
					}
				}
			}
			list.addAll(fileItems);
			setAdapter(new SimpleAdapter(getContext(), list, R.layout.filedialogitem,
					new String[] { "img", "name" }, new int[] { R.id.filedialogitem_img, R.id.filedialogitem_name }));
		}

		@Override
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Every row holds its full path, and "/" and ".." are folders too, so they navigate
			// like any other folder.
			String chosen = (String) ((Map<String, Object>) getItemAtPosition(position)).get("path");
			if (new File(chosen).isDirectory()) {
				path = chosen;
				refreshFileList();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("path", chosen);
				callback.callback(bundle);
			}
		}
	}
}
