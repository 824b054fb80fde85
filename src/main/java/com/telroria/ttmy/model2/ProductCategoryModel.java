/*
 * Fetches the products for one goods id and groups them by category name into an insertion-ordered
 * map that screens read through getCategories. Each valid response clears the map and first puts
 * one fixed key that collects every item. Each item is then added both to that list and to its own
 * category's list, and categories are created in the order they are first met.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.MouldItem;
import com.telroria.ttmy.callback2.RefreshCallback;
import com.telroria.ttmy.image.PermissionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ProductCategoryModel {

	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	/**
	 * LinkedHashMap keeps the collecting key first and the other categories in first-seen order.
	 */
	private final Map<String, List<MouldItem>> categories = new LinkedHashMap<>();

	public Map<String, List<MouldItem>> getCategories() {
		return categories;
	}

	public void loadProducts(String goodId, final RefreshCallback callback) {
		client.fetchJson("http://www.photoprint.example/index.php?s=/app/appapi/allproduct//good_id/" + goodId, new JsonCallback() {
			@Override
			public void getJson(String jsonString, boolean isNew) {
				// Invalid text skips the rebuild and keeps the previous map, but the callback
				// still fires with isNew.
				if (PermissionUtils.isValidText(jsonString)) {
					JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
					Gson gson = new Gson();
					categories.clear();
					categories.put("全部", new ArrayList<MouldItem>());
					for (JsonElement e : array) {
						MouldItem item = gson.fromJson(e, MouldItem.class);
						String cate_name = item.getCate_name();
						// Items without a category name go under a fixed fallback key; items
						// tagged A, B, A give the collecting key 3 items, A 2 and B 1.
						if (cate_name == null || cate_name.isEmpty()) {
							cate_name = "未知";
						}
						if (!categories.containsKey(cate_name)) {
							categories.put(cate_name, new ArrayList<MouldItem>());
						}
						List<MouldItem> allItems = categories.get("全部");
						allItems.add(item);
						List<MouldItem> categoryItems = categories.get(cate_name);
						categoryItems.add(item);
						
					}
				}
				callback.onRefreshed(isNew);
			}
		});
	}

}
