/*
 * Keeps shipping addresses in the local SQLite table receivingAddres and maps its rows to
 * ReceivingAddres objects. Each instance holds one address in its public fields and also serves as
 * the accessor. Most methods open a database from the instance's own DBHelper2 and close it in a
 * finally block before returning. Read methods build new instances with the same context, so any
 * returned row can run queries itself. Most methods swallow exceptions and fall back to 0, an
 * empty list or a blank address, while getDefaultAddr(), addAddr and updataAddr let failures
 * propagate.
 */
package com.telroria.ttmy.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.util.DBHelper2;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址
 */
public class ReceivingAddres {	
	/**
	 * Row fields start as empty strings, so an address with no matching row reads as blank rather
	 * than null. Values copied from a cursor can still be null where the column is NULL.
	 */
	public String _addrid="";
	public String _receiver="";
	public String _mobile="";
	public String _province="";
	public String _city="";
	public String _district="";
	public String _addr="";
	public String _state="";
	public String _id="";
	private Context mContext;
	private DBHelper2 helper;
	/**
	 * Each instance builds its own helper, and the row objects made by the query methods repeat
	 * this with the same context.
	 */
	public ReceivingAddres(Context context){
		helper=new DBHelper2(context);
		mContext=context;
	}
	/**
     * 获取收货地址的数量
     * 
     * @return 数量
     */
    public int count(int iState) {
    	int count=0;
    	String sqlString="SELECT count(*) as count FROM receivingAddres";
    	// The status filter is added only for a negative iState; zero or any positive value counts
    	// every row in the table.
    	if(iState<0)
    		sqlString+=" where status="+iState;
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery(sqlString, null);
            // A count(*) query yields one row, so this loop runs once. If the query fails, the
            // exception is dropped and 0 is returned.
            while (c.moveToNext()) { 
            	count= c.getInt(c.getColumnIndex("count"));
            }
            c.close(); 
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return count;
    }
	/**
	 * Unlike count(), the status filter is always applied here, with the integer concatenated into
	 * the SQL. On any failure, the rows read so far are returned.
	 */
	public List<ReceivingAddres> getAddrs(int iStauts) {
		List<ReceivingAddres> records=new ArrayList<ReceivingAddres>();
		SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM receivingAddres where status="+iStauts,null);
            while (c.moveToNext()) {
            	ReceivingAddres re=new ReceivingAddres(mContext);
            	re._id=c.getString(c.getColumnIndex("id"));
            	re._addrid=c.getString(c.getColumnIndex("addrid"));
            	re._receiver=c.getString(c.getColumnIndex("receiver"));
    			re._mobile=c.getString(c.getColumnIndex("mobile"));
    			re._province=c.getString(c.getColumnIndex("province"));
    			re._city=c.getString(c.getColumnIndex("city"));
    			re._district=c.getString(c.getColumnIndex("district"));
    			re._addr=c.getString(c.getColumnIndex("addr"));
    			re._state=c.getString(c.getColumnIndex("state"));
    			records.add(re);
    		}
            c.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return records;
	}
	/**
	 * Uses the same row mapping as getAddrs but with no filter, so rows come back in the order
	 * SQLite returns them.
	 */
	public List<ReceivingAddres> getAllAddrs() {
		List<ReceivingAddres> records=new ArrayList<ReceivingAddres>();
		SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM receivingAddres",null);
            while (c.moveToNext()) {
            	ReceivingAddres re=new ReceivingAddres(mContext);
            	re._id=c.getString(c.getColumnIndex("id"));
            	re._addrid=c.getString(c.getColumnIndex("addrid"));
            	re._receiver=c.getString(c.getColumnIndex("receiver"));
    			re._mobile=c.getString(c.getColumnIndex("mobile"));
    			re._province=c.getString(c.getColumnIndex("province"));
    			re._city=c.getString(c.getColumnIndex("city"));
    			re._district=c.getString(c.getColumnIndex("district"));
    			re._addr=c.getString(c.getColumnIndex("addr"));
    			re._state=c.getString(c.getColumnIndex("state"));
    			records.add(re);
    		}
    		c.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return records;
	}
	public ReceivingAddres getDefaultAddr() {
		SQLiteDatabase db = helper.getWritableDatabase();
		ReceivingAddres re=new ReceivingAddres(mContext);
        try {
            // LIMIT 0,1 skips no rows and takes one, so the result is the first row in table
            // order. With an empty table, the blank instance made above is returned. There is no
            // catch here, so a query error propagates after the finally closes the database.
            Cursor c = db.rawQuery("SELECT * FROM receivingAddres limit 0,1",null);
            while (c.moveToNext()) {
            	re._id=c.getString(c.getColumnIndex("id"));
            	re._addrid=c.getString(c.getColumnIndex("addrid"));
            	re._receiver=c.getString(c.getColumnIndex("receiver"));
    			re._mobile=c.getString(c.getColumnIndex("mobile"));
    			re._province=c.getString(c.getColumnIndex("province"));
    			re._city=c.getString(c.getColumnIndex("city"));
    			re._district=c.getString(c.getColumnIndex("district"));
    			re._addr=c.getString(c.getColumnIndex("addr"));
    			re._state=c.getString(c.getColumnIndex("state"));
    		}
    		c.close();
    		return re;
        } finally {
            db.close();
        }
	}
	public ReceivingAddres getAddr(String Addrid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ReceivingAddres re=new ReceivingAddres(mContext);
        try {
            Cursor c = db.rawQuery("SELECT * FROM receivingAddres where addrid=?",new String[]{Addrid});
            // If no row has this addrid, the blank instance is returned. If several rows match,
            // the loop overwrites the fields, so the last row wins.
            while (c.moveToNext()) {
            	re._id=c.getString(c.getColumnIndex("id"));
            	re._addrid=c.getString(c.getColumnIndex("addrid"));
            	re._receiver=c.getString(c.getColumnIndex("receiver"));
    			re._mobile=c.getString(c.getColumnIndex("mobile"));
    			re._province=c.getString(c.getColumnIndex("province"));
    			re._city=c.getString(c.getColumnIndex("city"));
    			re._district=c.getString(c.getColumnIndex("district"));
    			re._addr=c.getString(c.getColumnIndex("addr"));
    			re._state=c.getString(c.getColumnIndex("state"));
    		}
    		c.close();
    		return re;
        } catch (Exception e) {
        } finally {
            db.close();
        }
		// Reached only when the query threw, and returns the still-blank or partly filled
		// instance.
		return re;
	}
	/**
     * 添加收货地址，已存在时更新
     */
	public void addAddr(String addrid,String receiver, String mobile,
			String province, String city, String district, String addr,String state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor=null;
        try {
            // Looking up addrid first makes this method an upsert keyed on addrid.
            cursor=db.rawQuery("SELECT * FROM receivingAddres WHERE addrid=?", new String[]{addrid});
            if (!cursor.moveToFirst()){
            	// A new row always stores state 0; the state argument is used only on the update
            	// branch.
            	db.execSQL("INSERT INTO receivingAddres (addrid,receiver,mobile,province,city,district,addr,state) VALUES(?, ?,?, ?,?,?,?,?)", new Object[]{addrid,
    					receiver,mobile,province,city,district,addr,0});
            }
            else{
            	ContentValues values = new ContentValues();
            	values.put("addrid", addrid);
                values.put("receiver", receiver);
                values.put("mobile", mobile);
                values.put("province", province);
                values.put("city", city);
                values.put("district", district);
                values.put("addr", addr);
                values.put("state", state);   
                // Rewrites every row with this addrid, setting addrid to the same value it already
                // has.
                db.update("receivingAddres", values, "addrid=?", new String[]{addrid});
            }               
        } finally {
        	cursor.close();
            db.close();
        }
    }
	/**
	 * Unlike addAddr, this matches rows by the id column, so addrid can be changed here. If no row
	 * has that id, nothing changes and no error is raised.
	 */
	public void updataAddr(String addrid,String receiver, String mobile,
			String province, String city, String district, String addr,
			String state,String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
        try {
        	ContentValues v = new ContentValues();
        	v.put("addrid", addrid);
            v.put("receiver", receiver);
            v.put("mobile", mobile);
            v.put("province", province);
            v.put("city", city);
            v.put("district", district);
            v.put("addr", addr);
            v.put("state", state);
            db.update("receivingAddres", v, "id=?", new String[]{id});
        } finally {
            db.close();
        }
    }
	
