/*
 * Creates and migrates the local SQLite database, now at version 3. It holds works, their pages,
 * the moulds placed on pages, pictures waiting for upload and a list of finished works. A fresh
 * install builds everything in onCreate. Existing databases go through onUpgrade, whose cases fall
 * through so each older version applies every later step in order.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "iworks.db", null, 3);
    }

    private void createTables(SQLiteDatabase sqLiteDatabase){
        //作品表
        sqLiteDatabase.execSQL("CREATE TABLE j_work(id INTEGER PRIMARY KEY,work_id TEXT UNIQUE," +
                "page_w TEXT,page_h TEXT,edit_w TEXT)");
        //页面表
        sqLiteDatabase.execSQL("CREATE TABLE j_page(id INTEGER PRIMARY KEY,page_id TEXT UNIQUE,work_id TEXT,pageName TEXT," +
                "temp_id TEXT,page TEXT,base_img TEXT,bg_color TEXT,shading TEXT,bg_img TEXT,pic TEXT)");
        //模块表
        sqLiteDatabase.execSQL("CREATE TABLE j_mould(id INTEGER PRIMARY KEY,page_id TEXT,model_name TEXT,mould_id TEXT UNIQUE," +
                "font_direct TEXT,scale FLOAT,image TEXT,matrix TEXT,mould TEXT,type TEXT,mould_x TEXT," +
                "mould_y TEXT,mould_w TEXT,mould_h TEXT,text TEXT,text_font TEXT,text_color TEXT,text_size TEXT," +
                "text_alignment TEXT,text_ems TEXT)");
        //存放需要上传到服务器的图片
        sqLiteDatabase.execSQL("CREATE TABLE upload_picture(id INTEGER PRIMARY KEY,work_id TEXT,picture TEXT)");
    }
    private void addLineHeightColumn(SQLiteDatabase sqLiteDatabase){
        // ALTER TABLE fails on a table that already has the column, so this must run exactly once
        // per database; the create path and the upgrade fall-through each run it once.
        sqLiteDatabase.execSQL("ALTER TABLE j_mould ADD line_height TEXT");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //作品列表
        sqLiteDatabase.execSQL("CREATE TABLE over_works(id INTEGER PRIMARY KEY,work_id TEXT UNIQUE)");
        createTables(sqLiteDatabase);
        addLineHeightColumn(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A same-version or downgrade call changes nothing.
        if (newVersion<=oldVersion){
            return;
        }
        // There are no break statements: from version 1 both steps run, and from version 2 only
        // the line_height column is added.
        switch (oldVersion){
            case 1:
                createTables(sqLiteDatabase);
            case 2:
                addLineHeightColumn(sqLiteDatabase);
        }

    }
}
