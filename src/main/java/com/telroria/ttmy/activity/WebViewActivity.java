/*
 * Shows one local HTML page in a cached WebView and, depending on which page the launching intent
 * names, adds title-bar actions and bottom controls for a saved work or an order. onCreate reads
 * the page path, the title and the stored work and order ids, then sets up the title bar and
 * controls. Their click handlers delete, share, edit, pay or confirm delivery through HTTP calls
 * and follow-on activities. Request and result code 11 carries a refresh signal back to the
 * caller, and the overridden finish decides whether to return to MainActivity.
 */
package com.telroria.ttmy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.api.JSInterface;
import com.telroria.ttmy.dao.WorkDao2;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.view.TechnicalPopupWindow;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends WebBaseActivity {

	@BindView(R.id.fl_web_view_content)
	FrameLayout flContent;
	@BindView(R.id.ll_product_info)
	LinearLayout llProductInfo;
	@BindView(R.id.tv_ok)
	TextView tvOk;
	@BindView(R.id.tv_select_moban)
	TextView tvSelectMoban;
	@BindView(R.id.ll_order_info)
	LinearLayout llOrderInfo;
	@BindView(R.id.ll_preview)
	LinearLayout llPreview;
	@BindView(R.id.ll_share)
	LinearLayout llShare;
	@BindView(R.id.ll_edit)
	LinearLayout llEdit;
	@BindView(R.id.ll_submit_order)
	LinearLayout llSubmitOrder;

	/**
	 * Shared configuration store; it supplies the work id, order id, share image, product id and
	 * work name.
	 */
	private Config dataStore;
	/**
	 * Both ids are read once in onCreate, so URLs built later use the values present at creation.
	 */
	private String workId;
	private String title;
	private String url;
	private String orderId;
	/**
	 * Created at the end of onCreate; only click and dialog handlers use it, and those run after
	 * that point.
	 */
	private VolleyImageLoader httpClient;
	private String logTag="WebViewActivity";
	/**
	 * Serves both the work and order delete actions. A null, empty or literal "null" body, a
	 * missing status key or any status other than "1" gives the fail toast. Status "1" sets result
	 * 11 with REFRESH and finishes, and finish then reports 11 again because of that extra.
	 */
	private void deleteItem(String postUrl) {
		httpClient.fetchJson(postUrl, new JsonCallback() {

			@Override
			public void getJson(String str, boolean isError) {
				if (str == null || "".equals(str) || "null".equals(str)) {
					showToast(getString(R.string.delete_fail));
					return;
				}
				try {
					JSONObject obj = new JSONObject(str);
					String status = obj.getString("status");
					if (status.equals("1")) {
						showToast(getString(R.string.delete_success));
						Intent i = getIntent().putExtra("REFRESH", true);
						setResult(11, i);
						finish();
					} else {
						showToast(getString(R.string.delete_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast(getString(R.string.delete_fail));
				}
			}
		});
	}

	private void updateViewsForPage() {
		// With CLOSE_BUTTON set, every page keeps the layout defaults and none of the checks below
		// run.
		boolean showCloseButton = getIntent().getBooleanExtra("CLOSE_BUTTON", false);
		if (!showCloseButton) {
			// A work missing from the local database loses its edit and submit-order buttons,
			// while the product info bar is still shown.
			if (url.equals("file:///android_asset/mywork-detail.html")) {
				WorkDao2 db = WorkDao2.getSharedInstance(WebViewActivity.this);
				boolean workExist = db.hasWork(workId);
				if (!workExist) {
					llEdit.setVisibility(View.GONE);
					llSubmitOrder.setVisibility(View.GONE);
				}
				llProductInfo.setVisibility(View.VISIBLE);
			}
			// Each check compares the same url against a different path, so at most one of these
			// blocks applies.
			if (url.equals("file:///android_asset/order-details-closed.html")
					|| url.equals("file:///android_asset/order-details-printing.html")
					|| url.equals("file:///android_asset/order-details-receipted.html")) {
				tvOk.setVisibility(View.GONE);
				llPreview.setBackgroundResource(R.color.red);
				llOrderInfo.setVisibility(View.VISIBLE);
			}
			if (url.equals("file:///android_asset/order-details-unpay.html")) {
				// An unpaid order turns the OK button into the pay action handled in onOkClicked.
				tvOk.setText(R.string.pay);
				llOrderInfo.setVisibility(View.VISIBLE);
			}
			if (url.equals("file:///android_asset/order-details-unreceipt.html")) {
				llOrderInfo.setVisibility(View.VISIBLE);
			}
			if (url.equals("file:///android_asset/product-detail.html")) {
				boolean productDetailBack = getIntent().getBooleanExtra(
						"PRODUCT_DETAIL_BACK", false);
				if (productDetailBack) {
					tvSelectMoban.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void setupTitleBar() {
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(title);
		topMenu.setRightIconVisibility(View.INVISIBLE);
		topMenu.setBottomLine(Color.TRANSPARENT);
		topMenu.setOnLeftButtonListener(new
				View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Only the work detail page and the unpaid or closed order pages get a visible delete
		// icon; each appends the current workId or orderId to its delete URL, so an id of 42 gives
		// a URL ending in 42.
		if (url.equals("file:///android_asset/mywork-detail.html")) {
			topMenu.setRightIcon(R.mipmap.delete);
			topMenu.setRightIconVisibility(View.VISIBLE);
			topMenu.setOnRightButtonListener(new ConfirmActionListener(
					getString(R.string.confirm_delete_work),
					"http://www.printshop.example/app/works/delete/id/" + workId));
		}
		if (url.equals("file:///android_asset/order-details-unpay.html")
				|| url.equals("file:///android_asset/order-details-closed.html")) {
			topMenu.setRightIcon(R.mipmap.delete);
			topMenu.setRightIconVisibility(View.VISIBLE);
			topMenu.setOnRightButtonListener(new ConfirmActionListener(
					getString(R.string.confirm_delete_order),
					"http://www.printshop.example/app/order/delete/id/" + orderId));
		}
	}

	private void openTemplateList() {
		// The current intent, extras included, is retargeted to the template list; super.finish
		// skips the overridden finish, so no MainActivity launch happens and no result is set.
		Intent i = getIntent();
		i.setClass(this, MouldListActivity.class);
		startActivity(i);
		super.finish();
	}

	private void shareWork() {
		String string = getString(R.string.work_share_content);
		// The share link is the work-show page with workId appended, and the image comes from the
		// stored SHARE_IMAGE value.
		showShareWindow(title, string, dataStore.getValue("SHARE_IMAGE"),
				"http://www.printshop.example/home/appinvite/workshow/id/"
						+ workId);
	}

	private void editWork() {
		// Reuses the incoming intent with workid and EDIT_CONTINUE added, and again bypasses the
		// overridden finish.
		Intent i = getIntent();
		i.setClass(this, ProductCenterActivity.class);
		i.putExtra("workid", workId);
		i.putExtra("EDIT_CONTINUE", true);
		startActivity(i);
		super.finish();
	}

	private void showSubmitOrderPopup() {
		// The popup is built for the product id stored under superGoodsId and is anchored to the
		// window's decor view.
		String productId = dataStore.getValue("superGoodsId");
		TechnicalPopupWindow w = new TechnicalPopupWindow(this, httpClient,
				productId);
		w.show(getWindow().getDecorView(), title);
	}

	private void onOkClicked() {
		// The unpaid page opens payment with FINISH set, the unreceipted page asks for delivery
		// confirmation, and any other page does nothing.
		if (url.equals("file:///android_asset/order-details-unpay.html")) {
			Intent i = getIntent();
			i.setClass(this, PayActivity.class);
			i.putExtra("FINISH", true);
			startActivity(i);
		}
		if (url.equals("file:///android_asset/order-details-unreceipt.html")) {
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String url = "http://www.printshop.example/app/order/confirm_receive/id/" + orderId;
					httpClient.fetchJson(url, new JsonCallback() {

						@Override
						public void getJson(String str, boolean isError) {
							// The flag is true only for a fresh answer from the server (see JsonCallback).
							if (!isError || str == null || "".equals(str) || "null".equals(str)) {
								Logger.debug(logTag, "confirm receive failed");
								return;
							}
							// A body that is not a JSON object with status "1" ends here after
							// logging; only success goes on to reopen the activity.
							try {
								JSONObject obj = new JSONObject(str);
								if (!"1".equals(obj.getString("status"))) {
									Logger.debug(logTag, "confirm receive failed");
									return;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							// Success reopens this activity on the receipted page with REFRESH
							// set, for request 11, so onActivityResult later closes this instance
							// with result 11.
							Intent i = getIntent();
							i.setClass(WebViewActivity.this, WebViewActivity.class);
							i.putExtra("webView", "file:///android_asset/order-details-receipted.html");
							i.putExtra("REFRESH", true);
							startActivityForResult(i, 11);
						}
					});
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			showDialog(R.string.confirm_delivery_dialog, confirmListener, cancelListener);
		}
	}

	private void openWorkDetailList() {
		// A fresh intent, so none of this page's extras reach the detail list.
		Intent i = new Intent();
		i.setClass(WebViewActivity.this, MyWorkDetailListActivity.class);
		i.putExtra("WEB_VIEW_TITLE", dataStore.getValue(("WORK_NAME")));
		startActivity(i);
	}

	@Override
	public void finish() {
		// Leaving the work detail page goes to MainActivity with type 1 unless the caller set
		// FINISH.
		if (url.equals("file:///android_asset/mywork-detail.html")) {
			boolean finish = getIntent().getBooleanExtra("FINISH", false);
			if (!finish) {
				Intent i = new Intent(this, MainActivity.class);
				i.putExtra("MAIN_ACTIVITY_TYPE", 1);
				startActivity(i);
			}
		}
		Logger.debug(logTag,"finish: 1");
		// REFRESH on the launching intent, whether set by a caller or by deleteItem, returns
		// result 11 with that intent as data.
		boolean refresh = getIntent().getBooleanExtra("REFRESH", false);
		if (refresh) {
			Logger.debug(logTag,"finish: 2");
			setResult(11, getIntent());
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent
			data) {
		// Any result for request 11, whatever its resultCode, is passed up as code 11 without
		// data, and the activity closes through super.finish, which skips the MainActivity
		// redirect.
		if (requestCode == 11) {
			setResult(requestCode);
			super.finish();
		}
	}

	@OnClick({ R.id.tv_select_moban, R.id.ll_share, R.id.ll_edit, R.id.ll_submit_order, R.id.ll_preview, R.id.tv_ok })
	public void onClick(View v) {
		// All six bound controls share this method; the view id picks the action, and unknown ids
		// are ignored.
		switch (v.getId()) {
			case R.id.tv_select_moban:
				openTemplateList();
				break;
			case R.id.ll_share:
				shareWork();
				break;
			case R.id.ll_edit:
				editWork();
				break;
			case R.id.ll_submit_order:
				showSubmitOrderPopup();
				break;
			case R.id.ll_preview:
				openWorkDetailList();
				break;
			case R.id.tv_ok:
				onOkClicked();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = getIntent();
		// The webView extra is both the cache key and the page to load.
		url = i.getStringExtra("webView");
		title = i.getStringExtra("WEB_VIEW_TITLE");
		dataStore = Config.getInstance();
		WebView wv = getWebView(url);
		// The JavaScript bridge is attached under the name api before any page loads, and
		// JavaScript is enabled so pages can call it.
		wv.addJavascriptInterface(new JSInterface(WebViewActivity.this),
				"api");
		wv.getSettings().setJavaScriptEnabled(true);
		setContentView(R.layout.activity_web_view);
		// Binding must follow setContentView, and flContent must be bound before it can host the
		// WebView.
		ButterKnife.bind(this);
		flContent.addView(wv);
		wv.loadUrl(url);
		// The ids are read before setupTitleBar because its delete URLs include them.
		workId = dataStore.getValue("server_workid");
		orderId = dataStore.getValue("id");
		setupTitleBar();
		updateViewsForPage();
		httpClient = new VolleyImageLoader(App.requestQueue, App.imageCache);
	}

	/**
	 * Holds a prompt and a delete URL; confirming the dialog passes that URL to deleteItem.
	 */
	class ConfirmActionListener implements View.OnClickListener {

		/**
		 * Shadows the activity's url field, so the dialog below deletes through this URL rather
		 * than the page path.
		 */
		private final String url;
		private final String message;

		public ConfirmActionListener(String message, String url) {
			this.message = message;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteItem(url);
				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			showDialog(message, confirmListener, cancelListener);
		}
	}
}
