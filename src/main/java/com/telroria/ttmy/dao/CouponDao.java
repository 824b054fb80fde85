/*
 * Reads and writes coupons in the user_coupon table of coupon.db. The constructor opens the
 * database and the one handle is kept until close(). The data methods are synchronized on the
 * instance, so calls from several threads do not interleave. Lists and counts are limited to the
 * constructor's uid, while the code lookup and both deletes work across all users.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponDao{
	private final SQLiteDatabase database;
	private final String uid;
	public CouponDao(Context context,String uid) {
		CouponDbHelper helper = new CouponDbHelper(context);
		this.database = helper.getReadableDatabase();
		this.uid = uid;
	}
	private synchronized boolean hasCoupon(String coupon_code){
		boolean result = false;
		Cursor cursor = this.database.rawQuery("SELECT id FROM user_coupon WHERE coupon_code=?", new String[]{coupon_code});
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	/**
	 * Returns the number of rows removed, which is 0 when no code matched.
	 */
	public synchronized int deleteByCode(String coupon_code){
		return this.database.delete("user_coupon", "coupon_code=?", new String[]{coupon_code});
	}
	public synchronized void deleteAll(){
		this.database.delete("user_coupon", null, null);
	}
	public synchronized void saveCoupon(Coupon coupon){
		// The duplicate check matches coupon_code for any uid, so a code already stored for
		// another user is not saved again. The stored uid comes from the coupon, not from this
		// DAO.
		if (this.hasCoupon(coupon.getNumber())) {
			return;
		}
		ContentValues values=new ContentValues();
		values.put("uid", coupon.getUid());
		values.put("coupon_id", coupon.getCoupon_id());
		values.put("coupon_code", coupon.getNumber());
		values.put("money", coupon.getMoney());
		values.put("deadline", coupon.getEnd_time());
		values.put("valid", coupon.getValid_img());
		values.put("overdue",coupon.getLoser_img());
		this.database.insert("user_coupon", null, values);
	}
	
	public synchronized List<Coupon> getCoupons(){
		List<Coupon> coupons=new ArrayList<Coupon>();
		//截止时间最晚的在最上面
		Cursor cursor = this.database.rawQuery("SELECT id,uid,coupon_id,coupon_code,money,deadline,valid,overdue FROM user_coupon WHERE uid=? order by deadline DESC", new String[]{this.uid});
		if (null != cursor) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				int uid = cursor.getInt(1);
				int coupon_id = cursor.getInt(2);
				String coupon_code = cursor.getString(3);
				float money = cursor.getFloat(4);
				long deadline = cursor.getLong(5);
				String valid=cursor.getString(6);
				String overdue=cursor.getString(7);
				// The constructor receives uid before id, which differs from the column order of
				// the query.
				Coupon coupon = new Coupon(uid,id, coupon_id, coupon_code, money, deadline,valid,overdue);
				coupons.add(coupon);
			}
			cursor.close();
		}
		return coupons;
	}
	public synchronized int countValid(){
		int count = 0;
		Cursor cursor = this.database.rawQuery("SELECT deadline FROM user_coupon WHERE uid=? order by id DESC", new String[]{this.uid});
		if (null != cursor) {
			while (cursor.moveToNext()) {
				long deadline = cursor.getLong(0);
				// deadline is compared with the current time in whole seconds, so it must be
				// stored as epoch seconds. A deadline equal to the current second is not counted.
				if (deadline > System.currentTimeMillis()/1000l) {
					count++;
				}
			}
			cursor.close();
		}
		return count;
	}
	public void close(){
		this.database.close();
	}
}
