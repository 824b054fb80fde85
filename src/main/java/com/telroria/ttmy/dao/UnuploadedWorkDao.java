/*
 * Tracks, per user, the ids of works that have not been uploaded yet, in the work_not_upload
 * table. Every query and delete is filtered by the uid given at construction. The database opened
 * then stays open until close is called.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 表述信息：<br>
 * 未上传的work<br>
 */
public class UnuploadedWorkDao {

	private String tableName = "work_not_upload";
	private final SQLiteDatabase db;
	private final String uid;

	public UnuploadedWorkDao(Context context, String uid) {
		this.uid = uid;
		TtmyDbHelper dbHelper = new TtmyDbHelper(context);
		db = dbHelper.getReadableDatabase();
	}
	

	public List<String> getWorkIds() {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT work_id FROM ").append(tableName).append(" WHERE ")
				.append("uid=?");

		Cursor cursor = db.rawQuery(sb.toString(), new String[] { uid });
		List<String> workIds = new ArrayList<String>();
		while (cursor.moveToNext()) {
			workIds.add(cursor.getString(0));
		}
		cursor.close();
		return workIds;
	}

	public void removeWork(String work_id) {
		// Removes only this user's row for the given id.
		db.delete(tableName, "uid=? AND work_id=?", new String[] { uid, work_id });
	}

	public void close() {
		db.close();
	}

	public void addWork(String work_id) {
		String sql = "SELECT work_id FROM work_not_upload WHERE uid=? AND work_id=?";

		Cursor cursor = db.rawQuery(sql, new String[] { uid, work_id });

		// An existing (uid, work_id) pair is left alone, so repeated calls store a single row. The
		// cursor is closed on both branches before any insert.
		if (cursor.moveToFirst()) {
			cursor.close();
		} else {
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("uid", uid);
			values.put("work_id", work_id);
			db.insert("work_not_upload", null, values);
		}
	}
}
