/*
 * Stores and reads a local SQLite table named work, one row per work, and copies rows into Works
 * objects field by field. Each query runs rawQuery on a handle from DBHelper2, walks the cursor
 * and fills a new Works built with the same Context. Each write runs execSQL with bound arguments,
 * except a few that build the statement text from int values. Rows can be found by the auto id,
 * the local workid or server_workid, and most updates key on server_workid. add starts uploaded
 * and thumbUploaded at "0", so a new row is listed by getUnUploadedWorks and getThumbUnUploaded
 * until setUploaded or setThumbUploaded marks it.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves both as a row of the work table and as the accessor for that table. Every
 * method opens its own database handle and closes it in finally, so no handle outlives a call,
 * except queryTheCursor, which leaves its handle open for the returned cursor.
 * Exceptions are swallowed, so a failed query looks like an empty result: 0, null, an empty list
 * or a blank Works.
 */
public class Works {
	/**
	 * Each instance builds its own DBHelper2, including every row object the query methods create.
	 */
	private DBHelper2 helper;
	public int id;
	/**
	 * No method here reads into _id, localPicUrl or _name, so on loaded rows they keep their
	 * defaults: 0 or null.
	 */
	public int _id;
	public String localPicUrl;
	public String _name;
	/**
	 * shared, uploaded and thumbUploaded hold the column value as text. add stores "0", and the
	 * set methods store 1 or '1'.
	 */
	public String shared;
	public String uploaded;
	public String thumbUploaded;
	public int status;
	public String title;
	public int productid;
	public String config;
	public String datetime;
	public String spec;
	public String pagenum;
	public String className;
	public String picUrl;
	public String price;
	public String oprice;
	/**
	 * Only getWork and getWorkByServerWorkid fill workid. Rows from the list methods leave it
	 * null.
	 */
	public String workid;
	public String server_workid;
	/**
	 * Kept so that query methods can hand the same Context to each Works they build.
	 */
	private Context mContext;
	
