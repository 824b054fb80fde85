package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance serves two roles: it holds one row of the page table in its public fields, and it
 * reads and writes that table through the helper's database, which every method opens itself; the
 * two query methods return new WorkPage instances filled from the rows they read.
 */
public class WorkPage {
    private DBHelper2 helper;

    /**
     * Row key matched by updateUploaded and deletePage; addPage always inserts null for it.
     */
    public int id;
    public int workid;
    public String path;
    public String url;
    public int uploaded;
    public String pageNumber;
    public String bg_img;// 页面背景
    public String bg_color;
    public String server_workid;
    /**
     * updatePage matches rows on this column rather than on id.
     */
    public String pageid;
    private Context mContext;

    /**
     * The context is kept so that the objects built from query rows can create their own helper
     * and run these methods too.
     */
    public WorkPage(Context context) {
        helper = new DBHelper2(context);
        mContext = context;
    }

    /**
     * Returns a WorkPage for each row whose workid column equals the argument, reading every
     * column by name, so column order in the table does not matter; the list is empty when nothing
     * matches.
     */
    public List<WorkPage> getPages(String workid) {
        List<WorkPage> pages = new ArrayList<>();
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            String sSql = "SELECT * FROM page where workid=?";
            Cursor cursor = database.rawQuery(sSql, new String[]{workid});
            while (cursor.moveToNext()) {
                // Each row becomes a new object sharing this context, so callers can use any
                // result to issue further queries.
                WorkPage mPage = new WorkPage(mContext);
                mPage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mPage.workid = cursor.getInt(cursor.getColumnIndex("workid"));
                mPage.path = cursor.getString(cursor.getColumnIndex("path"));
                mPage.url = cursor.getString(cursor.getColumnIndex("url"));
                mPage.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
                mPage.pageNumber = cursor.getString(cursor.getColumnIndex("pageNumber"));
                mPage.bg_img = cursor.getString(cursor.getColumnIndex("bg_img"));
                mPage.bg_color = cursor.getString(cursor.getColumnIndex("bg_color"));
                mPage.pageid = cursor.getString(cursor.getColumnIndex("pageid"));
                mPage.server_workid = cursor.getString(cursor.getColumnIndex("server_workid"));
                pages.add(mPage);
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            // The database closes at the end of every call, so each method opens it again through
            // the helper.
            database.close();
        }
        return pages;
    }

    /**
     * Uses the same row mapping as getPages but filters on server_workid, and opens the writable
     * database even though it only reads.
     */
    public List<WorkPage> getPagesByServerWorkId(String server_workid) {
        ArrayList<WorkPage> pages = new ArrayList<>();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            String sSql = "SELECT * FROM page where server_workid=?";
            Log.i("WorkPage", sSql);
            Cursor cursor = database.rawQuery(sSql, new String[]{server_workid});
            while (cursor.moveToNext()) {
                WorkPage mPage = new WorkPage(mContext);
                mPage.id = cursor.getInt(cursor.getColumnIndex("id"));
                mPage.workid = cursor.getInt(cursor.getColumnIndex("workid"));
                mPage.path = cursor.getString(cursor.getColumnIndex("path"));
                mPage.url = cursor.getString(cursor.getColumnIndex("url"));
                mPage.uploaded = cursor.getInt(cursor.getColumnIndex("uploaded"));
                mPage.pageid = cursor.getString(cursor.getColumnIndex("pageid"));
                mPage.pageNumber = cursor.getString(cursor.getColumnIndex("pageNumber"));
                mPage.bg_img = cursor.getString(cursor.getColumnIndex("bg_img"));
                mPage.bg_color = cursor.getString(cursor.getColumnIndex("bg_color"));
                mPage.server_workid = cursor.getString(cursor.getColumnIndex("server_workid"));
                pages.add(mPage);
            }
            cursor.close();
        } catch (Exception e) {

        } finally {
            database.close();
        }
        return pages;
    }

    /**
     * Inserts one page row, with the nine values bound in order to the nine placeholders and id
     * passed as null; workid arrives as a String but getPages reads that column back with getInt.
     */
    public void addPage(String workid, String path, String url, int uploaded, String pageNumber,
                        String bg_img, String bg_color, String server_workid, String pageid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.execSQL(
                    "INSERT INTO page (id,workid,path,url,uploaded,pageNumber,bg_img,bg_color,server_workid,pageid) VALUES"
                            + "(null, ?,?,?,?,?,?,?,?,?)",
                    new Object[]{workid, path, url, uploaded, pageNumber, bg_img, bg_color,
                            server_workid, pageid});
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * Replaces the background image and color on every row that carries this pageid; if no row
     * matches, the table is left as it was.
     */
    public void updatePage(String bg_img, String bg_color, String pageid) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.execSQL("UPDATE page set bg_img = ?,bg_color = ? where pageid = ?",
                    new Object[]{bg_img, bg_color, pageid});
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * Sets uploaded to state and url on the row with this id, leaving every other column
     * unchanged.
     */
    public void updateUploaded(int state, String url, int id) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.execSQL(
                    "update page set uploaded=?,url=? where id=?",
                    new Object[]{state, url, id});
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    public void deletePage(int id) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            // The id is written into the SQL text as a number, so an id that matches no row
            // deletes nothing.
            database.execSQL("delete from page where id=" + id);
        } catch (Exception e) {

        } finally {
            database.close();
        }
    }

    /**
     * Returns a cursor over every row of the work table, not the page table; on success the
     * database stays open because the cursor reads through it.
     */
    public Cursor queryTheCursor() {
        Cursor c = null;
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            c = database.rawQuery("SELECT * FROM work", null);
        } catch (Exception e) {
            // When the query fails, the database is closed here and the method returns null.
            database.close();
        }
        return c;
    }
}
