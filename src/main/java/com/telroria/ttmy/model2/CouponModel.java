/*
 * Redeems a coupon code with the server for the current session and keeps accepted coupons in a
 * local per-user store, then reads them back for index lookups. fetchCoupon sends the session
 * token and code, saves the parsed coupon through CouponDao when it is accepted, and records
 * errorMessage when it is not. loadCoupons reads the store and caches the list that getCoupon
 * indexes. setContext must be called first, since loadCoupons throws without a context and the
 * save builds its DAO from it.
 */
package com.telroria.ttmy.model2;

import android.content.Context;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.Coupon;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.dao.CouponDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class CouponModel {

	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	private final Gson gson = new Gson();
	private List<Coupon> coupons;
	private Context context;
	/**
	 * Set before a failed callback, so a caller can read getErrorMessage inside
	 * onRefreshed(false).
	 */
	private String errorMessage;

	public Coupon getCoupon(int index) {
		// Null until loadCoupons has filled the cache; after that the index must lie inside the
		// loaded list.
		return coupons == null ? null : coupons.get(index);
	}

	public VolleyImageLoader getClient() {
		return client;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void fetchCoupon(String code, final RefreshCallback callback) {
		// With no session token no request is made, and the callback fires at once with false.
		if (App.sessionToken == null || App.sessionToken.equals("")) {
			errorMessage = "未登录";
			callback.onRefreshed(false);
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("uid", App.sessionToken);
		map.put("number", code);
		client.fetchJsonWithHeaders("https://www.photoprint.example/app/order/coupon/", new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				if (json == null || "".equals(json) || "null".equals(json)) {
					errorMessage = "未知错误";
					callback.onRefreshed(false);
					return;
				}
				Coupon coupon = gson.fromJson(json, Coupon.class);
				// Status 1 marks an accepted code; any other status carries the server's reason in
				// info.
				if (coupon.getStatus() == 1) {
					// The store is opened under the uid the response reports, turned into a
					// string, and it is closed right after the save.
					CouponDao dao = new CouponDao(context, coupon.getUid() + "");
					dao.saveCoupon(coupon);
					dao.close();
					callback.onRefreshed(true);
				} else {
					errorMessage = coupon.getInfo();
					callback.onRefreshed(false);
				}

			}
		}, map);
	}

	public List<Coupon> loadCoupons() {
		if (context == null) {
			throw new RuntimeException("not set context!");
		}
		if (App.sessionToken == null || App.sessionToken.equals("")) {
			// Null rather than an empty list signals that there is no session.
			return null;
		}
		CouponDao dao = new CouponDao(context, App.sessionToken);
		this.coupons = dao.getCoupons();
		dao.close();
		return this.coupons;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

}
