/*
 * Backs a product list screen for one category: a slide banner and the product list, each fetched
 * from a url the constructor builds from the category id. Both loads report through
 * DataCallback.onResult with the parsed data, a null second argument, the isNew flag and the raw
 * text. Slides are kept in loopItems and reported as thumbnail urls; products are kept in
 * contentItems, which the position getters index.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.ProductListContentBean;
import com.telroria.ttmy.bean.ProductListLoopViewBean;
import com.telroria.ttmy.callback2.DataCallback;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ProductListModel implements ProductListSource{

	private VolleyImageLoader client;
	private final String slideUrl;
	private final String listUrl;
	private List<ProductListLoopViewBean> loopItems;
	private List<ProductListContentBean> contentItems;

	public ProductListModel(String categoryId) {
		slideUrl = "http://www.photoprint.example/app/appapi/getslide/place/2/cate_id/" + categoryId;
		listUrl = "http://www.photoprint.example/app/appapi/getproductlist/cate_id/" + categoryId;
		client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	}

	@Override
	public String getProductId(int position) {
		// Null until a non-empty list has loaded; after that the position must lie inside that
		// list.
		return contentItems != null && contentItems.size() > 0 ? contentItems.get(position).getId() : null;
	}


	@Override
	public void loadSlides(final DataCallback callback) {
		client.fetchJson(slideUrl, new JsonCallback() {
			@Override
			public void getJson(String jsonString,boolean isNew) {
				// An empty or null response still yields an empty list, so the callback always
				// receives a list of urls.
				ArrayList<ProductListLoopViewBean> list = new ArrayList<>();
				if (jsonString != null && !jsonString.equals("") && !jsonString.equals("null")) {
					JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
					Gson gson = new Gson();
					for (JsonElement e : array) {
						list.add(gson.fromJson(e, ProductListLoopViewBean.class));
					}
				}
				// loopItems is replaced even by an empty result.
				loopItems = list;
				ArrayList<String> imageUrls = new ArrayList<String>();
				for (ProductListLoopViewBean bean : list) {
					imageUrls.add(ImageUrls.thumbnailUrl(bean.getIcon(), App.screenSize.x));
				}
				callback.onResult(imageUrls, null, isNew, jsonString);
			}
		});
	}

	@Override
	public String getProductTitle(int position) {
		return contentItems != null && contentItems.size() > 0 ? contentItems.get(position).getTitle() : null;
	}
	@Override
	public void loadProducts(final DataCallback callback) {
		client.fetchJson(listUrl, new JsonCallback() {
			@Override
			public void getJson(String jsonString, boolean isNew) {
				List<ProductListContentBean> list = new ArrayList<>();
				if (jsonString != null && !jsonString.equals("") && !jsonString.equals("null")) {
					JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
					Gson gson = new Gson();
					for (JsonElement e : array) {
						list.add(gson.fromJson(e, ProductListContentBean.class));
					}
					// Unlike the slides, contentItems is replaced only when text arrived, so an
					// empty answer keeps the earlier products for the position getters while the
					// callback gets an empty list.
					contentItems = list;
				}
				callback.onResult(list, null, isNew, jsonString);
			}
		});
	}

}
