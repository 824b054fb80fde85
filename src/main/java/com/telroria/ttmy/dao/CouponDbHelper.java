/*
 * Opens coupon.db at version 1 and creates the user_coupon table that CouponDao reads and writes.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CouponDbHelper extends SQLiteOpenHelper {
	public static final String db_name = "coupon.db";
	public static final int version = 1;
	public CouponDbHelper(Context context) {
		super(context, db_name, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// These are the columns CouponDao inserts and selects, so changing one here needs the
		// matching change there.
		db.execSQL("CREATE TABLE user_coupon(id INTEGER PRIMARY KEY,uid INTEGER,"
				+ "coupon_id INTEGER,coupon_code TEXT,money FLOAT,deadline LONG,"
				+ "valid TEXT,overdue TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
