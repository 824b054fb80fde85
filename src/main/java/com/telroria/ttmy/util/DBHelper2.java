/*
 * Opens the shared ttmy.db SQLite file and, when given a work id, gives that work its own table.
 * onCreate lays down the base tables and then runs TtmyDbHelper's upgrade steps from version 1.
 * onUpgrade runs the same steps, so a new file and an old one end at the same schema. Each open
 * then checks the works registry for the id and, only when it is missing, records it and creates
 * the per-work table.
 */
package com.telroria.ttmy.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telroria.ttmy.dao.TtmyDbHelper;
import com.telroria.ttmy.database.WorksOpenHelper;

public class DBHelper2 extends SQLiteOpenHelper {

	/**
	 * With no work id, onOpen does nothing, so this helper only creates or upgrades the shared
	 * tables.
	 */
	public DBHelper2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private static final String DATABASE_NAME = "ttmy.db";
	// The same file is opened by dao.TtmyDbHelper: both open it at its version, so neither
	// downgrades the other.
	private static final int DATABASE_VERSION = TtmyDbHelper.version;
	/**
	 * Id of the work whose table onOpen ensures; null or empty skips that step. It is joined into
	 * a table name as it stands.
	 */
	private String work_id;

	/**
	 * The version argument is not used; the file opens at DATABASE_VERSION either way.
	 */
	public DBHelper2(Context context, int version, String work_id) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.work_id = work_id;
	}

	/**
	 * SQLiteOpenHelper calls this only when the file has no schema yet, and before onOpen.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Registry of works that have their own table; work_id is UNIQUE, so a second insert of
		// the same id fails.
		db.execSQL("CREATE TABLE works(id INTEGER PRIMARY KEY,work_id TEXT UNIQUE,page_w TEXT,page_h TEXT,edit_w TEXT)");
		// 作品表
		db.execSQL("CREATE TABLE IF NOT EXISTS work(id INTEGER PRIMARY KEY AUTOINCREMENT,uid VARCHAR,datetime VARCHAR,workid VARCHAR,server_workid VARCHAR,spec VARCHAR,pagenum VARCHAR,className VARCHAR,picUrl VARCHAR,title VARCHAR,status VARCHAR, productid INTEGER,uploaded VARCHAR,thumbUploaded VARCHAR,config text,shared varchar,price varchar,oprice varchar)");
		// config表
		db.execSQL("CREATE TABLE IF NOT EXISTS config(id INTEGER PRIMARY KEY AUTOINCREMENT, item VARCHAR, value text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS page(id INTEGER PRIMARY KEY AUTOINCREMENT, workid integer,server_workid VARCHAR,uploaded integer, path varchar, url varchar, pageNumber varchar, bg_img varchar, bg_color varchar,pageid varchar)");
		// photos表
		db.execSQL("CREATE TABLE IF NOT EXISTS photos(id INTEGER PRIMARY KEY AUTOINCREMENT, workid varchar,pageid varchar,uploaded varchar, path varchar)");
		// cloud_photos表
		db.execSQL("CREATE TABLE IF NOT EXISTS cloud_photos(id INTEGER PRIMARY KEY AUTOINCREMENT, localPath varchar,cloudPath varchar,dir_id varchar,status varchar,datetime varchar)");
		// orders
		db.execSQL("CREATE TABLE IF NOT EXISTS orders(id varchar,uid varchar,orderid varchar, goodsid varchar,addrid varchar, workid varchar,imgpath varchar,catname varchar,goodsname varchar,status varchar,datetime varchar,price varchar,num varchar,isshared varchar,oprice varchar,pagetotal varchar,page_standard varchar,send_time varchar,end_time varchar,tool varchar,toolid varchar)");
        // receivingAddres
		db.execSQL("CREATE TABLE IF NOT EXISTS receivingAddres(id INTEGER PRIMARY KEY AUTOINCREMENT,addrid varchar, receiver varchar, mobile varchar, province varchar, city varchar, district varchar, addr varchar, state varchar)");
        //personInfo
		db.execSQL("CREATE TABLE IF NOT EXISTS personInfo(id INTEGER PRIMARY KEY AUTOINCREMENT,uid varchar, uname varchar, mobile varchar, headerPic varchar, city varchar, birthday varchar, nick varchar ,is_first_data varchar)");
		//shares
		db.execSQL("CREATE TABLE IF NOT EXISTS shares(id INTEGER PRIMARY KEY AUTOINCREMENT,workid varchar, goodsid varchar, imgpath varchar, catname varchar, goodsname varchar, datetime varchar, spec varchar)");
		//moulds
		db.execSQL("CREATE TABLE IF NOT EXISTS moulds(id INTEGER PRIMARY KEY AUTOINCREMENT,mouldid varchar,workid varchar, pageid varchar, localPicPath varchar, remotePicPath varchar, pos1 varchar, pos2 varchar, pos3 varchar, pos4 varchar, pos5 varchar, pos6 varchar, type varchar, text varchar, size varchar, font varchar, color varchar)");
		//uploadphoto
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadphoto(id INTEGER PRIMARY KEY AUTOINCREMENT,mouldid varchar,workid varchar, pageid varchar, localPicPath varchar, remotePicPath varchar)");
		// These are TtmyDbHelper's version-1 tables; its upgrade adds the rest of its version.
		new TtmyDbHelper(null).onUpgrade(db, 1, DATABASE_VERSION);
	}

	/**
	 * A file made at an older version is brought up to date the way TtmyDbHelper does it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The TtmyDbHelper is built with a null context and used only for this call.
		new TtmyDbHelper(null).onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Runs on every open, after any onCreate or onUpgrade, so a new id gets its table the first
	 * time a helper carrying it opens the file.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		// 每一个作品对应一套表
		if (work_id != null && !work_id.equals("")) {
			// 同步代码块，防止多线程对同一个数据库操作
			synchronized (WorksOpenHelper.class) {
				System.gc();
				// One matching row is enough to count as registered; the cursor is closed before
				// anything is written.
				Cursor cursor = db.rawQuery(
						"SELECT * FROM works WHERE work_id=?",
						new String[] { work_id });
				boolean registered = cursor.moveToNext();
				cursor.close();
				if (!registered) {
					ContentValues values = new ContentValues();
					values.put("work_id", work_id);
					// insert returns -1 when the row is not written, for example on a duplicate
					// work_id; then no table is made and only an error is logged.
					if (db.insert("works", null, values) == -1)
						android.util.Log.e("WorksOpenHelper", "生成数据库失败，作品编号：" + work_id);
					else {
						// The id is appended to the table name, so id 42 gives table work42; a
						// plain CREATE TABLE throws if that table already exists.
						String sql = "CREATE TABLE work"
								+ work_id
								+ "(id INTEGER PRIMARY KEY,page_id INTEGER UNIQUE,color TEXT,shading TEXT,background TEXT,mould_size INTEGER)";
						db.execSQL(sql);
					}
				}
			}
		}
	}
}
