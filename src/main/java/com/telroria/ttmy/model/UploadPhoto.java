/*
 * Keeps a table of photos to upload, one row per local file with the mould, page and server work
 * ids it belongs to, and doubles as the row holder. A row counts as pending while localPicPath is
 * non-empty and remotePicPath is empty: add inserts rows with an empty remote path,
 * updateRemotePicPath fills it, and isUploadOver reports true once a work has no pending rows. All
 * calls share the one database handle opened in the constructor, until closeDataBase closes it.
 */
package com.telroria.ttmy.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/*
 * 上传照片数据库
 */
public class UploadPhoto {
    public int id;
    public String mouldid;
    public String workid;
    public String pageid;
    public String localPicPath;
    public String remotePicPath;

    private String _table = "uploadphoto";
    private DBHelper2 helper;
    private SQLiteDatabase db;
    private Context mContext;

    public UploadPhoto(Context context) {
        helper = new DBHelper2(context);
        mContext = context;
        db = helper.getReadableDatabase();
    }

    /**
     * Used for result rows, so they share the owner's helper and handle; closeDataBase on any of
     * them closes the handle they all use.
     */
    private UploadPhoto(UploadPhoto owner) {
        helper = owner.helper;
        mContext = owner.mContext;
        db = owner.db;
    }

    /*
     * 获取服务器作品ID
     */
    public List<String> getAllServerworkid() {
        List<String> serverworkids = new ArrayList<String>();
        try {
            // distinct returns each work id once, however many photos it has.
            Cursor c = db.rawQuery("SELECT distinct workid FROM " + this._table, null);
            while (c.moveToNext()) {
                String workid = c.getString(c.getColumnIndex("workid"));
                serverworkids.add(workid);
            }
            c.close();
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
        return serverworkids;
    }

    /*
     * 查询是否上传完成
     */
    public boolean isUploadOver(String workid) {
        // Stays false when the query throws, so a database error reads as not finished; rows with
        // a NULL local path never count as pending.
        boolean isUpload = false;
        try {
            Cursor c = db.rawQuery("SELECT count(*) as num from " + this._table
                    + " where localPicPath !='' and remotePicPath == '' and workid = ?", new String[] { workid });
            while (c.moveToNext()) {
                int num = c.getInt(c.getColumnIndex("num"));
                if (num == 0) {
                    isUpload = true;
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
        return isUpload;
    }

    /*
     * 获取图片列表
     */
    public List<UploadPhoto> getUploadListByWorkid(String workid) {
        List<UploadPhoto> mUploadPhotos = new ArrayList<UploadPhoto>();
        try {
            Cursor c = db.rawQuery("SELECT * FROM " + this._table + " where localPicPath !='' and remotePicPath == '' and workid=?", new String[] { workid });
            while (c.moveToNext()) {
                // Each row shares this object's helper and handle.
                UploadPhoto mUploadPhoto = new UploadPhoto(this);
                mUploadPhoto.id = c.getInt(c.getColumnIndex("id"));
                mUploadPhoto.mouldid = c.getString(c.getColumnIndex("mouldid"));
                mUploadPhoto.workid = c.getString(c.getColumnIndex("workid"));
                mUploadPhoto.pageid = c.getString(c.getColumnIndex("pageid"));
                mUploadPhoto.localPicPath = c.getString(c.getColumnIndex("localPicPath"));
                mUploadPhoto.remotePicPath = c.getString(c.getColumnIndex("remotePicPath"));
                mUploadPhotos.add(mUploadPhoto);
            }
            c.close();
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
        return mUploadPhotos;
    }

    /**
     * remotePicPath starts as the empty string rather than NULL, because the pending test compares
     * against the empty string.
     */
    public void add(String mouldid, String workid, String pageid, String localPicPath) {
        try {
            db.execSQL(
                    "INSERT INTO " + this._table + " (id,mouldid,workid,pageid,localPicPath,remotePicPath)VALUES(null, ?,?,?,?,?)",
                    new Object[] { mouldid, workid, pageid, localPicPath, "" });
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
    }

    public void updateRemotePicPath(String remotePicPath, int id) {
        try {
            // id is an int, so concatenating it puts only digits into the SQL text.
            db.execSQL("update " + this._table + " set remotePicPath=? where id=" + id, new Object[] { remotePicPath });
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
    }

    public void closeDataBase() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Removes every photo row of that work, whether pending or done.
     */
    public void delete(String server_workid) {
        try {
            db.execSQL("delete from " + this._table + " where workid=?", new Object[] { server_workid });
        } catch (Exception e) {
            Log.e("UploadPhoto.class", e.getMessage());
        }
    }

}
