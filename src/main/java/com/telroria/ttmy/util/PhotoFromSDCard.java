/*
 * Queries the device's image media store on a background thread and groups image paths by the name
 * of the folder that holds them. getPhotos stores the listener and starts the task, and the
 * finished map, sorted by folder name, is handed to the listener on the main thread. Each folder's
 * list keeps the query order, newest date taken first, and images of 10 KB or less are left out.
 */
package com.telroria.ttmy.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PhotoFromSDCard {
	/**
	 * Only DATA and SIZE are read from these columns.
	 */
	private String[] projection = new String[] { MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE,
			MediaStore.Images.Media.DATE_TAKEN };
	/**
	 * A second getPhotos before the first task finishes replaces this, so both results go to the
	 * newer listener.
	 */
	private OnPostListener l;

	public PhotoFromSDCard() {
	}

	public void getPhotos(Context context, OnPostListener l) {
		this.l = l;
		new PhotoFromSDCardTask().execute(context);
	}

	private class PhotoFromSDCardTask extends
			AsyncTask<Context, Integer, Map<String, List<String>>> {

		@Override
		protected Map<String, List<String>> doInBackground(Context... params) {
			// queryPhotos is used. queryFilteredPhotos also filters by extension, file existence
			// and numeric folder names.
			return queryPhotos(params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, List<String>> result) {
			// Runs on the main thread.
			l.photoPaths(result);
		}

		private Map<String, List<String>> queryFilteredPhotos(Context context) {
			Map<String, List<String>> photoPaths = new TreeMap<String, List<String>>();
			Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(mImgUri, projection, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " desc");
			while (cursor.moveToNext()) {
				String path = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				long size = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				if (!path.endsWith(".png") && !path.endsWith(".jpg")
						&& !path.endsWith(".jpeg"))
					continue;
				File f = new File(path);
				if (f.exists() && size > 1024 * 10) {
					String parent = f.getParent();
					parent = parent.substring(parent.lastIndexOf("/") + 1,
							parent.length()).trim();
					// Skips files whose parent folder name is all digits, such as .../123/a.jpg.
					if (parent.matches("[0-9]+"))
						continue;
					List<String> photos = null;
					if (!photoPaths.containsKey(parent)) {
						photos = new ArrayList<String>();
					} else {
						photos = photoPaths.get(parent);
					}
					photos.add(path);
					photoPaths.put(parent, photos);
				}
			}
			cursor.close();
			return photoPaths;
		}

		private Map<String, List<String>> queryPhotos(Context context) {
			Map<String, List<String>> photoPaths = new TreeMap<String, List<String>>();
			Uri uri = MediaStore.Images.Media
					.getContentUri("external");
			// The parsed string replaces the URI from getContentUri, so this one is what the query
			// uses.
			uri = Uri.parse("content://media/external/images/media");
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr.query(uri, projection, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " desc");
			while (cursor.moveToNext()) {
				String path = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
				long size = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				// Unlike queryFilteredPhotos, neither existence nor extension is checked here.
				File f = new File(path);
				// 10 * 1024 is 10240 bytes: a 10240-byte image is dropped, a 10241-byte one kept.
				if (size > 1024 * 10) {
					String parent = f.getParent();
					// Keeps only the last path segment, so /sdcard/DCIM/Camera/a.jpg goes under
					// Camera, and same-named folders in different places share one list.
					parent = parent.substring(parent.lastIndexOf("/") + 1,
							parent.length()).trim();
					List<String> photos = null;
					// The first path in a folder starts a new list; put then stores it and
					// re-stores the same list on later hits.
					if (!photoPaths.containsKey(parent)) {
						photos = new ArrayList<String>();
					} else {
						photos = photoPaths.get(parent);
					}
					photos.add(path);
					photoPaths.put(parent, photos);
				}
			}
			cursor.close();
			return photoPaths;
		}

	}

	public interface OnPostListener {
		/**
		 * Keys are in TreeMap's natural String order, so upper-case folder names come before
		 * lower-case ones.
		 */
		void photoPaths(Map<String, List<String>> photoPaths);
	}

}
