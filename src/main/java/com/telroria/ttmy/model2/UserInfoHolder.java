package com.telroria.ttmy.model2;

import android.content.Context;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.User;
import com.telroria.ttmy.dao.CouponDao;
import com.telroria.ttmy.dao.UserDao;

/**
 * The logged-in user's profile as stored on this device (user_info and coupon.db). Logged out, or
 * before the user is stored, it holds no face, no nickname, the login prompt as the mobile and
 * zero counts.
 */
public class UserInfoHolder {

	private final Context context;
	private String face;
	private String nickname;
	private String mobile;
	private int balance;
	private int couponCount;

	public UserInfoHolder(Context context) {
		this.context = context;
	}

	public void load() {
		face = null;
		nickname = null;
		mobile = context.getString(R.string.login_now);
		balance = 0;
		couponCount = 0;
		if (App.sessionToken == null || App.sessionToken.isEmpty()) {
			return;
		}
		UserDao userDao = new UserDao(context, App.sessionToken);
		User user = userDao.getUser();
		if (user != null) {
			face = user.getInfo().getFace();
			nickname = user.getInfo().getNickname();
			mobile = user.getInfo().getMobile();
			balance = (int) userDao.getScore();
		}
		userDao.close();
		CouponDao couponDao = new CouponDao(context, App.sessionToken);
		couponCount = couponDao.countValid();
		couponDao.close();
	}

	public String getFace() {
		return face;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public int getBalance() {
		return balance;
	}

	public int getCouponCount() {
		return couponCount;
	}
}
