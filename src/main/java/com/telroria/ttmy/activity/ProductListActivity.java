/*
 * Deprecated screen that lists the products of the list id passed in "product_list_id", under a
 * header of cover details and a looping banner. The first focus change or a pull-to-refresh calls
 * presenter.bindData, and the presenter fills the banner and list through showBanners and
 * showProducts. Tapping a row goes through presenter.showItem, which comes back as
 * showProductInfo. Every finish through the override returns to MainActivity.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.ProductListAdapter;
import com.telroria.ttmy.bean.HomeContentBean;
import com.telroria.ttmy.bean.ProductListContentBean;
import com.telroria.ttmy.callback.ProductView;
import com.telroria.ttmy.presenter.ProductListPresenter;
import com.telroria.ttmy.view.MyListView;

import java.util.List;

import king.dominic.jlibrary.View.LoopView;
import king.dominic.jlibrary.View.LoopViewPager;
import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;

@Deprecated
public class ProductListActivity extends BaseActivity implements ProductView {
	
	@BindView(R.id.loop_view_product_list)
	LoopView loopViewProductList;
	@BindView(R.id.lv_product_list)
	MyListView lvProductList;

	private ProductListPresenter presenter;
	private Config cache;
	/**
	 * One-shot flag so the automatic first refresh runs only on the first focus change.
	 */
	private boolean needLoad = true;

	private void initTitleBar(String title){
		topMenu.setCenterIcon(title);
		topMenu.setRightIconVisibility(View.INVISIBLE);
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void showProductInfo(String superGoodsId, String title) {
		Intent intent = getIntent();
		intent.setClass(this, ProductItemActivity.class);
		intent.putExtra("activity_title", title);
		intent.putExtra("superGoodsId", superGoodsId);
		startActivity(intent);
		// Calls super.finish directly to skip this class's finish override, which would also
		// launch MainActivity.
		super.finish();
	}

	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A fresh intent is used here, unlike the other navigations, so no incoming extras are
			// forwarded; only the detail page URL, title and back flag are sent.
			Intent intent = new Intent();
			intent.setClass(ProductListActivity.this, WebViewActivity.class);
			intent.putExtra("webView", "file:///android_asset/product-detail.html");
			intent.putExtra("WEB_VIEW_TITLE", getString(R.string.product_details));
			intent.putExtra("PRODUCT_DETAIL_BACK", true);
			startActivity(intent);
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			presenter.showItem(position);
		}
	};

	private void refreshData(){
		startRefresh();
		presenter.bindData();
	}

	private void initHeader(){
		Intent intent = getIntent();
		View header = View.inflate(this, R.layout.item_product_list_header, null);
		TextView tvMaterial = (TextView) header.findViewById(R.id.tv_product_list_material);
		TextView tvStandard = (TextView) header.findViewById(R.id.tv_product_list_standard);
		TextView tvBinding = (TextView) header.findViewById(R.id.tv_product_list_binding);
		// The material line comes from the shared Config cache, while standard and binding come
		// from this screen's intent extras.
		tvMaterial.setText(cache.getValue("COVER_TITLE"));
		tvStandard.setText(intent.getStringExtra("COVER_STANDARD"));
		tvBinding.setText(intent.getStringExtra("COVER_TECHNOLOGY"));
		header.setOnClickListener(headerClickListener);
		// The header is added here in onCreate, before showProducts ever sets an adapter.
		lvProductList.addHeaderView(header);
		loopViewProductList.setOnItemClickListener(new LoopViewPager.OnPageClickListener() {
			@Override
			public void onClick(View view) {
			}
			@Override
			public void onPageClick(View view, String imgUrl, int position) {
				// A banner item click opens the product detail page; the plain onClick does
				// nothing.
				presenter.openProductDetail();
			}
		});
	}

	@Override
	public void showBanners(List<String> banners) {
		// Each call builds a new image loader over the app-wide request queue and image cache.
		VolleyImageLoader imageLoader = new VolleyImageLoader(App.requestQueue, App.imageCache);
		loopViewProductList.start(imageLoader, banners);
		// The duration is in milliseconds: 3000 gives a 3 s interval once banners arrive, and
		// onResume sets 5000 on each later resume.
		loopViewProductList.setDuration(3000L);
	}

	@Override
	public void showMessageCount(int count) {
	}

	@Override
	public void showContents(List<HomeContentBean> contents) {

	}

	@Override
	public void showMessage(String message) {
		// Any presenter message opens the detail page exactly as a header tap does; passing null
		// is fine because that listener never reads its view argument.
		headerClickListener.onClick(null);
	}

	@Override
	public void showProducts(List<ProductListContentBean> products) {
		stopRefresh();
		// A null or empty result keeps whatever adapter the list already had, though the spinner
		// is still stopped.
		if (null == products || products.size() == 0){
			return;
		}
		ProductListAdapter adapter = new ProductListAdapter(this, products);
		adapter.setOnItemClickListener(itemClickListener);
		lvProductList.setAdapter(adapter);
	}

	@Override
	public void finish() {
		// Every finish, including the title bar back button, also launches MainActivity with the
		// incoming intent.
		Intent intent = getIntent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		super.finish();
	}

	@Override
	protected void onRefresh() {
		refreshData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置下拉刷新颜色
		getRefreshLayout(new int[]{Color.RED});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		ButterKnife.bind(this);
		// Links the list to the refresh layout.
		lvProductList.setSwipeRefreshLayout(refreshLayout);
		Intent intent = getIntent();
		String listId = intent.getStringExtra("product_list_id");
		String listTitle = intent.getStringExtra("product_list_title");
		cache = Config.getInstance();
		initTitleBar(listTitle);
		initHeader();
		// The presenter is created after initHeader; that is fine because the banner click
		// listener only uses it when tapped.
		presenter = new ProductListPresenter(this, listId);
	}

	@Override
	protected void onPause() {
		loopViewProductList.startLoop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		loopViewProductList.setDuration(5000L);
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// hasFocus is ignored: the first call refreshes either way.
		if (!needLoad)
			return;

		needLoad = false;
		refreshData();
	}
}
