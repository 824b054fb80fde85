/*
 * Keeps rows of the shares table in a SQLite database reached through DBHelper2, and maps them
 * onto instances of this same class, which doubles as the row holder through its public fields.
 * Each query or write asks the helper for a database handle, runs one statement and closes that
 * handle in finally, so the calls need no order among them. Any exception inside a call is caught
 * and dropped. The caller then gets the default result: 0 for counts, an empty or partly filled
 * list, or a model whose fields are null.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

public class Shares {
    private DBHelper2 helper;
    /**
     * Opened by the constructor; within this file it is used only by row models, which close it at
     * once, while the methods below each take their own local handle from the helper.
     */
    private SQLiteDatabase db;
    private Context mContext;
    /**
     * The table name is concatenated into every statement's SQL text rather than bound as a
     * parameter.
     */
    private String _table;
    public String _id;
    public String workid;
    public String goodsid;
    public String goodsname;
    public String imgpath;
    public String spec;
    public String catname;
    public String datetime;

    public Shares(Context context) {
        helper = new DBHelper2(context);
        db = helper.getWritableDatabase();
        this.mContext = context;
        this._table = "shares";
    }

    /**
     * Counts rows whose status column equals iStatus, or all rows when iStatus is -1; for example
     * count(2) runs "SELECT count(*) ... where status=2", while count(-1) gives the same result as
     * count().
     */
    public int count(int iStatus) {
        int count = 0;
        String sSql = "SELECT count(*) as count FROM " + this._table+" where status="+iStatus;
        if (iStatus==-1){
            sSql = "SELECT count(*) as count FROM " + this._table;
        }
        SQLiteDatabase db =  helper.getWritableDatabase();
        try{
            Cursor c = db.rawQuery(sSql, null);
            // count(*) yields a single row, so the loop reads it once; if the query throws, count
            // stays 0.
            while (c.moveToNext()) {
                count=c.getInt(c.getColumnIndex("count"));
            }
            c.close();
        }catch(Exception e){

        }finally{
            db.close();
        }
        return count;
    }

    public int count() {
        int count = 0;
        String sSql = "SELECT count(*) as count FROM " + this._table;
        SQLiteDatabase db =  helper.getWritableDatabase();
        try{
            Cursor c = db.rawQuery(sSql, null);
            while (c.moveToNext()) {
                count=c.getInt(c.getColumnIndex("count"));
            }
            c.close();
        }catch(Exception e){

        }finally{
            db.close();
        }
        return count;
    }
    /*根据状态查找*/
    public List<Shares> getList(int iStauts) {
        // iStauts is concatenated into the WHERE clause as a number; no ORDER BY is given, so the
        // order of the returned list is whatever SQLite hands back.
        List<Shares> models = new ArrayList<Shares>();
        SQLiteDatabase db =  helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + this._table+" where status="+iStauts, null);
            while (c.moveToNext()) {
                // Every row builds a full Shares, which opens its own helper and writable database
                // in the constructor; that database is closed again right away.
                Shares model = new Shares(mContext);
                model.db.close();

                model._id=c.getString(c.getColumnIndex("id"));
                model.workid=c.getString(c.getColumnIndex("workid"));
                model.goodsid=c.getString(c.getColumnIndex("goodsid"));
                model.imgpath=c.getString(c.getColumnIndex("imgpath"));
                model.catname=c.getString(c.getColumnIndex("catname"));
                model.goodsname=c.getString(c.getColumnIndex("goodsname"));
                model.datetime=c.getString(c.getColumnIndex("datetime"));

                models.add(model);
            }
            c.close();
        }catch (Exception e){

        }finally{
            db.close();
        }
        return models;
    }

    /*全部查找*/
    public List<Shares> getAll() {
        // Same row-to-model mapping as getList, with no status filter.
        List<Shares> models = new ArrayList<Shares>();
        SQLiteDatabase db =  helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + this._table, null);
            while (c.moveToNext()) {
                Shares model = new Shares(mContext);
                model.db.close();

                model._id=c.getString(c.getColumnIndex("id"));
                model.workid=c.getString(c.getColumnIndex("workid"));
                model.goodsid=c.getString(c.getColumnIndex("goodsid"));
                model.imgpath=c.getString(c.getColumnIndex("imgpath"));
                model.catname=c.getString(c.getColumnIndex("catname"));
                model.goodsname=c.getString(c.getColumnIndex("goodsname"));
                model.datetime=c.getString(c.getColumnIndex("datetime"));

                models.add(model);
            }
            c.close();
        }catch (Exception e){

        }finally{
            db.close();
        }
        return models;
    }
    /**
     * Looks the row up with a bound id parameter; when no row matches, the returned model still
     * exists but every data field stays null, so callers must test _id rather than the reference.
     */
    public Shares byId(String _id){
        SQLiteDatabase db =  helper.getWritableDatabase();

        // The model is built before the query, so a model is returned even when the query fails.
        Shares model = new Shares(this.mContext);
        model.db.close();

        try {
            Cursor c = db.rawQuery("SELECT * FROM " + this._table+" where id=?", new String[] { _id });
            while (c.moveToNext()) {
                model._id=c.getString(c.getColumnIndex("id"));
                model.workid=c.getString(c.getColumnIndex("workid"));
                model.goodsid=c.getString(c.getColumnIndex("goodsid"));
                model.imgpath=c.getString(c.getColumnIndex("imgpath"));
                model.catname=c.getString(c.getColumnIndex("catname"));
                model.goodsname=c.getString(c.getColumnIndex("goodsname"));
                model.datetime=c.getString(c.getColumnIndex("datetime"));
            }
            c.close();
        }catch (Exception e){

        }finally{
            db.close();
        }
        return model;
    }

    /**
     * Inserts one row with id passed as null, leaving its value to the table definition, and binds
     * every other value as a parameter; status is not set here.
     */
    public void add(String workid,String goodsid,String imgpath,String catname,String goodsname,String datetime) {
        SQLiteDatabase db =  helper.getWritableDatabase();

        try {
            db.execSQL("INSERT INTO " + this._table + " (id,workid,goodsid,imgpath,catname,goodsname,datetime)VALUES(null,?,?,?,?,?,?)",
                    new Object[] { workid,goodsid,imgpath,catname,goodsname,datetime});
        } catch (Exception e) {

        } finally {
            db.close();
        }
    }

    /**
     * Sets the one column named by field to value, for the row with the given id.
     */
    public void update(String value,String field,String id){
        SQLiteDatabase db =  helper.getWritableDatabase();
        try{
            // A column name cannot be bound, so it is wrapped in double quotes as an SQL
            // identifier with any inner quotes doubled: a field named a"b becomes "a""b".
            db.execSQL("update "+this._table+" set \""+field.replace("\"", "\"\"")+"\"=? where id=?",
                    new Object[] { value, id });
        }catch(Exception e){

        }finally{
            db.close();
        }
    }

    /**
     * Deletes the row whose id matches; an id that matches no row deletes nothing and raises
     * nothing.
     */
    public void del(String id){
        SQLiteDatabase db =  helper.getWritableDatabase();
        try{
            db.execSQL("delete from "+this._table+" where id=?", new Object[] { id });
        }catch(Exception e){

        }finally{
            db.close();
        }
    }
}
