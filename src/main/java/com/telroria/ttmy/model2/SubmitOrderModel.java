/*
 * Holds one order's state between the order screen and the commit request. The constructor reads
 * the count and runs loadOrderInfo for goods, prices and the stored score. loadAddress must run
 * before submitOrder, which refuses while no address is loaded, and a successful submit fills the
 * order number, id and pay price. Amounts are recomputed from the fields on each getter call.
 */
package com.telroria.ttmy.model2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.telroria.ttmy.App;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.dao.AddressDao;
import com.telroria.ttmy.dao.CouponDao;
import com.telroria.ttmy.dao.UserDao;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order being submitted. The goods come from the screen's intent (the chosen technique: its
 * name, price, ship fee, coupon flag and id, the work's name) and from what the product screens
 * left in Config (icon, standard, page count, product id, the work's server id); the chosen
 * address is Config "address" (an index into AddressDao); the MeiYinBi balance is the user's
 * score. Count is 1..100; the MeiYinBi used is at most the balance and half the unit price; the
 * payable amount is price x count + ship fee - MeiYinBi - coupon, never below 0.
 */
public class SubmitOrderModel implements OrderContract {

	private static final String COMMIT_URL = "http://www.photoprint.example/app/order/commit";
	private static final int MAX_COUNT = 100;

	private final Context context;
	private final Config config = Config.getInstance();
	private final VolleyImageLoader requestHelper = new VolleyImageLoader(App.requestQueue, App.imageCache);

	private String orderIcon, standard, pageCount, productId, workId, workName, mouldName;
	private String coverTitle, technologyId;
	private boolean coupon;
	private float price, shipFee, balance, couponAmount;
	private int count, discount;
	private String couponNumber;
	private AddressDao address;
	private String orderInfo, orderId, payPrice;

	public SubmitOrderModel(Context context) {
		this.context = context;
		Intent intent = ((Activity) context).getIntent();
		// An extra of 0 or below becomes 1, so the subtotal is never for zero copies; the extra is
		// not capped at MAX_COUNT here.
		count = Math.max(1, intent.getIntExtra("count", 1));
		loadOrderInfo();
	}

	@Override
	public void loadOrderInfo() {
		Intent intent = ((Activity) context).getIntent();
		orderIcon = config.getValue("ORDER_ICON");
		standard = config.getValue("ORDER_STANDARD");
		pageCount = config.getValue("ORDER_COUNT");
		productId = config.getValue("superGoodsId");
		workId = config.getValue("server_workid");
		mouldName = config.getValue("mould_name");
		workName = intent.getStringExtra("WEB_VIEW_TITLE");
		coverTitle = intent.getStringExtra("COVER_TITLE");
		technologyId = intent.getStringExtra("technology_id");
		coupon = intent.getBooleanExtra("IS_COUPON", false);
		price = parse(intent.getStringExtra("ORDER_PRICE"));
		shipFee = parse(intent.getStringExtra("ORDER_SHIP_FEE"));
		UserDao userDao = new UserDao(context, App.sessionToken);
		// A negative stored score is read as 0 MeiYinBi.
		balance = Math.max(0, userDao.getScore());
		userDao.close();
		// Keeps a discount chosen earlier within the new limit when loadOrderInfo runs again, e.g.
		// 15 becomes 12 if the limit drops to 12.
		discount = Math.min(discount, maxDiscount());
	}

	private static float parse(String value) {
		try {
			// A missing or non-numeric extra gives 0 rather than an exception, so a broken intent
			// shows a zero price.
			return value == null ? 0 : Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(float value) {
		// Locale.US keeps a dot as the decimal separator on every device, e.g. 12.5 gives "12.50",
		// the same form that is posted to the server.
		return String.format(Locale.US, "%.2f", value);
	}

	private int maxDiscount() {
		// Whole MeiYinBi only: balance 30 and price 25 give min(30, 12.5) = 12.5, truncated to 12;
		// the limit is half of one unit's price, whatever the count.
		return (int) Math.min(balance, price / 2);
	}

	@Override
	public String getOrderIcon() {
		return orderIcon;
	}

	@Override
	public String getMouldName() {
		return mouldName;
	}

	@Override
	public String getStandard() {
		return standard;
	}

	@Override
	public String getPageCount() {
		return pageCount;
	}

	@Override
	public String getOrderPrice() {
		return money(price);
	}

	@Override
	public String getShipFee() {
		return money(shipFee);
	}

	@Override
	public String getSubtotal() {
		// Goods only: ship fee, MeiYinBi and coupon are applied in getPayableAmount.
		return money(price * count);
	}

	@Override
	public float getPayableAmount() {
		float payable = price * count + shipFee - discount - couponAmount;
		// Example: price 25, count 2, ship fee 8, discount 12, coupon 10 gives 50 + 8 - 12 - 10 =
		// 36; a coupon larger than the rest gives 0, and the result is rounded to cents.
		return Math.round(Math.max(0, payable) * 100) / 100f;
	}

	@Override
	public String getMaxDiscount() {
		return String.valueOf(maxDiscount());
	}

	@Override
	public String getCoverTitle() {
		return coverTitle;
	}

	@Override
	public String getCount() {
		return String.valueOf(count);
	}

	@Override
	public String increaseCount() {
		count = Math.min(MAX_COUNT, count + 1);
		return getCount();
	}

	@Override
	public String decreaseCount() {
		count = Math.max(1, count - 1);
		return getCount();
	}

	@Override
	public String getDiscount() {
		return String.valueOf(discount);
	}

	@Override
	public String increaseDiscount() {
		// Steps by one MeiYinBi and stops at maxDiscount; with a limit of 0 it stays 0.
		discount = Math.min(maxDiscount(), discount + 1);
		return getDiscount();
	}

	@Override
	public String decreaseDiscount() {
		discount = Math.max(0, discount - 1);
		return getDiscount();
	}

	@Override
	public float setCouponAmount(float amount) {
		// A negative amount is stored as 0; the caller gets back the value actually used.
		couponAmount = Math.max(0, amount);
		return couponAmount;
	}

	@Override
	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	@Override
	public int getCouponCount() {
		CouponDao dao = new CouponDao(context, App.sessionToken);
		int valid = dao.countValid();
		dao.close();
		return valid;
	}

	@Override
	public boolean isCoupon() {
		return coupon;
	}

	/**
	 * The address at the remembered index, or the first one when the index is past the list's end.
	 */
	@Override
	public void loadAddress() {
		List<AddressDao> all = new AddressDao(context).getAll();
		int index = 0;
		String saved = config.getValue("address");
		if (saved != null && !saved.equals("")) {
			index = Integer.parseInt(saved);
		}
		// No addresses leaves address null, so the getters below give empty text and submitOrder
		// refuses; an index past the end falls back to the first address.
		address = all.isEmpty() ? null : all.get(index < all.size() ? index : 0);
	}

	@Override
	public String getReceiverName() {
		return address == null ? "" : address.receiver;
	}

	@Override
	public String getPhone() {
		return address == null ? "" : address.mobile;
	}

	@Override
	public String getAddress() {
		return address == null ? "" : address.province + address.city + address.district + address.addr;
	}

	@Override
	public VolleyImageLoader getRequestHelper() {
		return requestHelper;
	}

	/**
	 * Sends the order; on success keeps the order number, id and price the server answers, takes
	 * the MeiYinBi used off the balance and calls back. A refusal is shown with the server's reason.
	 */
	@Override
	public void submitOrder(final RefreshCallback callback, String remarks) {
		// Stops before any request, so no order is posted without an address.
		if (address == null) {
			Toast.makeText(context, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<>();
		// Every value is sent as a string; missing ids, coupon number and remarks go as empty
		// strings, and price and ship fee use money's two-decimal form.
		params.put("uid", App.sessionToken);
		params.put("goodid", productId == null ? "" : productId);
		params.put("works_id", workId == null ? "" : workId);
		params.put("technology_id", technologyId == null ? "" : technologyId);
		params.put("addressid", address.addrId);
		params.put("price", money(price));
		params.put("shipfee", money(shipFee));
		params.put("num", String.valueOf(count));
		params.put("score", String.valueOf(discount));
		params.put("number", couponNumber == null ? "" : couponNumber);
		params.put("info", remarks == null ? "" : remarks);
		requestHelper.fetchJsonWithHeaders(COMMIT_URL, new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				String reason = "网络异常！";
				if (isNew && json != null) {
					try {
						JSONObject answer = new JSONObject(json);
						// Only status "1" counts; a missing status, info, orderid or price throws
						// JSONException and is shown as a failed submit.
						if ("1".equals(answer.getString("status"))) {
							orderInfo = answer.getString("info");
							orderId = answer.getString("orderid");
							payPrice = answer.getString("price");
							UserDao userDao = new UserDao(context, App.sessionToken);
							// Writes the reduced score to the store; the balance field itself
							// keeps its old value until loadOrderInfo reads it again.
							userDao.updateScore(balance - discount);
							userDao.close();
							callback.onRefreshed(true);
							return;
						}
						reason = answer.optString("info", "订单提交失败");
					} catch (JSONException e) {
						reason = "订单提交失败";
					}
				}
				// Failures only show a toast; the callback is called only on success.
				Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
			}
		}, params);
	}

	@Override
	public String getOrderInfo() {
		// Null until a submit succeeds; the same holds for getPayPrice and getOrderId.
		return orderInfo;
	}

	@Override
	public String getPayPrice() {
		return payPrice;
	}

	@Override
	public String getWorkName() {
		return workName;
	}

	@Override
	public String getOrderId() {
		return orderId;
	}

	@Override
	public String getWorkId() {
		return workId;
	}
}
