/*
 * Wraps a DBHelper2 with no work id and opens one writable handle in the constructor, which is
 * kept until closeDB. query walks every row of the work table through queryTheCursor and builds
 * one Works per row.
 */
package com.telroria.ttmy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.model.Works;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper2 helper;
	private SQLiteDatabase db;
	private Context mContext;
	
	// 确认这个构造函数需要当前Activity的实例.
	public DBManager(Context context) {
		// Kept because each Works built in query needs a context.
		mContext = context;
		helper = new DBHelper2(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	// 在事务中遍历作品，目前不写入任何数据
	public void add(List<Works> works) {
		db.beginTransaction(); // 开始事务
		try {
			for (Works work : works) {
			}
			db.setTransactionSuccessful(); // 设置事务成功完成
		} finally {
			db.endTransaction(); // 结束事务
		}
	}

	// 目前不做任何更新
	public void updateWork(Works work) {
		ContentValues cv = new ContentValues();
	}

	// 目前不做任何删除
	public void deleteWork(Works work) {
	}

	// query all works, return list
	public List<Works> query() {
		ArrayList<Works> works = new ArrayList<Works>();
		Cursor c = queryTheCursor();
		while (c.moveToNext()) {
			Works work = new Works(mContext);
			work._id = c.getInt(c.getColumnIndex("_id"));
			works.add(work);
		}
		c.close();
		return works;
	}

	// query all works, return cursor
	public Cursor queryTheCursor() {
		// Returns an open cursor over every row; the caller owns it and must close it, as query
		// does.
		Cursor c = db.rawQuery("SELECT * FROM work", null);
		return c;
	}

	// close database
	public void closeDB() {
		// After this the shared handle is closed, and later queries through this manager throw.
		db.close();
	}
}
