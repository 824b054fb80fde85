/*
 * Loads the home screen's category contents and banner slides as JSON arrays into two lists that
 * the getters read. loadContents fetches from the network until one non-empty answer has set
 * App.categoriesLoaded, and after that parses the text Config holds for categoryUrl; both paths
 * end in parseContents. loadBanners always fetches. getArticleId and getBannerIcons follow the
 * banner list in the order the server sent it.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.Banner;
import com.telroria.ttmy.bean.HomeContentBean;
import com.telroria.ttmy.callback2.RefreshCallback;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class HomeModel implements HomeDataSource {

	/**
	 * Protected, so a subclass can replace it; it is also the key read from Config once categories
	 * are loaded.
	 */
	protected String categoryUrl = "http://www.photoprint.example/index.php?s=/app/appapi/getcategory_/";
	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	private final Gson gson = new Gson();
	private ArrayList<HomeContentBean> contents = new ArrayList<>();
	private final ArrayList<Banner> banners = new ArrayList<>();

	private void parseContents(final RefreshCallback callback,String content) {
		// Empty text or the literal null leaves the previous contents untouched and reports false.
		if (content == null || content.equals("") || content.equals("null")) {
			callback.onRefreshed(false);
			return;
		}
		JsonArray array = new JsonParser().parse(content).getAsJsonArray();
		// The list is refilled in place rather than reassigned, so a list returned earlier by
		// getContents sees the new items.
		contents.clear();
		for (JsonElement e : array) {
			HomeContentBean bean = gson.fromJson(e, HomeContentBean.class);
			contents.add(bean);
		}
		callback.onRefreshed(true);
	}

	@Override
	public String getArticleId(int index) {
		return banners.get(index).getArticle_id();
	}

	@Override
	public List<String> getBannerIcons() {
		List<String> result = new ArrayList<>();
		for (Banner banner : banners) {
			// Each icon is requested as a thumbnail as wide as the screen.
			result.add(ImageUrls.thumbnailUrl(banner.getIcon(), App.screenSize.x));
		}
		return result;
	}

	@Override
	public void loadContents(final RefreshCallback callback) {

		// the first call goes to the network, later calls read the value stored under the url
		if (App.categoriesLoaded == false) {
			client.fetchJson(categoryUrl, new JsonCallback() {
				@Override
				public void getJson(String jsonString, boolean isNew) {
					if (jsonString != null && !jsonString.equals("") && !jsonString.equals("null")) {
						// Only a non-empty answer sets the flag, so after a failed first fetch the
						// next call goes to the network again.
						App.categoriesLoaded = true;
					}
					parseContents(callback, jsonString);
				}
			});
		}else{
			parseContents(callback, Config.getInstance().getValue(categoryUrl));
		}
	}

	@Override
	public int getMessageCount() { 
		String count = Config.getInstance().getValue("MESSAGE_COUNT");
		// A missing or empty MESSAGE_COUNT counts as 0; any other value must parse as an int.
		return count == null || count.equals("") ? 0 : Integer.parseInt(count);
	}

	@Override
	public void loadBanners(final RefreshCallback callback) {
		client.fetchJson("http://www.photoprint.example/app/appapi/getslide/place/1", new JsonCallback() {
			@Override
			public void getJson(String content, boolean isNew) {
				if (content == null || content.equals("") || content.equals("null")) {
					callback.onRefreshed(false);
					return;
				}
				JsonArray array = new JsonParser().parse(content).getAsJsonArray();
				banners.clear();
				for (JsonElement jsonElement : array) {
					Banner banner = gson.fromJson(jsonElement, Banner.class);
					banners.add(banner);
				}
				// Unlike parseContents, this passes on the fetch's isNew flag instead of true.
				callback.onRefreshed(isNew);
			}
		});
	}

	@Override
	public List<HomeContentBean> getContents() {
		return contents;
	}
	
}