	public Works(Context context) {
		helper = new DBHelper2(context);
		mContext = context;
	}
	/**
	 *根据状态判断 -1查询全部
	 */
	public int count(int iStauts){
		// Stays 0 when the query throws, because the exception is caught and the value is returned
		// unchanged.
		int iCount = 0;
		String sSql = "SELECT count(*) as count FROM work where status="+iStauts;
		// -1 drops the filter. For example, count(2) runs "... where status=2", while count(-1)
		// counts the whole table.
		if(iStauts == -1){
			sSql = "SELECT count(*) as count FROM work";
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(sSql, null);
			// count(*) yields exactly one row, so the loop assigns once.
			while(c.moveToNext()){
				iCount = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iCount;
	} 
	public int countByUid(int iStauts, String uid){
		int iCount = 0;
		// The status is spliced into the text and uid is bound. With -1, only the uid filter
		// remains.
		String sSql = "SELECT count(*) as count FROM work where status="+iStauts+" and uid = ?";
		if(iStauts == -1){
			sSql = "SELECT count(*) as count FROM work where uid = ?";
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery(sSql, new String[]{uid});
			while(c.moveToNext()){
				iCount = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iCount;
	} 
	public int shareCountByUid(String uid){
		int iCount = 0;
		// Counts rows for uid whose shared column compares equal to 1. setShared is what writes
		// that flag.
		String sSql = "SELECT count(*) as count FROM work where shared=1 and uid = ?";
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(sSql, new String[]{uid});
			while(c.moveToNext()){
				iCount = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iCount;
	}
	/**
	 *查询workid是否存在
	 */
	public int exist(String workid){
		// The result is the number of matching rows, not a boolean, so callers test for a value
		// above 0.
		int iCount = 0;
		String sSql = "SELECT count(*) as count FROM work where workid=?";
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Android's rawQuery rejects a null bind value by throwing. That exception is caught
			// here, so a null workid yields 0.
			Cursor c = db.rawQuery(sSql, new String[]{workid});
			while(c.moveToNext()){
				iCount = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iCount;
	} 
	
	/**
	 * 清空work表
	 */
	public void empty(){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes every work row but leaves the page table alone.
			db.execSQL("DELETE FROM work"); 
			// VACUUM rebuilds the database file so that space freed by the delete is given back.
			// It needs no open transaction, and none is open here.
			db.execSQL("VACUUM");
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 *当前作品是否上传
	 */
	public int isUploaded(String server_workid){
		// Returns a count, so 0 covers both "not uploaded" and "no row with this server_workid".
		int iStatus = 0;
		String sSql = "SELECT count(*) as count FROM work where uploaded=1 and server_workid=?";
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(sSql, new String[]{server_workid});
			while(c.moveToNext()){
				iStatus = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iStatus;
	}
	
	/**
	 *当前作品是否分享
	 */
	public int isShared(String server_workid){
		int iStatus = 0;
		// Same pattern as isUploaded but tests the shared flag. A value above 0 means at least one
		// matching row is flagged shared.
		String sSql = "SELECT count(*) as count FROM work where shared=1 and server_workid=?";
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			Cursor c = db.rawQuery(sSql, new String[]{server_workid});
			while(c.moveToNext()){
				iStatus = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return iStatus;
	}
	
	/**
	 * 根据用户和状态选择works
	 */
	public List<Works> getWorksByUid(String iStatus,String uid){
		List<Works> workList = new ArrayList<Works>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sSql = "SELECT * FROM work where uid = ?";
			String[] args = new String[]{uid};
			// A null or empty status lists all of the user's rows, with no ordering. Otherwise the
			// status is bound as a string and the newest id comes first. For example, ("1","u7")
			// binds {"1","u7"}.
			if(iStatus != null && !"".equals(iStatus)){
				sSql = "SELECT * FROM work where status=? and uid = ? order by id desc";
				args = new String[]{iStatus, uid};
			}
			Cursor c = db.rawQuery(sSql, args);
			while(c.moveToNext()){
				// Each row gets a fresh Works. workid is not read here, so it stays null.
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}

	/**
	 * 根据用户选择works
	 */
	public List<Works> getWorksByUid(String uid){
		List<Works> workList = new ArrayList<Works>();
		workList.clear();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Sorted by id descending, so higher ids, usually the later inserts, come first.
			Cursor c = db.rawQuery("SELECT * FROM work where uid =? order by id desc",new String[]{uid});
			while(c.moveToNext()){
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));			
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}
	/**
	 * 选择已分享作品
	 */
	public List<Works> getSharesByUid(int iStatus, String uid){
		List<Works> workList = new ArrayList<Works>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sSql = "SELECT * FROM work";
			String[] args = null;
			// A negative iStatus reads the whole table with no uid filter, no ordering and null
			// args. Otherwise shared is compared to a quoted value, for example shared='1' for
			// iStatus 1.
			if(iStatus > -1){
				sSql += " where shared='"+iStatus+"' and uid = ? order by id desc";
				args = new String[]{uid};
			}
			Cursor c = db.rawQuery(sSql, args);
			while(c.moveToNext()){
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}
	
	/**
	 * 未上传
	 */
	public List<Works> getUnUploadedWorks(){
		List<Works> workList = new ArrayList<Works>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The three tests catch "0" as written by add, an empty string, and NULL. After
			// setUploaded writes 1, a row drops out of this list.
			Cursor c = db.rawQuery("SELECT * FROM work where uploaded='0' or uploaded=''  or uploaded is null", null);
			while(c.moveToNext()){
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}
	
	/**
	 * 封面作品未上传
	 */
	public List<Works> getThumbUnUploaded(){
		List<Works> workList = new ArrayList<Works>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Same rule as getUnUploadedWorks but on thumbUploaded, which setThumbUploaded sets to
			// 1.
			Cursor c = db.rawQuery("SELECT * FROM work where thumbUploaded='0' or thumbUploaded=''  or thumbUploaded is null", null);
			while(c.moveToNext()){
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}
	
	/**
	 * 查询全部作品
	 */
	public List<Works> getAll(){
		List<Works> workList = new ArrayList<Works>();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// No WHERE and no ORDER BY, so every row comes back in the order SQLite returns it.
			Cursor c = db.rawQuery("SELECT * FROM work", null);
			while(c.moveToNext()){
				Works item = new Works(mContext);
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
				workList.add(item);
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return workList;
	}
	/**
	 * 取得作品config
	 */
	public String getWorkConfig(String workid){
		SQLiteDatabase db = helper.getReadableDatabase();
		String picUrl = null;
		try {
			// The parameter is matched against server_workid. If several rows match, the last one
			// read wins, and the result is null when none match.
			Cursor c = db.rawQuery("SELECT config FROM work where server_workid = ?", new String[]{workid});
			while(c.moveToNext()){
				picUrl = c.getString(c.getColumnIndex("config"));
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return picUrl;
	}
	
	/**
	 * 获取单个作品
	 */
	public Works getWork(String workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returned even when nothing matches. In that case every field keeps its default (id 0,
		// strings null), so callers must check a field rather than null.
		Works item = new Works(mContext);
		try {
			Cursor c = db.rawQuery("SELECT * FROM work where workid=?", new String[]{workid});
			// If several rows share the workid, each pass overwrites the fields, leaving the last
			// row's values.
			while(c.moveToNext()){
				item.workid = c.getString(c.getColumnIndex("workid"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return item;
	}
	
	/**
	 * 根据作品的server_workid 取得work信息
	 */
	public Works getWorkByServerWorkid(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Like getWork, this returns a blank Works when no row has this server_workid, and the
		// last match when there are several.
		Works item = new Works(mContext);
		try {
			Cursor c = db.rawQuery("SELECT * FROM work where server_workid=?", new String[]{server_workid});
			while(c.moveToNext()){
				item.workid = c.getString(c.getColumnIndex("workid"));
				item.server_workid = c.getString(c.getColumnIndex("server_workid"));
				item.id = c.getInt(c.getColumnIndex("id"));
				item.status = c.getInt(c.getColumnIndex("status"));
				item.title = c.getString(c.getColumnIndex("title"));
				item.productid = c.getInt(c.getColumnIndex("productid"));
				item.config = c.getString(c.getColumnIndex("config"));
				item.datetime = c.getString(c.getColumnIndex("datetime"));
				item.spec = c.getString(c.getColumnIndex("spec"));
				item.pagenum = c.getString(c.getColumnIndex("pagenum"));
				item.className = c.getString(c.getColumnIndex("className"));
				item.picUrl = c.getString(c.getColumnIndex("picUrl"));
				item.shared = c.getString(c.getColumnIndex("shared"));
				item.thumbUploaded = c.getString(c.getColumnIndex("thumbUploaded"));
				item.uploaded = c.getString(c.getColumnIndex("uploaded"));
				item.price = c.getString(c.getColumnIndex("price"));
				item.oprice = c.getString(c.getColumnIndex("oprice"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return item;
	}
	/**
	 * Returns the config column of the last row with this server_workid, or null when there is
	 * none or the query fails.
	 */
	public String getConfigByServerWorkid(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		String config = null;
		try {
			Cursor c = db.rawQuery("SELECT config FROM work where server_workid=?", new String[]{server_workid});
			while(c.moveToNext()){
				config = c.getString(c.getColumnIndex("config"));
			}
			c.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return config;
	}
	
	/**
	 * 添加新的制作
	 */
	public void add(int productid,String uid,String workid,String server_workid,String config,String title,String datetime,String spec,String pagenum,String className,String picUrl,String shared,String status,String price,String oprice){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The parameter order differs from the column order; status, for one, comes late in
			// the signature but sixth among the bound values. The Object array must follow the
			// column list. id is passed as null so that SQLite assigns it, and uploaded and
			// thumbUploaded start as "0".
			db.execSQL("INSERT INTO work (id,uid,workid,server_workid,productid,title,status,config,datetime,spec,pagenum,className,picUrl,shared,uploaded,thumbUploaded,price,oprice)" +
					"VALUES(null,?,?, ?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					new Object[]{uid,workid,server_workid,productid,title,status,config,datetime,
							spec,pagenum,className,picUrl,shared,"0","0",price,oprice});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 更新works封面
	 */
	public void updateCover(String server_workid,String cover){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Table names are case-insensitive in SQLite, so WORK is the same table as work. Every
			// row with this server_workid gets the new picUrl.
			db.execSQL("UPDATE WORK set picUrl = ? where server_workid = ?", new Object[]{cover,server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 * 更新作品config和时间
	 */
	public void updateWork(String server_workid,String config,String datetime){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Writes config and datetime together, so a config change also refreshes the stored
			// time.
			db.execSQL("UPDATE WORK set config = ?,datetime = ? where server_workid = ?", new Object[]{config,datetime,server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	public void updateWorkConfig(String server_workid,String config){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Same effect as updataConfigByWorkid, but the arguments come in the opposite order:
			// server_workid first, then config.
			db.execSQL("UPDATE WORK set config = ? where server_workid = ?", new Object[]{config,server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 删除当前作品
	 */
	public void delete(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes the work row, then the page rows with the same server_workid. No transaction
			// wraps the two, so a failure in the second leaves the first done.
			db.execSQL("delete from work where server_workid=?", new Object[]{server_workid});
			db.execSQL("delete from page where server_workid=?", new Object[]{server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
		
	}
	/**
	 * 更新当前作品上传状态
	 */
	public void updateUploaded(int iStauts,int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Writes the status column, not uploaded, and keys on the auto id. Both ints are
			// spliced into the text.
			db.execSQL("update work set status="+iStauts+" where id="+id);
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 * 更新当前作品上传状态为已上传
	 */
	public void setUploaded(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Stores the integer 1. Readers fetch it back with getString, and getUnUploadedWorks
			// no longer matches the row.
			db.execSQL("update work set uploaded=1 where server_workid=?", new Object[]{server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 更新封面当前作品上传状态为已上传
	 */
	public void setThumbUploaded(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.execSQL("update work set thumbUploaded=1 where server_workid=?", new Object[]{server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 更新当前作品分享状态为已分享
	 */
	public void setShared(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Stores the text '1', which is what getSharesByUid(1, uid) compares against.
			db.execSQL("update work set shared='1' where server_workid=?", new Object[]{server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 更新当前作品状态为2
	 */
	public void setPrinted(String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Sets status to '2'. count(2) and getWorksByUid("2", uid) then include the row.
			db.execSQL("update work set status='2' where server_workid=?", new Object[]{server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 更新当前作品serverworkid
	 */
	public void updateServerWorkid(String server_workid,String workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Keyed by the local workid, so this links a row created by add to its server id.
			// After it runs, the server_workid-keyed methods can reach that row.
			db.execSQL("update work set server_workid=? where workid=?", new Object[]{server_workid, workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	public void updateWorkid(String server_workid,String workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// The reverse of updateServerWorkid: it finds the row by server_workid and writes the
			// local workid.
			db.execSQL("update work set workid=? where server_workid=?", new Object[]{workid, server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 * 根据server_workid更新config
	 */
	public void updataConfigByWorkid(String config,String server_workid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// config comes first in both the signature and the bound array, opposite to
			// updateWorkConfig.
			db.execSQL("update work set config=? where server_workid=?", new Object[]{config, server_workid});
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	/**
	 * 根据id删除作品
	 */
	public void deletePage(int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Deletes only the work row with this id. Unlike delete, it leaves the page rows in
			// place.
			db.execSQL("delete from work where id="+id);
		} catch (Exception e) {
		}finally{
			db.close();
		}
	}
	
	/**
	 * The caller owns the returned cursor and must close it. On a failed query, the handle is
	 * closed and null is returned.
	 */
	public Cursor queryTheCursor() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c;
		try {
			c = db.rawQuery("SELECT * FROM work", null);
		} catch (Exception e) {
			db.close();
			return null;
		}
		return c;
	}
	/**
	 * Gives one entry per row in table order, with duplicates kept and null for rows that have no
	 * server_workid.
	 */
	public List<String> getAllServerWorkids(){
		List<String> allserverworkids = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT server_workid FROM work", null);
			while(c.moveToNext()){
				String server_workid = c.getString(c.getColumnIndex("server_workid"));
				allserverworkids.add(server_workid);
			}
			c.close();
			db.close();
		} catch (Exception e) {
		}finally{
			db.close();			
		}
		return allserverworkids;
	}
}
