/*
 * Its @JavascriptInterface methods let page scripts in a WebView show toasts, write logs, read and
 * write the shared Config store, and open further screens. Most screens are WebViewActivity, given
 * a title under WEB_VIEW_TITLE and an asset page under webView; enlargePic instead opens
 * MyWorkDetailActivity with an image list and a start index.
 */
package com.telroria.ttmy.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MyWorkDetailActivity;
import com.telroria.ttmy.activity.WebViewActivity;
import com.telroria.ttmy.image.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import king.dominic.jlibrary.config.Config;

public class JSInterface {

	private final Context context;

	/**
	 * Asset page URLs passed as the webView extra; MY_WORK_DETAIL_URL also serves as the extra key
	 * for the image list in enlargePic.
	 */
	public static final String PRODUCT_DETAIL_URL = "file:///android_asset/product-detail.html";
	public static final String MY_WORK_DETAIL_URL = "file:///android_asset/mywork-detail.html";
	public static final String ORDER_DETAILS_UNPAY_URL = "file:///android_asset/order-details-unpay.html";
	public static final String ORDER_DETAILS_CLOSED_URL = "file:///android_asset/order-details-closed.html";
	public static final String ORDER_DETAILS_PRINTINF_URL = "file:///android_asset/order-details-printing.html";
	public static final String ORDER_DETAILS_UNRECEIPT_URL = "file:///android_asset/order-details-unreceipt.html";
	public static final String ORDER_DETAILS_RECEIPTED_URL = "file:///android_asset/order-details-receipted.html";
	public static final String DELIVERY_URL = "file:///android_asset/delivery.html";
	public static final String MY_WORK_DETAIL_INDEX = "index";

	public JSInterface(final Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void showToast(String text) {
		Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void open(String title, String file) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("WEB_VIEW_TITLE", title);
		intent.putExtra("webView", "file:///android_asset/" + file);
		log("file:///android_asset/" + file);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void enlargePic(String list, String url) {
		Logger.debug("enlargePic", list + ">>" + url);
		// Turns array text like ["a","b"] into a,b by removing brackets and quotes, then splits on
		// commas; entries are compared exactly, so a space after a comma stays part of the next
		// entry.
		String lists = list.replace("[", "").replace("]", "").replaceAll("\"", "").trim();
		ArrayList<String> urlLists = new ArrayList<String>(Arrays.asList(lists.split(",")));
		int index = 0;
		for (int i = 0, size = urlLists.size(); i < size; i++) {
			// Keeps the last position whose entry equals url, or 0 if none; e.g. url b in a,b
			// gives 1.
			index = urlLists.get(i).equals(url) ? i : index;
			urlLists.set(i, urlLists.get(i));
		}
		// The context must be an Activity; its own intent is retargeted, so any extras it already
		// carries are passed on too.
		Intent intent = ((Activity) this.context).getIntent();
		intent.setClass(this.context, MyWorkDetailActivity.class);
		intent.putStringArrayListExtra(MY_WORK_DETAIL_URL, urlLists);
		intent.putExtra(MY_WORK_DETAIL_INDEX, index);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void setConfig(String key, String value) {
		// Values land in the Config singleton, where getConfig and productDetail read them back.
		Config.getInstance().putValue(key, value);
	}

	@JavascriptInterface
	public String getConfig(String key) {
		return Config.getInstance().getValue(key);
	}

	@JavascriptInterface
	public void delivery() {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("WEB_VIEW_TITLE", context.getString(R.string.delivery_detail));
		intent.putExtra("webView", DELIVERY_URL);
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void productDetail(String standard, String technology, String matrial) {
		Config config = Config.getInstance();
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("PRODUCT_DETAIL_BACK", true);
		intent.putExtra("H5_product_detail_back", true);
		intent.putExtra("WEB_VIEW_TITLE", "产品详情");
		intent.putExtra("webView", PRODUCT_DETAIL_URL);
		intent.putExtra("COVER_STANDARD", standard);
		intent.putExtra("COVER_TECHNOLOGY", technology);
		// The category and list title come from values a page stored earlier through setConfig.
		intent.putExtra("product_list_id", config.getValue("cate_id"));
		intent.putExtra("product_list_title", config.getValue("product_list_title"));
		context.startActivity(intent);
	}

	@JavascriptInterface
	public void log(String msg) {
		// Logs under the fixed tag H5:; open also uses it to record each asset URL it loads.
		Logger.info("H5:", msg);
	}

	@JavascriptInterface
	public void log(String tag, String msg) {
		Logger.info(tag, msg);
	}

}
