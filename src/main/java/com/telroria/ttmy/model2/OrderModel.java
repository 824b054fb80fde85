/*
 * Fetches the session user's order list and exposes it whole or filtered by status code.
 * loadOrders refills the shared orders list on each response, and each filter method walks that
 * list, so the filters are meaningful only after a load's callback has run. Status 100 is pending,
 * 200 or 300 is paid, 400 is shipped and 500 is cancelled.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.Order;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class OrderModel {

	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	/**
	 * Null until the first response arrives; after that the same list object is reused.
	 */
	private List<Order> orders;
	
	public List<Order> getOrders() {
		return orders;
	}

	public void loadOrders(final RefreshCallback callback) {
		client.fetchJson("https://www.photoprint.example/app/order/orderlist_/uid/" + App.sessionToken, new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				// The list is emptied before the response is checked, so an empty or null answer
				// leaves no stale orders behind.
				if (orders == null) {
					orders = new ArrayList<>();
				} else {
					orders.clear();
				}
				if (json == null || json.equals("") || json.equals("null")) {
					callback.onRefreshed(false);
					return;
				}
				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(json).getAsJsonArray();
				for (JsonElement e : array) {
					Logger.debug("JsonElement", "getJson: " + e);
					Order order = gson.fromJson(e, Order.class);
					orders.add(order);
				}
				callback.onRefreshed(true);
			}
		});
	}

	public List<Order> getPaidOrders() {
		List<Order> result = new ArrayList<>();
		for (Order order : orders) {
			// Both 200 and 300 count as paid; a status other than the five codes appears in no
			// filter.
			if (order.getStatus().equals("200") || order.getStatus().equals("300")) {
				result.add(order);
			}
		}
		return result;
	}


	public List<Order> getPendingOrders() {
		List<Order> result = new ArrayList<>();
		for (Order order : orders) {
			if (order.getStatus().equals("100")) {
				result.add(order);
			}
		}
		return result;
	}

	public List<Order> getShippedOrders() {
		List<Order> result = new ArrayList<>();
		for (Order order : orders) {
			if (order.getStatus().equals("400")) {
				result.add(order);
			}
		}
		return result;
	}


	public List<Order> getCancelledOrders() {
		List<Order> result = new ArrayList<>();
		for (Order order : orders) {
			if (order.getStatus().equals("500")) {
				result.add(order);
			}
		}
		return result;
	}

}
