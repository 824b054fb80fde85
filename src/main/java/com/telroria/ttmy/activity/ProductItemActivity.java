/*
 * Shows a swipeable gallery of image URLs for the goods id passed in the "superGoodsId" extra,
 * along with page and picture counters. The first window-focus event, or a later pull-to-refresh,
 * calls SettingsPresenter.load, and the presenter answers through the ListView2 callbacks below.
 * The start button hands control to presenter.saveIfLoaded. The top banner opens a bundled HTML
 * detail page.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.callback.ListView2;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.presenter.SettingsPresenter;
import com.telroria.ttmy.view.MySwipeRefreshLayout;

import java.util.List;

import king.dominic.jlibrary.View.GalleryView;
import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;

/**
 * Shows the image gallery for one product id. When the presenter reports back through
 * openProductCenter, this screen is replaced by ProductCenterActivity.
 */
public class ProductItemActivity extends BaseActivity implements ListView2{
	
	@BindView(R.id.tv_page_count)
	TextView tvPageCount;
	@BindView(R.id.tv_photo)
	TextView tvPhoto;
	@BindView(R.id.tv_product_item_index)
	TextView tvProductItemIndex;
	@BindView(R.id.tv_product_item_count)
	TextView tvProductItemCount;
	@BindView(R.id.gv_product_item)
	GalleryView gvProductItem;

	private VolleyImageLoader imageLoader;
	private String goodsId;
	private SettingsPresenter presenter;
	/**
	 * One-shot flag so the automatic first load runs on the first focus change only, because
	 * onWindowFocusChanged fires again each time the window gains or loses focus.
	 */
	private boolean needLoad = true;
	
	private void initTitleBar(String title) {
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(title);
		topMenu.setRightIconVisibility(View.INVISIBLE);
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void showItems(List<String> items) {
		stopRefresh();
		// The refresh spinner is stopped first, so a null or empty result still ends the refresh
		// but leaves the counters and gallery as they were.
		if (null == items || items.isEmpty()) {
			return;
		}
		tvProductItemCount.setText(new StringBuffer(""+ items.size()));
		tvProductItemIndex.setText("1");
		gvProductItem.start(items, imageLoader, App.screenSize.x, null);
		gvProductItem.setPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Gallery positions are zero-based, so selecting the third page (position 2) shows
				// "3".
				tvProductItemIndex.setText(new StringBuffer(""+( position + 1 )));
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void openProductCenter(String count) {
		// Both storage permissions must be held. If either is missing, the user only sees a toast
		// and stays on this screen.
		if (PermissionUtils.hasReadStoragePermission(this) && PermissionUtils.hasWriteStoragePermission(this)) {
			// The incoming intent is reused, so extras such as "superGoodsId" and "activity_title"
			// reach ProductCenterActivity unchanged.
			Intent intent = getIntent();
			intent.setClass(this, ProductCenterActivity.class);
			startActivity(intent);
			super.finish();
		} else{
			showToast(R.string.lose_read_and_write_permission);
		}
	}

	@Override
	public void showPageTotal(String detail) {
		tvPageCount.setText(detail);
	}

	@Override
	public void showPictureCount(String hint) {
		tvPhoto.setText(hint);
	}

	@Override
	public void showPrice(String msg) {
	}

	@OnClick({R.id.product_item_top, R.id.start_product})
	public void onClick(View view) {
		// Both branches reuse the incoming intent, so the web view also receives this screen's
		// original extras.
		Intent intent = getIntent();
		switch (view.getId()) {
			case R.id.product_item_top:
				intent.setClass(this, WebViewActivity.class);
				intent.putExtra("webView", "file:///android_asset/product-detail.html");
				intent.putExtra("WEB_VIEW_TITLE", getString(R.string.product_details));
				startActivity(intent);
				break;
			case R.id.start_product:
				// The presenter decides what happens next; nothing is started from here directly.
				presenter.saveIfLoaded();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置下拉刷新颜色
		getRefreshLayout(new int[]{Color.RED});
		((MySwipeRefreshLayout)refreshLayout).setCircleTouchable(false);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_item);
		ButterKnife.bind(this);
		imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
		Intent intent = getIntent();
		String title = intent.getStringExtra("activity_title");
		goodsId = intent.getStringExtra("superGoodsId");
		// Besides keeping it in the field, the goods id is also written into the shared Config
		// singleton under the same key.
		Config.getInstance().putValue("superGoodsId", goodsId);
		
		initTitleBar(title);
		// The presenter is created last, once the views are bound; no load starts here, only on
		// the first focus change.
		presenter = new SettingsPresenter(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// hasFocus is ignored: the first call triggers the load whether the window gained or lost
		// focus.
		if (!needLoad)
			return;
		
		needLoad = false;
		startRefresh();
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		// Each refresh reloads the same goods id read in onCreate.
		presenter.load(goodsId);
	}
}
