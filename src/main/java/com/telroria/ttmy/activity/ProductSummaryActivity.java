/*
 * Builds a tabbed pager of product categories from category JSON already held in the Config cache,
 * with one ProductSummaryFragment per category showing its covers. Clicking a cover first records
 * it, through SaveWorkActivity.saveProductInfo and the "cate_id" Config key. Then it opens either
 * the bundled detail web page or MouldListActivity for that cover's id.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.CoverAdapter;
import com.telroria.ttmy.adapter.TitledFragmentPagerAdapter;
import com.telroria.ttmy.bean.Cover;
import com.telroria.ttmy.bean.HomeContentBean;
import com.telroria.ttmy.fragment.ProductSummaryFragment;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.config.Config;

public class ProductSummaryActivity extends BaseActivity {
	@BindView(R.id.tabs)
	TabLayout tabs;
	@BindView(R.id.pager)
	ViewPager pager;

	private ArrayList<Fragment> fragments;
	private Config cache;
	private ArrayList<String> titles;

	CoverAdapter.CoverClickListener itemListener = new CoverAdapter.CoverClickListener() {
		@Override
		public void onDetailClick(Cover cover) {
			// In both handlers the cover is saved before the next activity starts.
			saveCover(cover);
			Intent intent = new Intent();
			intent.setClass(ProductSummaryActivity.this, WebViewActivity.class);
			intent.putExtra("webView", "file:///android_asset/product-detail.html");
			intent.putExtra("WEB_VIEW_TITLE", getString(R.string.product_details));
			intent.putExtra("PRODUCT_DETAIL_BACK", true);
			startActivity(intent);
		}

		@Override
		public void onCustomClick(Cover cover) {
			saveCover(cover);
			Intent intent = new Intent(ProductSummaryActivity.this, MouldListActivity.class);
			// The cover id goes to MouldListActivity as "mouldListId" as well as being stored
			// under "cate_id".
			intent.putExtra("mouldListId", cover.getId());
			startActivity(intent);
		}
	};

	private void saveCover(Cover cover) {
		SaveWorkActivity.ProductInfo productInfo = new SaveWorkActivity.ProductInfo();
		productInfo.id = cover.getId();
		productInfo.icon = cover.getCover();
		productInfo.title = cover.getTitle();
		productInfo.standard = cover.getStandard();
		SaveWorkActivity.saveProductInfo(this, productInfo);
		Config.getInstance().putValue("cate_id", cover.getId());
	}

	private void setupTitle() {
		// The title is a fixed string, not taken from the intent.
		topMenu.setCenterIcon("产品分类");
		topMenu.setRightIconVisibility(View.INVISIBLE);
	}

	private void initPager() {
		cache = Config.getInstance();
		Intent intent = getIntent();
		// The initial tab comes from the "index" extra and defaults to the first tab (0).
		int currentIndex = intent.getIntExtra("index", 0);

		titles = new ArrayList<String>();
		fragments = new ArrayList<Fragment>();
		// Titles and fragments are filled in step, so tab i's title always matches fragment i.
		loadCategories();

		TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), titles, fragments);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);
		// Linking the tabs after setCurrentItem lets them start on the page already selected.
		tabs.setupWithViewPager(pager);
	}

	private void loadCategories() {
		// The URL is only a Config key: this reads the response HomeModel stored under its category
		// URL and sends no request. The stored value must be a JSON array, or parsing throws.
		String ret = cache.getValue("http://www.photoprint.example/index.php?s=/app/appapi/getcategory_/");
		JsonArray array = new JsonParser().parse(ret).getAsJsonArray();

		Gson gson = new Gson();
		// Each array element becomes one tab; an empty array yields a pager with no tabs.
		for (JsonElement e : array) {
			HomeContentBean bean = gson.fromJson(e, HomeContentBean.class);
			titles.add(bean.getTitle());
			List<Cover> covers = bean.getSub();
			ProductSummaryFragment fragment = new ProductSummaryFragment();
			fragment.setItemListener(itemListener);
			fragment.setCovers(covers);
			fragments.add(fragment);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_summary);
		ButterKnife.bind(this);

		setupTitle();
		initPager();
	}

}
