/*
 * Pulls the user's works, addresses and orders from the server and copies them into local storage
 * through the Works, ReceivingAddres and Orders models. The uid is read from the stored config
 * once, in the constructor, and appended to each request path. Each init method fetches a JSON
 * array with the blocking getRemotData, so none may run on the main thread, and each stops quietly
 * on an empty reply or bad JSON. Works are merged, skipping ids already stored; addresses and
 * orders are emptied and replaced.
 */
package com.telroria.ttmy.util;

import android.content.Context;

import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.model.Works;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataUtils {

	private Context mContext;
	public Map<String, String> dataMap;
	private String uid;

	public LoadDataUtils(Context context) {
		mContext = context;
		// Read once; a uid stored later is not seen by this instance.
		uid = new TelroriaConfig(mContext).getConfig("uid");
	}

	public void initWorksData() {
		String sUrl = "http://ttmy.example/app/works/getlist/uid/" + uid;
		String worksdata = getRemotData(sUrl);
		// null comes from a failed request or a non-200 status; an empty body adds nothing either.
		if (worksdata != null && !"".equals(worksdata)) {
			JSONArray json;
			try {
				json = new JSONArray(worksdata);
				Works works = new Works(mContext);
				// Walks from the last element to the first, so rows are inserted in the reverse of
				// the reply's order.
				for (int i = json.length() - 1; i > -1; i--) {
					JSONObject jsonWork = json.getJSONObject(i);
					// 本地已存在的作品不再重复添加
					if (works.exist(jsonWork.getString("id")) <= 0) {
						// The server id is passed twice, followed by an empty string, so the
						// argument order must match Works.add exactly.
						works.add(jsonWork.getInt("product_id"), uid,
								jsonWork.getString("id"),
								jsonWork.getString("id"), "",
								jsonWork.getString("title"),
								jsonWork.getString("create_time"),
								jsonWork.getString("page_standard"),
								jsonWork.getString("pagetotal"),
								jsonWork.getString("category"),
								jsonWork.getString("picture"),
								jsonWork.getString("isshare"),
								jsonWork.getString("status"),
								jsonWork.getString("price"),
								jsonWork.getString("oprice"));
						Log.i("orderlist", jsonWork.getString("product_id"));
					}

				}
			} catch (JSONException e) {
				// A missing key stops the loop here; works already added stay, and those at lower
				// indexes are skipped.
				e.printStackTrace();
			}
		}
	}

	public void initAddressData() {
		String sUrl = "http://ttmy.example/app/user/addresslist/uid/"
				+ uid;
		String addrdata = getRemotData(sUrl);
		if (addrdata != null && !"".equals(addrdata)) {
			JSONArray json;
			try {
				json = new JSONArray(addrdata);
				ReceivingAddres addr = new ReceivingAddres(mContext);
				// Emptied only after the reply parses as an array; a missing key in an element
				// then stops the loop, leaving only the addresses read before it.
				addr.empty();
				for (int i = 0; i < json.length(); i++) {
					JSONObject jsonWork = json.getJSONObject(i);
					addr.addAddr(jsonWork.getString("id"),
							jsonWork.getString("realname"),
							jsonWork.getString("phone"),
							jsonWork.getString("province"),
							jsonWork.getString("city"),
							jsonWork.getString("area"),
							jsonWork.getString("address"),
							jsonWork.getString("status"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void initOrdersData() {
		String sUrl = "http://ttmy.example/app/order/orderlist/uid/"
				+ uid;
		String ordersdata = getRemotData(sUrl);
		if (ordersdata != null && !"".equals(ordersdata)) {
			JSONArray json;
			try {
				json = new JSONArray(ordersdata);
				Orders orders = new Orders(mContext);
				// Replaced rather than merged, with the same partial result as addresses if an
				// element is missing a key.
				orders.empty();
				for (int i = 0; i < json.length(); i++) {
					JSONObject order = json.getJSONObject(i);
					// getString throws JSONException for a missing key, so every listed field must
					// be present in each element.
					orders.add(order.getString("id"), uid,
							order.getString("orderid"),
							order.getString("works_id"),
							order.getString("productid"),
							order.getString("addressid"),
							order.getString("status"),
							order.getString("pic"),
							order.getString("category"),
							order.getString("name"),
							order.getString("create_time"),
							order.getString("total"),
							order.getString("num"),
							order.getString("isshare"),
							order.getString("oprice"),
							order.getString("pagetotal"),
							order.getString("page_standard"),
							order.getString("send_time"),
							order.getString("end_time"),
							order.getString("tool"),
							order.getString("toolid"));
					Log.i("orderlist", order.getString("orderid"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the body as text only for status 200; any other status or any exception gives null.
	 */
	public String getRemotData(String urlApi) {
		String uriAPI = urlApi;
		Log.e("data", uriAPI);
		HttpGet httpRequest = new HttpGet(uriAPI);
		String strResult = null;
		// A new client per call, shut down in finally, so no connection is reused between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// 获取HttpResponse实例
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 判断是否请求成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 获取返回的数据
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}
}
