/*
 * Reads and writes one user's profile row in the user_info table, the user being fixed by the uid
 * passed at construction. Lookups and partial updates all filter on that uid, while saveUser
 * writes a whole User. The face and nickname updates call hasUser first, so they change a row only
 * when it already exists. The database opened in the constructor serves every call until close is
 * called.
 */
package com.telroria.ttmy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.bean.UserInfo;

public class UserDao {

	private final SQLiteDatabase db;
	private final String uid;

	public UserDao(Context context, String uid) {
		TtmyDbHelper dbHelper = new TtmyDbHelper(context);
		db = dbHelper.getReadableDatabase();
		this.uid = uid;
	}

	private boolean hasUser() {
		String sql = "select id from user_info WHERE uid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		boolean exist = false;
		// Stops after the first row, since it only matters whether any row matches.
		while (cursor.moveToNext()) {
			exist = true;
			break;
		}
		cursor.close();
		return exist;
	}

	public User getUser() {
		User user = null;
		String sql = "SELECT nickname,account,paykey,sex,birthday,qq,area,score,login,reg_ip,reg_time,"
				+ "last_login_ip,last_login_time,status,ry_token,mobile,face "
				+ "FROM user_info WHERE uid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });

		// Fields are read in the SELECT's column order and then passed in the order UserInfo's
		// constructor takes them, which differs for sex, qq and ry_token. With several matching
		// rows the last one wins, and with none, null is returned.
		while (cursor.moveToNext()) {
			String nickname = cursor.getString(0);
			String account = cursor.getString(1);
			String paykey = cursor.getString(2);
			String sex = cursor.getString(3);
			String birthday = cursor.getString(4);
			String qq = cursor.getString(5);
			String area = cursor.getString(6);
			String score = cursor.getString(7);
			String login = cursor.getString(8);
			String reg_ip = cursor.getString(9);
			String reg_time = cursor.getString(10);
			String last_login_ip = cursor.getString(11);
			String last_login_time = cursor.getString(12);
			String status = cursor.getString(13);
			String ry_token = cursor.getString(14);
			String mobile = cursor.getString(15);
			String face = cursor.getString(16);

			UserInfo info = new UserInfo(uid, nickname, account, paykey,
					birthday, area, score, login, reg_ip, reg_time,
					last_login_ip, last_login_time, status, mobile, face, sex,
					qq, ry_token);
			user = new User(uid, info);
		}
		cursor.close();
		return user;
	}

	public void updateScore(float score) {
		ContentValues values = new ContentValues();
		// The score is kept as text, so 12.5f is stored as "12.5".
		values.put("score", score + "");
		db.update("user_info", values, "uid=?", new String[] { uid });
	}

	public void saveUser(User user) {
		if (user == null || user.getInfo() == null)
			return;

		UserInfo info = user.getInfo();

		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		values.put("nickname", info.getNickname());
		values.put("account", info.getAccount());
		values.put("paykey", info.getPaykey());
		values.put("birthday", info.getBirthday());
		values.put("area", info.getArea());
		values.put("score", info.getScore());
		values.put("login", info.getLogin());
		values.put("reg_ip", info.getReg_ip());
		values.put("reg_time", info.getReg_time());
		values.put("last_login_ip", info.getLast_login_ip());
		values.put("last_login_time", info.getLast_login_time());
		values.put("status", info.getStatus());
		values.put("mobile", info.getMobile());
		values.put("face", info.getFace());
		values.put("sex", info.getSex());
		values.put("qq", info.getQq());
		values.put("ry_token", info.getRy_token());

		// Upserts: an existing row is overwritten field by field, and otherwise a new row is
		// inserted.
		boolean exist = hasUser();
		if (exist) {
			db.update("user_info", values, "uid=?",
					new String[] { user.getUid() });
		} else {
			db.insert("user_info", null, values);
		}
	}

	public void updateFace(String face) {
		ContentValues values = new ContentValues();
		values.put("face", face);
		// No row is created here, so without a saved profile the new face is dropped.
		if (hasUser()) {
			db.update("user_info", values, "uid=?", new String[] { uid });
		}
	}

	public void close() {
		db.close();
	}

	public void updateNickname(String nickname) {
		ContentValues values = new ContentValues();
		values.put("nickname", nickname);
		if (hasUser()) {
			db.update("user_info", values, "uid=?", new String[] { uid });
		}
	}

	/**
	 * Returns -1 when no row exists for the uid, and 0 when the stored score is null, empty or the
	 * text null. Otherwise it returns the parsed value, so "12.5" gives 12.5.
	 */
	public float getScore() {
		float score = 0;
		String sql = "select score from user_info WHERE uid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uid });
		if (cursor.moveToNext()) {
			String s_score = cursor.getString(0);
			cursor.close();
			if (s_score != null && !s_score.equals("")
					&& !s_score.equals("null")) {
				score = Float.parseFloat(s_score);
			}
		} else {
			cursor.close();
			score = -1;
		}
		return score;
	}

}
