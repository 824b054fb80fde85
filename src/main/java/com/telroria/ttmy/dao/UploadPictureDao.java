/*
 * Keeps the pictures waiting to be uploaded, grouped by work id, in the upload_picture table of
 * their own database. One shared instance holds the open database. Its public methods are
 * synchronized on that instance, so reads and rewrites of the table do not interleave.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UploadPictureDao {

	private final SQLiteDatabase db;

	private static UploadPictureDao instance;

	private UploadPictureDao(Context context) {
		UploadPictureDbHelper dbHelper = new UploadPictureDbHelper(context);
		db = dbHelper.getReadableDatabase();
	}

	public static UploadPictureDao getInstance(Context context) {
		if (instance == null) {
			synchronized (UploadPictureDao.class) {
				if (instance == null) {
					instance = new UploadPictureDao(context);
				}
			}
		}
		return instance;
	}

	private void deleteByWork(String work_id) {
		Cursor cursor = db.rawQuery(
				"SELECT id FROM upload_picture WHERE work_id=?",
				new String[] { work_id });
		// The delete is issued only when at least one row for the work exists.
		if (cursor.moveToFirst()) {
			db.delete("upload_picture", "work_id=?", new String[] { work_id });
		}
		cursor.close();
	}

	public synchronized List<String> getPictures() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = db.rawQuery("SELECT picture FROM upload_picture", null);

		while (cursor.moveToNext()) {
			String picture = cursor.getString(0);
			list.add(picture);
		}
		cursor.close();
		return list;
	}

	public synchronized void deletePicture(String picture) {
		db.delete("upload_picture", "picture=?", new String[] { picture });
	}

	public synchronized void savePictures(String work_id, List<String> oss_pics) {
		// Replaces rather than appends: all earlier pictures for work_id are removed first, so
		// afterwards the table holds exactly the entries of oss_pics for that work.
		deleteByWork(work_id);

		for (String picture : oss_pics) {
			ContentValues values = new ContentValues();
			values.put("work_id", work_id);
			values.put("picture", picture);
			db.insert("upload_picture", null, values);
		}
	}

}
