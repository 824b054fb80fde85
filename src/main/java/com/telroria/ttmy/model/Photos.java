/*
 * Reads rows of the photos table into Photos objects and writes them back; every statement names
 * the table through _table. As in Orders, each method opens a database from its helper, runs one
 * statement and closes it in a finally block. Here every database handle is opened writable, even
 * for reads. getList and add wrap failures in a RuntimeException, while the other methods catch
 * them and go on.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * Photos 实体类，同时负责 photos 表的读写
 */
public class Photos {
	/**
	 * Filled from the "id" column, the key that getOne, update and delete match on.
	 */
	public String _id;
	public String workid;
	public String pageid;
	public String uploaded;
	public String path;

	private DBHelper2 helper;
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * Set to "photos" in the constructor and joined into every SQL string.
	 */
	private String _table;

	public Photos(Context context) {
		helper = new DBHelper2(context);
		// Opens a writable database into the db field, then closes it. The methods below shadow it
		// with their own local handle and close that one.
		db = helper.getWritableDatabase();
		db.close();
		mContext = context;
		_table = "photos";

	}

	/**
	 * The status is joined into the SQL without quotes, so 1 gives "where status=1"; no Photos
	 * field holds the status column.
	 */
	public int count(int iStauts) {
		String sSql = "SELECT count(*) as count FROM " + _table + " where status="+iStauts;
		SQLiteDatabase db = helper.getWritableDatabase(); 
		int count = 0;
		try {
			Cursor c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}

		return count;
	}

	/**
	 * Returns the rows whose status equals iStauts, in no set order. A failure is rethrown as a
	 * RuntimeException, and the finally block still closes the cursor and the database first.
	 */
	public List<Photos> getList(int iStauts) {
		List<Photos> al = new ArrayList<Photos>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String sSql = "SELECT * FROM " + _table+" where status="+iStauts;
		Cursor c = null;
		try {
		
			c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {
				// Each row builds a new Photos, whose constructor opens another writable database;
				// it is closed again right away.
				Photos photo = new Photos(mContext);
				photo.db.close();
				photo._id = c.getString(c.getColumnIndex("id"));
				photo.workid = c.getString(c.getColumnIndex("workid"));
				photo.pageid = c.getString(c.getColumnIndex("pageid"));
				photo.uploaded = c.getString(c.getColumnIndex("uploaded"));
				photo.path = c.getString(c.getColumnIndex("path"));
				
				al.add(photo);
			}
			c.close();
		} catch (Exception ce) {
			throw new RuntimeException(ce);
		} finally {
			if (c != null) {
				c.close();
			}
			db.close();
		}
		return al;

	}

	/**
	 * Returns every photos row with no filter or order; errors leave the list as far as it got.
	 */
	public List<Photos> getAllOrders() {
		List<Photos> al = new ArrayList<Photos>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String sSql = "SELECT * FROM " + _table;
		try {
			Cursor c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {
				Photos photo = new Photos(mContext);
				photo.db.close();
				photo._id = c.getString(c.getColumnIndex("id"));
				photo.workid = c.getString(c.getColumnIndex("workid"));
				photo.pageid = c.getString(c.getColumnIndex("pageid"));
				photo.uploaded = c.getString(c.getColumnIndex("uploaded"));
				photo.path = c.getString(c.getColumnIndex("path"));
				
				al.add(photo);
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}
		return al;

	}

	/**
	 * Always returns a new Photos: its fields stay null when no row has this id, and when several
	 * rows match, the last one read wins.
	 */
	public Photos getOne(String id) {

		SQLiteDatabase db = helper.getWritableDatabase();
		Photos photo = new Photos(mContext);
		photo.db.close();
		try {
			String sSql = "SELECT * FROM " + _table + " where id=?";
			Cursor c = db.rawQuery(sSql, new String[] { id });
			while (c.moveToNext()) {
				photo._id = c.getString(c.getColumnIndex("id"));
				photo.workid = c.getString(c.getColumnIndex("workid"));
				photo.pageid = c.getString(c.getColumnIndex("pageid"));
				photo.uploaded = c.getString(c.getColumnIndex("uploaded"));
				photo.path = c.getString(c.getColumnIndex("path"));
			}
			c.close();
		} catch (Exception ce) {
		} finally {
			db.close();
		}
		return photo;

	}

	/**
	 * id is always written as SQL null, so the caller supplies no key; the other four values are
	 * bound in column order.
	 */
	public void add(String workid, String pageid, String uploaded, String path) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("INSERT INTO " + _table + " (id,workid,pageid,uploaded,path)"
					+ "VALUES(null,?,?,?,?)",
					new Object[] { workid, pageid, uploaded, path });
		} catch (Exception e) {
			// Unlike update and delete, a failed insert reaches the caller as a RuntimeException.
			throw new RuntimeException(e);
		} finally {
			db.close();
		}
	}

	/**
	 * field is placed into the SQL text and must be an exact column name; value and id are bound.
	 */
	public void update(String value, String field, String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update " + _table + " set " + field + "=?"
					+ " where id=?", new Object[] { value, id });
		} catch (Exception e) {

		} finally {
			db.close();
		}
	}

	/**
	 * Removes the row with this id; nothing happens if none matches.
	 */
	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from " + _table + " where id=?", new Object[] { id });
		} catch (Exception e) {
		} finally {
			db.close();
		}
	}

	/***
	 * 返回游标
	 */
	public Cursor queryTheCursor() {
		// The database stays open for the returned cursor, which the caller must close; if the
		// query fails, the database is closed and null is returned.
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c;
		try {
			c = db.rawQuery("SELECT * FROM " + _table, null);
		} catch (Exception e) {
			db.close();
			return null;
		}
		return c;

	}

}
