/*
 * Creates the uploadPic.db database at schema version 1, with a single upload_picture table that
 * holds an integer key, a work id and a picture string per row.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadPictureDbHelper extends SQLiteOpenHelper {

	public UploadPictureDbHelper(Context context) {
		super(context, "uploadPic.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE upload_picture(")
				.append("id INTEGER PRIMARY KEY,").append("work_id TEXT,")
				.append("picture TEXT)");

		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
