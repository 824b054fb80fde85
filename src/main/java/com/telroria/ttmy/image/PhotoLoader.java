/*
 * Collects the device's external images from MediaStore on a background AsyncTask and passes them
 * to a callback grouped by the name of their folder. loadPhotos first checks both read and write
 * storage permission. Without both, it shows a toast and calls back with null at once. Otherwise
 * doInBackground queries, filters and groups the rows, and onPostExecute delivers the map on the
 * main thread. The callback lives in a field, so a later call replaces the listener of a task that
 * is still running.
 */
package com.telroria.ttmy.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.Toast;

import com.telroria.ttmy.bean.MediaPhoto;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhotoLoader {

	private PhotoCallback listener;

	/**
	 * 查询的图片列
	 */
	private String[] PROJECTION_COLUMNS = new String[] { Media._ID, Media.DATA,
			Media.WIDTH, Media.HEIGHT, Media.SIZE, Media.DATE_TAKEN,
			Media.LATITUDE, Media.LONGITUDE };

	public void loadPhotos(Context context, PhotoCallback callback) {
		listener = callback;
		if (PermissionUtils.hasReadStoragePermission(context) && PermissionUtils.hasWriteStoragePermission(context)) {
			new PhotoQueryTask().execute(context);
		} else {
			Toast.makeText(context.getApplicationContext(),
					"请在手机[授权管理]中开启\"读写手机存储\"权限！", Toast.LENGTH_LONG).show();
			callback.onPhotosLoaded(null);
		}
	}

	private class PhotoQueryTask extends
			AsyncTask<Context, Integer, Map<String, List<MediaPhoto>>> {

		/**
		 * Rows arrive newest first by DATE_TAKEN, and the LinkedHashMap keeps folders in the order
		 * they are first met. As a result, the folder holding the newest photo comes first, and
		 * each list stays newest first.
		 */
		private Map<String, List<MediaPhoto>> queryPhotos(Context context) {
			Map<String, List<MediaPhoto>> data = new LinkedHashMap<String, List<MediaPhoto>>();
			Uri mImageUri = Uri
					.parse("content://media/external/images/media");
			ContentResolver mContentResolver = context.getContentResolver();

			Cursor mCursor = mContentResolver.query(mImageUri,
					PROJECTION_COLUMNS, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " desc");
			// A null cursor yields an empty map, so the callback gets null only from the
			// missing-permission branch.
			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(Media.DATA));
					// 获取图片的大小
					long size = mCursor.getLong(mCursor
							.getColumnIndex(Media.SIZE));
					// 获取图片的宽和高
					int height = mCursor.getInt(mCursor
							.getColumnIndex(Media.HEIGHT));
					int width = mCursor.getInt(mCursor
							.getColumnIndex(Media.WIDTH));
					// 获取照片的拍摄时间
					long dateTaken = mCursor.getLong(mCursor
							.getColumnIndex(Media.DATE_TAKEN));
					// 获取照片的经纬度
					double latitude = mCursor.getDouble(mCursor
							.getColumnIndex(Media.LATITUDE));
					double longitude = mCursor.getDouble(mCursor
							.getColumnIndex(Media.LONGITUDE));

					// Keeps only files larger than 10 KB (10240 bytes) whose path does not end in
					// one of the three listed webp spellings.
					if (size > 1024 * 10 && !path.endsWith(".webp")
							&& !path.endsWith(".WebP")
							&& !path.endsWith(".WEBP")) {
						File file = new File(path);
						String parentPath = file.getParent();
						// The key is the last segment of the parent path, so
						// "/sdcard/DCIM/Camera/a.jpg" maps to "Camera". Photos from different
						// folders that share that last segment end up in one list.
						String parentName = parentPath.substring(
								parentPath.lastIndexOf("/") + 1,
								parentPath.length()).trim();
						List<MediaPhoto> photos;
						if (!data.containsKey(parentName)) {
							photos = new ArrayList<MediaPhoto>();
						} else {
							photos = data.get(parentName);
						}
						photos.add(new MediaPhoto(path, size, height, width,
								latitude, longitude, dateTaken));
						// The put registers a newly created list; for an existing key it stores
						// the same list again.
						data.put(parentName, photos);
					}
				}
				mCursor.close();
			}
			return data;
		}

		@Override
		protected Map<String, List<MediaPhoto>> doInBackground(Context... params) {
			return queryPhotos(params[0]);
		}

		@Override
		protected void onPostExecute(Map<String, List<MediaPhoto>> result) {
			// Runs on the main thread with the map from doInBackground.
			listener.onPhotosLoaded(result);
		}

	}

	public interface PhotoCallback {
		void onPhotosLoaded(Map<String, List<MediaPhoto>> photos);
	}

}