	public void updateAddr(String addrid,String receiver, String mobile,
			String province, String city, String district, String addr) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// addrid is both the new value and the WHERE key, so it cannot change through this
			// method, and state is left untouched. The bound values follow the SQL's column order,
			// with district before province.
			String sql="update receivingAddres set addrid=?,receiver=?,mobile=?,district=?,province=?,city=?,addr=? where addrid=?";
            db.execSQL(sql, new Object[]{addrid,receiver,mobile,district,province,city,addr,addrid});
        } catch (Exception e){
        } finally {
            db.close();
        }
    }
	
	/**
	 * Works like updateAddr but leaves province, city, district and state as stored.
	 */
	public void updateAddrNoCity(String addrid,String receiver, String mobile, String addr) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			String sql="update receivingAddres set addrid=?,receiver=?,mobile=?,addr=? where addrid=?";
            db.execSQL(sql, new Object[]{addrid,receiver,mobile,addr,addrid});
        } catch (Exception e){
        } finally {
            db.close();
        }
    }
	public void updateUploaded(String state,int id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
            // The id is an int concatenated into the SQL, while state is bound as a parameter.
            db.execSQL("update receivingAddres set state=? where id="+id, new Object[]{state});
        } catch (Exception e){
        } finally {
            db.close();
        }
    }
	/**
     * 删除
     * 
     * @param id
     */
    public void deleteAddr(String id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The argument is matched against the addrid column, not the id column.
            db.execSQL("delete from receivingAddres where addrid=?", new Object[]{id});
        } catch (Exception e){
        } finally {
            db.close();
        }
    }
    public void empty() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL("DELETE FROM receivingAddres");
            // VACUUM rebuilds the database file to reclaim the space freed by the mass delete. It
            // runs only if the DELETE succeeded, since an exception jumps to the finally.
            db.execSQL("VACUUM");
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }
    /**
     * 查询
     */
    public Cursor queryTheCursor() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            Cursor c = db.rawQuery("SELECT * FROM receivingAddres", null);
            // Returns an open cursor without closing the database, so the caller owns the cursor
            // and must close it. On failure, the database is closed and null is returned.
            return c;
        } catch (Exception e) {
            db.close();
        }
        return null;
    }
    /**
     * Loads every row through getAllAddrs and picks one by position. An empty table gives a blank
     * instance; otherwise index must be between 0 and size-1, or get() throws
     * IndexOutOfBoundsException.
     */
    public ReceivingAddres getDefaultAddr(int index) {
    	List<ReceivingAddres> records=getAllAddrs();
    	if(records.size()==0)
    		return new ReceivingAddres(mContext);
    	return records.get(index);
    }
}
