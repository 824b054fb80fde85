/*
 * Reads and writes rows of the cloud_photos table through DBHelper2. One instance acts both as the
 * access object and, filled from a row, as the record, with its public fields mirroring the
 * columns. Each query or change opens the database from the helper and closes it in finally. Any
 * exception is swallowed, so failures show only as zero, an empty list, a blank record or no
 * change.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

public class CloudPhotos {
	public String _id;
	public String dir_id;
	public String localPath;
	public String cloudPath;
	public String status;
	public String datetime;

	private DBHelper2 helper;
	private String _table;
	private SQLiteDatabase db;
	private Context mContext;
	/**
	 * The constructor opens a writable database into the db field; the methods below open their
	 * own, and the list methods use this field only to close it on the records they build.
	 */
	public CloudPhotos(Context context){
		helper = new DBHelper2(context);
		db = helper.getWritableDatabase();
		mContext = context;
		_table = "cloud_photos";
	}
	public int count(int iStauts) {
		// The status is written into the SQL as a number: for 2 the query ends in where status=2.
		// It yields one row whose count becomes the result, or 0 when the query fails.
		String sSql="SELECT count(*) as count FROM " + _table+ " where status="+iStauts;
		SQLiteDatabase db = helper.getWritableDatabase();
		int count = 0;
		try {
			Cursor c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return count;
	}
	/**
	 * Each row becomes a new CloudPhotos, whose constructor opens a database that is closed again
	 * right away. An error yields an empty or partial list.
	 */
	public List<CloudPhotos> getList(int iStauts){
		ArrayList<CloudPhotos> models = new ArrayList<CloudPhotos>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sSql="SELECT * FROM " + _table+ " where status="+iStauts;
			Cursor c = db.rawQuery(sSql, null);
			while (c.moveToNext()) {
				CloudPhotos model = new CloudPhotos(mContext);
				model.db.close();
				model._id =    c.getString(c.getColumnIndex("id"));
				model.localPath =    c.getString(c.getColumnIndex("localPath"));
				model.cloudPath = c.getString(c.getColumnIndex("cloudPath"));
				model.dir_id = c.getString(c.getColumnIndex("dir_id"));
				model.status = c.getString(c.getColumnIndex("status"));
				model.datetime = c.getString(c.getColumnIndex("datetime"));
				models.add(model);
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return models;
	}
	public List<CloudPhotos> getAllOrders(){
		ArrayList<CloudPhotos> models = new ArrayList<CloudPhotos>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT * FROM " + _table, null);
			while (c.moveToNext()) {
				CloudPhotos model = new CloudPhotos(mContext);
				model.db.close();
				model._id =    c.getString(c.getColumnIndex("id"));
				model.localPath =    c.getString(c.getColumnIndex("localPath"));
				model.cloudPath = c.getString(c.getColumnIndex("cloudPath"));
				model.dir_id = c.getString(c.getColumnIndex("dir_id"));
				model.status = c.getString(c.getColumnIndex("status"));
				model.datetime = c.getString(c.getColumnIndex("datetime"));
				models.add(model);
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return models;
	}
	/**
	 * The record's fields stay null when no row has that id; if several rows matched, the last one
	 * read would win.
	 */
	public CloudPhotos getOne(String id){
		SQLiteDatabase db = helper.getWritableDatabase();
		CloudPhotos model = new CloudPhotos(mContext);
		model.db.close();
		try {
			Cursor c = db.rawQuery("SELECT * FROM " + _table+" where id=?", new String[]{id});
			while (c.moveToNext()) {
				model._id =     c.getString(c.getColumnIndex("id"));
				model.localPath =     c.getString(c.getColumnIndex("localPath"));
				model.cloudPath = 	c.getString(c.getColumnIndex("cloudPath"));
				model.dir_id =    c.getString(c.getColumnIndex("dir_id"));
				model.status =     c.getString(c.getColumnIndex("status"));
				model.datetime = c.getString(c.getColumnIndex("datetime"));
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return model;
	}
	public void add(String localPath,String status,String dir_id,String datetime){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Any row with status 0 for the same localPath is removed first. Adding a path again
			// therefore replaces its status-0 row, while its rows with other statuses stay.
			db.execSQL("delete from "+_table + " where status=0 and localPath=?", new Object[] {localPath});
			db.execSQL("INSERT INTO "+_table + " (id,dir_id,localPath,status,datetime)"
					+ "VALUES(null,?,?,?,?)", new Object[] {dir_id,localPath,status,datetime});//?占位符
		} catch(Exception e){
		} finally {
			db.close();
		}
	}

	public void update(String value,String field,String id){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// field is placed into the SQL as a column name, so it must name a column of the
			// table; only value and id are bound as parameters.
			db.execSQL("update "+_table+" set "+field+"=? where id=?", new Object[] {value,id});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}

	public void delete(String id){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("delete from "+_table+" where id=?", new Object[] {id});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}
	/**
	 * The cursor is returned open, with its database left open too, and the caller must close it;
	 * when the query fails, the database is closed and null is returned.
	 */
	public Cursor queryTheCursor() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM " +_table, null);
		} catch(Exception e){
			db.close();
		}
		return c;
	}
}
