/*
 * Creates and migrates ttmy.db at schema version 7. onCreate makes the base tables and then runs
 * the six numbered steps in order, so a new install ends with the same schema an upgrade reaches.
 * onUpgrade enters the same chain at the old version and falls through to the last step, so each
 * step runs once for a given database. CloudDiskDao uses the cloud table names defined here.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TtmyDbHelper extends SQLiteOpenHelper {
	/**
	 * These constants must match the literal table names in createCloudTables, which does not use
	 * them.
	 */
	public static final String TABLE_CLOUD_ATTRS = "cloud_attrs";
	public static final String TABLE_CLOUD_PHOTO = "cloud_photo";
	public static final String db_name = "ttmy.db";
	/**
	 * The version must stay one more than the last step number. A new step needs a version bump, a
	 * call at the end of onCreate and a new case before default.
	 */
	public static final int version = 7;
	public TtmyDbHelper(Context context) {
		super(context, db_name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE works(id INTEGER PRIMARY KEY,work_id TEXT UNIQUE,page_w TEXT,page_h TEXT,edit_w TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS work(id INTEGER PRIMARY KEY AUTOINCREMENT,uid VARCHAR,datetime VARCHAR,workid VARCHAR,server_workid VARCHAR,spec VARCHAR,pagenum VARCHAR,className VARCHAR,picUrl VARCHAR,title VARCHAR,status VARCHAR, productid INTEGER,uploaded VARCHAR,thumbUploaded VARCHAR,config text,shared varchar,price varchar,oprice varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS config(id INTEGER PRIMARY KEY AUTOINCREMENT, item VARCHAR, value text)");
		db.execSQL("CREATE TABLE IF NOT EXISTS page(id INTEGER PRIMARY KEY AUTOINCREMENT, workid integer,server_workid VARCHAR,uploaded integer, path varchar, url varchar, pageNumber varchar, bg_img varchar, bg_color varchar,pageid varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS photos(id INTEGER PRIMARY KEY AUTOINCREMENT, workid varchar,pageid varchar,uploaded varchar, path varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS cloud_photos(id INTEGER PRIMARY KEY AUTOINCREMENT, localPath varchar,cloudPath varchar,dir_id varchar,status varchar,datetime varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS orders(id varchar,uid varchar,orderid varchar, goodsid varchar,addrid varchar, workid varchar,imgpath varchar,catname varchar,goodsname varchar,status varchar,datetime varchar,price varchar,num varchar,isshared varchar,oprice varchar,pagetotal varchar,page_standard varchar,send_time varchar,end_time varchar,tool varchar,toolid varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS receivingAddres(id INTEGER PRIMARY KEY AUTOINCREMENT,addrid varchar, receiver varchar, mobile varchar, province varchar, city varchar, district varchar, addr varchar, state varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS personInfo(id INTEGER PRIMARY KEY AUTOINCREMENT,uid varchar, uname varchar, mobile varchar, headerPic varchar, city varchar, birthday varchar, nick varchar ,is_first_data varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS shares(id INTEGER PRIMARY KEY AUTOINCREMENT,workid varchar, goodsid varchar, imgpath varchar, catname varchar, goodsname varchar, datetime varchar, spec varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS moulds(id INTEGER PRIMARY KEY AUTOINCREMENT,mouldid varchar,workid varchar, pageid varchar, localPicPath varchar, remotePicPath varchar, pos1 varchar, pos2 varchar, pos3 varchar, pos4 varchar, pos5 varchar, pos6 varchar, type varchar, text varchar, size varchar, font varchar, color varchar)");
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadphoto(id INTEGER PRIMARY KEY AUTOINCREMENT,mouldid varchar,workid varchar, pageid varchar, localPicPath varchar, remotePicPath varchar)");
		// Step order matters: step 2 alters text_font from step 1, and step 4 alters user_coupon
		// from step 3.
		createUserTables(db);//1
		addTextFontCover(db);//2
		createUserCoupon(db);//3
		addCouponColumns(db);//4
		createCloudTables(db);//5
		createWorkNotUpload(db);//6
	}
	private void createUserTables(SQLiteDatabase db){
		db.execSQL("CREATE TABLE user_info(id INTEGER PRIMARY KEY,uid TEXT UNIQUE," +
						"nickname TEXT,account TEXT ,paykey TEXT,sex TEXT,birthday TEXT," +
						"qq TEXT,area TEXT,score TEXT,login TEXT,reg_ip TEXT,reg_time TEXT," +
						"last_login_ip TEXT,last_login_time TEXT,status TEXT,ry_token TEXT,mobile TEXT,face TEXT)");
		db.execSQL("CREATE TABLE text_font(id INTEGER PRIMARY KEY,font_id TEXT UNIQUE,value TEXT,name TEXT,size TEXT,download_link TEXT)");
		db.execSQL("CREATE TABLE user_message(id INTEGER PRIMARY KEY,info_id TEXT,uid TEXT ,detail TEXT," +
				"create_time TEXT,score TEXT,score_type TEXT,status TEXT,type TEXT,order_id TEXT,works_id TEXT," +
				"work_name TEXT,total TEXT,orderid TEXT)");
	}
	private void addTextFontCover(SQLiteDatabase db){
		db.execSQL("ALTER TABLE text_font ADD cover TEXT");
	}
	private void createUserCoupon(SQLiteDatabase db){
		// Creates user_coupon without valid and overdue. Step 4 adds those columns, giving the
		// same columns as in coupon.db.
		db.execSQL("CREATE TABLE user_coupon(id INTEGER PRIMARY KEY,uid INTEGER,coupon_id INTEGER,coupon_code TEXT,money FLOAT,deadline LONG)");
	}
	private void addCouponColumns(SQLiteDatabase db){
		db.execSQL("ALTER TABLE user_coupon ADD valid TEXT");
		db.execSQL("ALTER TABLE user_coupon ADD overdue TEXT");
	}
	private void createCloudTables(SQLiteDatabase db){
		db.execSQL("CREATE TABLE cloud_attrs(id INTEGER PRIMARY KEY,all_capacity INTEGER," +
				"capacity TEXT,uid TEXT,last_time TEXT,path_id TEXT,path_name TEXT,update_time TEXT)");
		db.execSQL("CREATE TABLE cloud_photo(id INTEGER PRIMARY KEY,key TEXT,uid TEXT," +
				"parent_id TEXT,parent_name TEXT,width TEXT,height TEXT)");
	}
	private void createWorkNotUpload(SQLiteDatabase db){
		db.execSQL("CREATE TABLE work_not_upload(id INTEGER PRIMARY KEY,work_id TEXT,uid TEXT)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Equal versions do nothing here.
		if (newVersion > oldVersion) {
			// No case has a break, so control falls through. oldVersion 3 runs steps 3, 4, 5 and
			// 6, and oldVersion 6 runs only createWorkNotUpload. The steps use plain CREATE TABLE
			// and ALTER, so starting at oldVersion keeps steps already applied from running twice.
			// Tables made directly in onCreate are never created here, so an upgrade relies on
			// them existing already.
			switch (oldVersion) {
			case 1:
				this.createUserTables(db);
			case 2:
				this.addTextFontCover(db);
			case 3:
				this.createUserCoupon(db);
			case 4:
				this.addCouponColumns(db);
			case 5:
				this.createCloudTables(db);
			case 6:
				this.createWorkNotUpload(db);
			default:
				break;
			}
		}
	}

}
