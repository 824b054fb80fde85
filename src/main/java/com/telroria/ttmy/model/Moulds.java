/*
 * Data access for the moulds table through DBHelper2, with each instance doubling as one row whose
 * public fields mirror the columns. Rows belong to a work and page through workid and pageid. They
 * are looked up by those, changed by row id or by mouldid, and deleted by mouldid. Most methods
 * open the database from the helper, swallow any exception and close it in finally, so errors
 * yield empty lists or no change.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

public class Moulds {
	private DBHelper2 helper;
	private String _table = "moulds";
	private Context mContext;
	
	public int id;
	public String mouldid;//模板id
	public String workid;//当前模板属于哪个作品
	public String pageid;
	public String localPicPath;//本地图片路径
	public String remotePicPath;//远程图片路径(原图)
	public String pos1;//第1张图 坐标 x,y宽高
	public String pos2;//第2张图 坐标 x,y宽高
	public String pos3;//第3张图 坐标 x,y宽高
	public String pos4;//第4张图 坐标 x,y宽高
	public String pos5;//第5张图 坐标 x,y宽高
	public String pos6;//第6张图 坐标 x,y宽高
	public String type;
	public String text;
	public String size;
	public String font;
	public String color;
	
	/**
	 * Unlike CloudPhotos, the constructor opens no database, so building one record per row costs
	 * only a new helper.
	 */
	public Moulds(Context context){
		helper = new DBHelper2(context);
		mContext = context;
	}
	
	public List<Moulds> getList(String workid){
		ArrayList<Moulds> models = new ArrayList<Moulds>();
		// A readable database is enough here; the list is empty when workid matches nothing or the
		// query fails.
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sSql = "SELECT * FROM "+ _table +" where workid=?";
			Cursor c = db.rawQuery(sSql, new String[]{workid});
			while (c.moveToNext()) {
				Moulds model = new Moulds(mContext);
				// id is read as an int so it can be passed to updateMould; every other column is
				// read as text.
				model.id = c.getInt(c.getColumnIndex("id"));
				model.mouldid =     c.getString(c.getColumnIndex("mouldid"));
				model.workid = c.getString(c.getColumnIndex("workid"));
				model.pageid = 	c.getString(c.getColumnIndex("pageid"));
				model.localPicPath =    c.getString(c.getColumnIndex("localPicPath"));
				model.remotePicPath =     c.getString(c.getColumnIndex("remotePicPath"));
				model.pos1 =     c.getString(c.getColumnIndex("pos1"));
				model.pos2 =     c.getString(c.getColumnIndex("pos2"));
				model.pos3 =     c.getString(c.getColumnIndex("pos3"));
				model.pos4 =     c.getString(c.getColumnIndex("pos4"));
				model.pos5 =     c.getString(c.getColumnIndex("pos5"));
				model.pos6 =     c.getString(c.getColumnIndex("pos6"));
				model.type =     c.getString(c.getColumnIndex("type"));
				model.text =     c.getString(c.getColumnIndex("text"));
				model.size =     c.getString(c.getColumnIndex("size"));
				model.font =     c.getString(c.getColumnIndex("font"));
				model.color =     c.getString(c.getColumnIndex("color"));
				models.add(model);
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return models;
	}
	//根据pageid获取对应模板列表
	public List<Moulds> getListByPageId(String workid,String pageid){
		// Both workid and pageid must match, so a page of a work with no moulds gives an empty
		// list.
		ArrayList<Moulds> models = new ArrayList<Moulds>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sSql = "SELECT * FROM "+ _table +" where workid=? and pageid=?";
			Cursor c = db.rawQuery(sSql, new String[]{workid, pageid});
			while (c.moveToNext()) {
				Moulds model = new Moulds(mContext);
				model.id = c.getInt(c.getColumnIndex("id"));
				model.mouldid =     c.getString(c.getColumnIndex("mouldid"));
				model.workid = c.getString(c.getColumnIndex("workid"));
				model.pageid = 	c.getString(c.getColumnIndex("pageid"));
				model.localPicPath =    c.getString(c.getColumnIndex("localPicPath"));
				model.remotePicPath =     c.getString(c.getColumnIndex("remotePicPath"));
				model.pos1 =     c.getString(c.getColumnIndex("pos1"));
				model.pos2 =     c.getString(c.getColumnIndex("pos2"));
				model.pos3 =     c.getString(c.getColumnIndex("pos3"));
				model.pos4 =     c.getString(c.getColumnIndex("pos4"));
				model.pos5 =     c.getString(c.getColumnIndex("pos5"));
				model.pos6 =     c.getString(c.getColumnIndex("pos6"));
				model.type =     c.getString(c.getColumnIndex("type"));
				model.text =     c.getString(c.getColumnIndex("text"));
				model.size =     c.getString(c.getColumnIndex("size"));
				model.font =     c.getString(c.getColumnIndex("font"));
				model.color =     c.getString(c.getColumnIndex("color"));
				models.add(model);
			}
			c.close();
		} catch(Exception e){
		} finally {
			db.close();
		}
		return models;
	}
	public void add(String mouldid,String workid,String pageid,String localPicPath,String remotePicPath,String pos1,String pos2,String pos3,String pos4,String pos5,String pos6,String type,String text,String size,String font,String color){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// id is inserted as null, and the sixteen placeholders are bound in the order of the
			// column list, from mouldid to color, so the argument array must keep that same order.
			String sql = "INSERT INTO "+_table + " (id,mouldid,workid,pageid,localPicPath,remotePicPath,pos1,pos2,pos3,pos4,pos5,pos6,type,text,size,font,color)"
					+ "VALUES(null, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			db.execSQL(sql,new Object[]{mouldid,workid,pageid,localPicPath,remotePicPath,pos1,pos2,pos3,pos4,pos5,pos6,type,text,size,font,color});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}
	public void updateMould(String localPicPath,String pos1,String pos2,String pos3,String pos4,String pos5,String pos6,String type,String text,String size,String font,String color,int id){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Rewrites the picture, the six positions and the text style of the row with this id;
			// mouldid, workid, pageid and remotePicPath keep their values.
			String sql = "UPDATE "+_table + " set localPicPath = ?,pos1 = ?,pos2 = ?,pos3 = ?,pos4 = ?,pos5 = ?,pos6 = ?,type = ?,text = ?,size = ?,font = ?,color = ? where id = ?";
			db.execSQL(sql,new Object[]{localPicPath,pos1,pos2,pos3,pos4,pos5,pos6,type,text,size,font,color,id});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}
	
	public void updateRemotePicPath(String remotePicPath,String mouldid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Keyed by mouldid rather than id, so every row sharing that mouldid gets the new
			// remote path.
			db.execSQL("update "+_table+" set remotePicPath=? where mouldid=?", new Object[]{remotePicPath, mouldid});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}
	
	public void delete(String mouldid){
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Removes every row with that mouldid, across all works and pages.
			db.execSQL("delete from "+_table+" where mouldid=?", new Object[]{mouldid});
		} catch(Exception e){
		} finally {
			db.close();
		}
	}
	
	/**
	 * The caller owns the returned cursor and must close it. The database stays open while the
	 * cursor is in use, and it is closed here only when the query failed and c is null.
	 */
	public Cursor queryTheCursor() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT * FROM " +_table, null);
		} catch(Exception e){
		} finally {
			if (c == null) {
				db.close();
			}
		}
		return c;
	}
}
