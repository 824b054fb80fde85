/*
 * Opens the iworks.db file at a fixed version 3 and keeps its tables in step with
 * dao.DatabaseHelper, which shares that file. onCreate makes the works and over_works tables, then
 * runs that helper's upgrade steps from 1 to 3, and onUpgrade hands every step to it. On each
 * open, onOpen makes sure works exists. When a work_id was given, it also records that id in works
 * and creates the work's own table, named "work" plus the id. SQLiteOpenHelper runs onCreate or
 * onUpgrade before onOpen, so onOpen sees the base schema.
 */
package com.telroria.ttmy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telroria.ttmy.dao.DatabaseHelper;
import android.util.Log;

/**
 * 创建数据库表:1、works作品表；2、over_works上传完成的作品表 3、work+作品编号（依据作品编号生成的单个作品表）
 */
public class WorksOpenHelper extends SQLiteOpenHelper{
	private static final String TABLE_NAME_WORK = "works";
	private static final String TABLE_NAME_OVER_WORK = "over_works";//完成的作品
	/**
	 * When null, onOpen only ensures the works table and adds no per-work row or table.
	 */
	private String work_id;
	//数据库名称
	public static final String WORKS_DATABASE = "iworks.db";

	public WorksOpenHelper(Context context,
						   int version,String work_id) {
		// The same file as dao.DatabaseHelper (version 3): a lower version would fail as a downgrade.
		super(context, WORKS_DATABASE, null, 3);
		this.work_id =work_id;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//作品表--work_id为主要区分字段
		db.execSQL("CREATE TABLE " + TABLE_NAME_WORK + "(" +
				"id INTEGER PRIMARY KEY," +
				"work_id TEXT UNIQUE,"+
				"page_w TEXT,"+
				"page_h TEXT,"+
				"edit_w TEXT"+
				")");
		//完成的作品
		db.execSQL("CREATE TABLE " + TABLE_NAME_OVER_WORK + "(" +
				"id INTEGER PRIMARY KEY," +
				"work_id TEXT UNIQUE"+
				")");
		// The tables dao.DatabaseHelper added since version 1, so it finds the file complete.
		new DatabaseHelper(null).onUpgrade(db, 1, 3);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// A file made by dao.DatabaseHelper has no works table yet.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_WORK + "(id INTEGER PRIMARY KEY,work_id TEXT UNIQUE,page_w TEXT,page_h TEXT,edit_w TEXT)");
		if(work_id != null){
			// The class-wide lock keeps the lookup and insert below from running at the same time
			// for two helpers in this process, so one work's table is not created twice.
			synchronized (WorksOpenHelper.class) {
				System.gc();

				Cursor cursor = null;
				boolean began = false;
				try {
					cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME_WORK+" WHERE work_id=?",new String[]{work_id});
					//若数据表还没有建立则再建立一个
					if (cursor == null || !cursor.moveToNext()) {
						ContentValues values = new ContentValues();
						values.put("work_id", work_id);//编号
						// The works row and the CREATE TABLE commit together: if the CREATE
						// throws, setTransactionSuccessful is skipped and endTransaction rolls the
						// row back, so a later open tries again.
						db.beginTransaction();
						began = true;
						long iResilt=db.insert(TABLE_NAME_WORK, null, values);
						// insert returns -1 on failure, for instance a UNIQUE clash on work_id;
						// then no table is made and the empty transaction still commits.
						if(iResilt!=-1){
							// For work_id "12" the table is named work12; the id is placed into
							// the name as is, without quoting.
							db.execSQL("CREATE TABLE " + "work" + work_id + "(" +
									"id INTEGER PRIMARY KEY," +
									"pageName TEXT UNIQUE,"+
									"page_id INTEGER,"+
									"temp_id TEXT,"+
									"page TEXT,"+
									"work_id TEXT,"+
									"base_img TEXT,"+
									"color TEXT,"+
									"shading TEXT,"+
									"background TEXT,"+
									"mould_size INTEGER"+
									")");
						}else{
							Log.e("WorksOpenHelper","生成数据库失败，作品编号："+work_id);
						}
						db.setTransactionSuccessful();
					}
				} catch (Exception e) {
					Log.e("jgm","WorksOpenHelper.class:"+e.getMessage());
				} finally {
					// endTransaction runs only when beginTransaction did, since calling it without
					// one throws; a work_id already present never starts a transaction.
					if(began){
						db.endTransaction();
					}
					if(cursor != null){
						cursor.close();
					}
				}
			}

		}
	}

	/**
	 * Adds the tables of dao.DatabaseHelper's later versions, as that helper itself would.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		new DatabaseHelper(null).onUpgrade(db, oldVersion, newVersion);
	}
}
