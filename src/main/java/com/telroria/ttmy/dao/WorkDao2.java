/*
 * Extends WorkDao with two lazily created singletons built on the application context. Each keeps
 * its own database handle taken from WorkDao.getDatabase. Callers can bind a work id with
 * setWorkId and then call getWork(), delete a work's rows across j_work, j_page and j_mould, or
 * test whether a work exists. release closes the handle and clears the singleton references, so
 * the next getInstance or getSharedInstance builds a fresh object. hasWork on the shared instance
 * calls release itself after every query.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.image.Logger;

import java.util.List;

public class WorkDao2 extends WorkDao{

    private static WorkDao2 instance;
    private static WorkDao2 sharedInstance;

    private SQLiteDatabase database;
    private String workId;

    private WorkDao2(Context context) {
        super(context);
        database = getDatabase();
    }

    /**
     * Uses double-checked creation under the class lock. The application context is stored, so the
     * singleton does not keep an activity alive.
     */
    public static WorkDao2 getInstance(Context context){
        if (instance==null){
            synchronized (WorkDao2.class){
                if (instance==null){
                    instance=new WorkDao2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static WorkDao2 getSharedInstance(Context context){
        if (sharedInstance==null){
            synchronized (WorkDao2.class){
                if (sharedInstance==null){
                    sharedInstance=new WorkDao2(context.getApplicationContext());
                }
            }
        }
        return sharedInstance;
    }

    private void closeDatabase(){
        if (database!=null&&database.isOpen()){
            database.close();
        }
    }

    @Override
    public final SQLiteDatabase getDatabase() {
        return super.getDatabase();
    }

    public SQLiteDatabase getDatabase2() {
        return database;
    }

    public void saveWork2(JWork work){
        saveWork(work);
    }

    public void release(){
        closeDatabase();
        // instance is cleared only when it is this object, but sharedInstance is always cleared.
        // Releasing the plain instance therefore also drops the shared reference without closing
        // the shared object's database.
        if (this == instance) instance=null;
        sharedInstance=null;
    }

    public WorkDao2 setWorkId(String workId) {
        this.workId = workId;
        Logger.debug("WorkDao","work_id:"+workId);
        return this;
    }

    public JWork getWork(){
        return getWork(workId);
    }

    /**
     * 删除指定的作品记录
     * @param workId 作品ID
     */
    public void deleteWork(String workId){
        // Pages are read before the j_page rows are deleted because they are needed afterwards to
        // build the mould keys. A mould's page_id is the work id, "_" and the page id; for
        // example, work W1 with page 3 gives W1_3.
        List<JPage> pStores = getPages(workId);
        database.delete("j_work","work_id=?",new String[]{workId});
        database.delete("j_page","work_id=?",new String[]{workId});
        for (JPage page : pStores) {
            database.delete("j_mould","page_id=?",new String[]{workId + "_" + page.getPage_id()});
        }
    }

    /**
     * 判断数据库中是否有指定的作品记录
     * @param workId 作品ID
     * @return 是否存在数据库中
     */
    public boolean hasWork(String workId) {
        boolean flag;
        // The lookup appends "_MY" to the given id, so hasWork("W1") finds the row whose work_id
        // is W1_MY.
        Cursor query = database.rawQuery("SELECT id FROM j_work WHERE work_id=?", new String[]{workId + "_MY"});
        if (query.moveToNext()) {
            flag = true;
            query.close();
            // On the shared instance every check closes the database and drops the singleton, so
            // callers must call getSharedInstance again before the next use.
            if (this == sharedInstance) release();
        }else{
            query.close();
            flag = false;
            if (this == sharedInstance) release();
        }
        return flag;
    }
}
