/*
 * Keeps one person profile in the PersonInfo table of the database that DBHelper2 opens. addPerson
 * first clears the table through deletePerson and then inserts a single row, so the table normally
 * holds at most one profile. updatePerson changes one column once exist has found a row, and
 * getPersonInfo and count read the data back. Most methods open their own handle and close it
 * before returning; exist uses the caller's handle, and queryTheCursor leaves its handle open when
 * it succeeds.
 */
package com.telroria.ttmy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telroria.ttmy.model.PersonInfo;
import com.telroria.ttmy.util.DBHelper2;

public class PersonInfoDao {
	private DBHelper2 helper;
	public PersonInfoDao(Context context) {
		helper = new DBHelper2(context);
	}
	/**
	 * 根据状态返回记录数量
	 * 
	 * @return 状态为iStauts的记录总数
	 */
	public int count(int iStauts) {
		// The status is written into the SQL text as an int literal; count(*) always yields one
		// row, so the loop below runs once and gives 0 when nothing matches.
		String sSql = "SELECT count(*) as count FROM personInfo where status="
				+ iStauts;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(sSql, null);
		int count = 0;
		while (c.moveToNext()) {
			count = c.getInt(c.getColumnIndex("count"));
		}
		c.close();
		db.close();
		return count;
	}
	
		
	/**
	 * 获取个人信息
	 * 
	 * @return personInfo
	 */
	public PersonInfo getPersonInfo(String uid) {
		PersonInfo personInfo = null;
		SQLiteDatabase db=helper.getWritableDatabase();
		// There is no WHERE clause, so the result does not depend on uid: each row overwrites the
		// same object and the last row wins, and an empty table returns a non-null PersonInfo with
		// its fields unset.
		String sql = "SELECT * FROM PersonInfo";
		Cursor c = db.rawQuery(sql, null);
		personInfo = new PersonInfo();
		while (c.moveToNext()) {
			personInfo.uid = c.getString(c.getColumnIndex("uid"));
			personInfo.uname = c.getString(c.getColumnIndex("uname"));
			personInfo.mobile = c.getString(c.getColumnIndex("mobile"));
			personInfo.headerPic = c.getString(c.getColumnIndex("headerPic"));
			personInfo.city = c.getString(c.getColumnIndex("city"));
			personInfo.birthday = c.getString(c.getColumnIndex("birthday"));
			personInfo.nick = c.getString(c.getColumnIndex("nick"));
		}
		c.close();
		db.close();
		return personInfo;
	}
	

	/**
	 * 保存个人信息时使用，先删除之前数据，再进行添加
	 */
	public void addPerson(String _uid, String _uname, String _mobile,
			String _headerPic,String _city,String _birthday,String _nick) {
		// deletePerson opens and closes its own handle before this one is opened. If the insert
		// then fails, the error is only printed and the table stays empty.
		deletePerson();
		SQLiteDatabase db=helper.getWritableDatabase();
		try{
		db.execSQL(
				"INSERT INTO PersonInfo (id,uid,uname,mobile,headerPic,city,birthday,nick) VALUES(null,?, ?,?, ?,?,?,?)",
				new Object[] { _uid, _uname, _mobile, _headerPic,_city,_birthday,_nick });
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
		db.close();
		}

	}

	/**
	 * 更新个人信息中的指定字段
	 * 
	 * @param value
	 *            值
	 * @param field
	 *            字段
	 */
	public void updatePerson(String value, String field) {
		SQLiteDatabase db=helper.getWritableDatabase();
		try {
			// On an empty table nothing is updated and no error is raised. field goes into the SQL
			// text as a column name, so it must name a PersonInfo column, and the update has no
			// WHERE, so it sets that column on every row.
			if (exist(db)) {
				db.execSQL("update PersonInfo set " + field + "=?",
						new Object[] { value });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}

	}

	/**
	 * Returns true when PersonInfo has at least one row and treats a failed query as false; the
	 * given handle is not closed here.
	 */
	public boolean exist(SQLiteDatabase db) {
		int count = 0;
		try {
			Cursor c = db.rawQuery("SELECT count(*) as count FROM PersonInfo",
					null);
			while (c.moveToNext()) {
				count = c.getInt(c.getColumnIndex("count"));
			}
			c.close();
		} catch (Exception ex) {
			Log.i("PersonInfo.exist", "result error:" + ex.toString());
		}
		return count > 0;
	}

	/**
	 * 删除表中全部个人信息，添加前调用
	 */
	public void deletePerson() {
		SQLiteDatabase db=helper.getWritableDatabase();
		try {
			db.execSQL("delete from PersonInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
		}
	}

	/**
	 * On success the caller owns the cursor and must close it; on failure the handle is closed and
	 * null is returned.
	 */
	public Cursor queryTheCursor() {
		Cursor cursor = null;
		SQLiteDatabase db=helper.getWritableDatabase();
		try {
			cursor = db.rawQuery("SELECT * FROM PersonInfo", null);
		} catch (Exception e) {
			db.close();
			return null;
		}

		return cursor;
	}

}
