/*
 * Loads one product's detail as a JWork and answers price, page count and page image questions
 * from it. Getters return null until a response has parsed, and hasDetail reports whether one has.
 * A parsed response is also stored in Config under the product id. saveOrderInfo copies cover,
 * page standard, page count and id into Config keys, so it needs a loaded detail.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.telroria.ttmy.App;
import com.telroria.ttmy.api.ImageUrls;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.callback2.RefreshCallback;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ProductDetailModel implements ProductDetailSource{

	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	private JWork detail;

	@Override
	public String getPrice() {
		return detail != null ? detail.getPrice() : null;
	}

	@Override
	public void loadDetail(final String productId, final RefreshCallback callback) {
		client.fetchJson("http://www.photoprint.example/app/appapi/getproductdetail/productid/" + productId, new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				// Empty or literal null text reports false and keeps any earlier detail.
				if (json == null || json.equals("") || json.equals("null")) {
					callback.onRefreshed(false);
					return;
				}
				Gson gson = new Gson();
				try {
					detail = gson.fromJson(json, JWork.class);
				} catch (JsonSyntaxException e) {
					callback.onRefreshed(false);
					return;
				}
				// The key is product_info followed by the id, for example product_info42 for id
				// 42.
				Config.getInstance().putValue("product_info" + productId, json);
				callback.onRefreshed(true);
			}
		});
	}

	@Override
	public String getPageTotal() {
		return detail != null ? detail.getPagetotal() : null;
	}

	@Override
	public String getPicNum() {
		return detail != null ? detail.getPicnum() : null;
	}

	@Override
	public List<String> getPageImages() {
		List<String> result = null;
		if (detail != null) {
			result = new ArrayList<>();
			List<JPage> pages = detail.getPages();
			if (pages != null) {
				for (JPage page : pages) {
					// Page thumbnails are half the screen width; a detail with no pages gives an
					// empty list, not null.
					result.add(ImageUrls.thumbnailUrl(page.getBase_img(), App.screenSize.x / 2));
				}
			}
		}
		return result;
	}

	@Override
	public void saveOrderInfo() {
		Config config = Config.getInstance();
		config.putValue("ORDER_ICON", ImageUrls.thumbnailUrl(detail.getCover(), 200));
		config.putValue("ORDER_STANDARD", detail.getPage_standard());
		// The count is stored as a string; this needs getPages to be non-null.
		config.putValue("ORDER_COUNT", detail.getPages().size()+"");
		config.putValue("superGoodsId", detail.getId());
	}

	@Override
	public boolean hasDetail() {
		return detail != null;
	}

}
