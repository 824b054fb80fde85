/*
 * Stores delivery addresses in the receivingAddres table, and each instance also serves as a row
 * holder whose public fields carry one address. getAll reads every row into new instances, and
 * getAddress picks one of them by list position. save inserts or updates a row keyed on addrid,
 * and clear empties the table. Each method opens a database from the helper and closes it before
 * returning, so no connection is held between calls.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {

	private TtmyDbHelper dbHelper;
	public String rowId = "";
	public String addrId = "";
	public String receiver = "";
	public String mobile = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String addr = "";
	public String state = "";
	private Context context;

	public AddressDao(Context context) {
		this.dbHelper = new TtmyDbHelper(context);
		this.context = context;
	}

	/**
	 * Re-reads the whole table on each call. It returns null when the table is empty, and
	 * otherwise the row at pos in query order, so pos must lie between 0 and size-1.
	 */
	public AddressDao getAddress(int pos) {
		List<AddressDao> all = getAll();
		return all.size() == 0 ? null : all.get(pos);
	}

	public List<AddressDao> getAll() {
		List<AddressDao> list = new ArrayList<AddressDao>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			String sql = "SELECT * FROM receivingAddres";
			// Columns are looked up by name, so the mapping does not depend on the table's column
			// order. Any exception while reading is swallowed, and the rows read so far are
			// returned.
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AddressDao model = new AddressDao(context);
				model.rowId = cursor.getString(cursor
						.getColumnIndex("id"));
				model.addrId = cursor.getString(cursor
						.getColumnIndex("addrid"));
				model.receiver = cursor.getString(cursor
						.getColumnIndex("receiver"));
				model.mobile = cursor.getString(cursor
						.getColumnIndex("mobile"));
				model.province = cursor.getString(cursor
						.getColumnIndex("province"));
				model.city = cursor.getString(cursor
						.getColumnIndex("city"));
				model.district = cursor.getString(cursor
						.getColumnIndex("district"));
				model.addr = cursor.getString(cursor
						.getColumnIndex("addr"));
				model.state = cursor.getString(cursor
						.getColumnIndex("state"));

				list.add(model);
			}
			cursor.close();
		} catch (Exception e) {
		} finally {
			db.close();
		}
		return list;
	}

	public void save(String addrId, String receiver, String mobile,
			String province, String city, String district, String addr,
			String state) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM receivingAddres WHERE addrid=?";
			cursor = db.rawQuery(sql, new String[] { addrId });
			// An addrid with no existing row becomes an insert, and a match is updated in place,
			// so for callers addrid behaves as a unique key.
			if (!cursor.moveToFirst()) {
				db.execSQL(
						"INSERT INTO receivingAddres (addrid,receiver,mobile,province,city,district,addr,state) VALUES(?, ?,?, ?,?,?,?,?)",
						new Object[] { addrId, receiver, mobile, province,
								city, district, addr, 0 });
			} else {
				ContentValues values = new ContentValues();
				values.put("addrid", addrId);
				values.put("receiver", receiver);
				values.put("mobile", mobile);
				values.put("province", province);
				values.put("city", city);
				values.put("district", district);
				values.put("addr", addr);
				values.put("state", state);
				db.update("receivingAddres", values, "addrid=?",
						new String[] { addrId });
			}
		} finally {
			cursor.close();
			db.close();
		}
	}

	public void clear() {
		SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
		try {
			sqLiteDatabase.execSQL("DELETE FROM receivingAddres");
			// VACUUM runs after the delete to rebuild the database file and release the space the
			// removed rows held.
			sqLiteDatabase.execSQL("VACUUM");
		} catch (Exception e) {
		} finally {
			sqLiteDatabase.close();
		}
	}

}
