/*
 * Shows the products of one category passed in by the calling screen, with a looping banner of
 * that category's slides above them. onCreate stores the category id and title in the shared
 * config. It then queues two independent network requests: one fills the banner and the other
 * fills the product list, and each hides or replaces its own area when nothing arrives. The banner
 * adapter wraps the slides with a copy of the last slide in front and a copy of the first at the
 * end. The page listener maps pages back to dots and jumps off the copies, while a Handler task
 * that reposts itself advances one page every five seconds unless a finger is down.
 */
package com.telroria.ttmy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.adapter.ProductAdapter;
import com.telroria.ttmy.adapter.ProductViewPagerAdapter;
import com.telroria.ttmy.fragment.ViewPagerFragment;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.LunbotuBean;
import com.telroria.ttmy.model.ProductBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表界面
 * 
 */
public class ProductListActivity extends BaseActivity {
	private ListView lv_product;
	private ProductAdapter productAdapter;
	private List<ProductBean> productBeans;
	private List<LunbotuBean> lunbotuBeans;
	private BitmapFactory.Options opts;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private ProductViewPagerAdapter vAdapter;
	private ViewPager vpProduct;
	private TextView textViewPager;
	private LinearLayout rl_dot;
	private Handler handler;
	/**
	 * Auto-scroll interval in milliseconds, used for the first post of the scroll task and for
	 * every repost.
	 */
	private int DELAY_MILLIS = 5000;
	private ArrayList<ViewPagerFragment> fms;
	/**
	 * Number of real slides. With more than one slide the pager holds pagerCount + 2 pages, and
	 * both the dot mapping in onPageSelected and the jumps in onPageScrolled rely on that layout.
	 */
	private int pagerCount;
	private TelroriaConfig config;
	private int catid;
	private LinearLayout layout_no_product;
	/**
	 * Set while a finger is on the banner so the scroll task skips its step; the touch listener
	 * writes it and PagerScrollTask reads it, both on the main thread.
	 */
	private boolean isTouchDown;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_product_list);
		loader = ImageLoader.getInstance();
		// The same placeholder shows while loading, for an empty URI and on failure; RGB_565 uses
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		lv_product = (ListView) findViewById(R.id.lv_product);
		// 获得viewpager
		vpProduct = (ViewPager) findViewById(R.id.vp_product);
		// 获得viewpager显示项的名字
		textViewPager = (TextView) findViewById(R.id.tv_name);
		// 获得放小点的容器
		rl_dot = (LinearLayout) findViewById(R.id.rl_dot);
		// 获得没有产品时显示的布局
		layout_no_product = (LinearLayout) findViewById(R.id.layout_no_product);
		productBeans = new ArrayList<ProductBean>();
		lunbotuBeans = new ArrayList<LunbotuBean>();
		// 获得上个Activity传过来的数据
		Intent intent = getIntent();
		// Defaults to 0 when the caller sent no id; both request URLs are built from this value,
		// so it must be read before initView and initData run.
		catid = intent.getIntExtra("catid", 0);
		String title = intent.getStringExtra("title");
		config = new TelroriaConfig(ProductListActivity.this);
		// 把catid存在config里
		config.setConfig("catid", catid + "");
		config.setConfig("cat_name", title);

		// The slide and product requests are queued independently and may answer in either order;
		// each one touches only its own list and views.
		initView();
		initData();
		// viewpager的滚动和点击
		viewpagerScrollAndTouch();
	}

	/**
	 * viewpager的滚动和点击
	 */
	private void viewpagerScrollAndTouch() {
		// 这是触摸的状态值
		isTouchDown = false;
		// 获取触摸事件
		vpProduct.setOnTouchListener(new View.OnTouchListener() {
			// Returns false so the ViewPager still receives and handles the gesture; the listener
			// only records whether a finger is down.
			public boolean onTouch(View v, MotionEvent event) {
				// 获取触摸的状态
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouchDown = true;
					break;
				case MotionEvent.ACTION_UP:
					isTouchDown = false;
					break;
				default:
					break;
				}
				return false;
			}

		});
		vpProduct.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 监听页面的选中
			public void onPageSelected(int currentItem) {
				// 首尾两页是循环用的副本，换算成小点的位置
				int currentDot = currentItem - 1;
				if (currentItem == pagerCount + 1) {
					currentDot = 0;
				}
				if (currentItem == 0) {
					currentDot = pagerCount - 1;
				}
				initDot(rl_dot, currentDot);
			}

			// 当页面移动的时候调用
			public void onPageScrolled(int currentItem, float positionOffset,
					int positionOffsetPixels) {

				// Once the pager is fully at rest on the leading copy, it jumps without animation
				// to the real last slide at index pagerCount; with three slides, page 0 becomes
				// page 3.
				if (currentItem == 0 && positionOffsetPixels == 0) {
					vpProduct.setCurrentItem(pagerCount, false);
				}

				// Likewise, resting on the trailing copy jumps to page 1, the real first slide, so
				// with more than one slide the banner keeps looping in either direction.
				if (currentItem == pagerCount + 1 && positionOffsetPixels == 0) {
					vpProduct.setCurrentItem(1, false);

				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// Product list request for the current category; Volley delivers the reply on the main
		// thread, so the listeners update views directly.
		String url = "http://shop.example/app/appapi/getproductlist/cate_id/"
				+ catid;

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							if (response != null && !response.equals("")
									&& !response.equals("null")) {

								// Each object needs cover, title, id and pagetotal; getString
								// throws JSONException for a missing key, which ends the loop and
								// lands in the catch.
								JSONArray jsonArray = new JSONArray(response);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									ProductBean productBean = new ProductBean();
									productBean.setCover(jsonObject
											.getString("cover"));
									productBean.setTitle(jsonObject
											.getString("title"));
									productBean.setGoodsid(jsonObject
											.getString("id"));
									productBean.setPagecount(jsonObject
											.getString("pagetotal"));
									// Appends to the list created in onCreate; initData runs once
									// per screen, so the list starts empty.
									productBeans.add(productBean);
								}
								productAdapter = new ProductAdapter(
										ProductListActivity.this, productBeans,
										ProductListActivity.this);
								lv_product.setAdapter(productAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							productAdapter = new ProductAdapter(
									ProductListActivity.this, productBeans,
									ProductListActivity.this);
							lv_product.setAdapter(productAdapter);
						} finally {
							// Runs after success, an empty reply or a parse error, so the empty
							// layout appears whenever no product was collected. Products added
							// before a JSON error stay in the list and are shown.
							showEmptyIfNoProducts();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network or HTTP error no list adapter is set, and because
						// productBeans is still empty the no-product layout is shown.
						showEmptyIfNoProducts();

					}
				});
		App.getHttpQueues().add(stringRequest);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Declared final so the error listener can capture it; it is also the cache key looked up
		// on failure, since Volley keys a GET reply by its URL.
		final String url = "http://shop.example/app/appapi/getslide/place/2/cate_id/"
				+ catid;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						jsonParser(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On failure the last cached reply for this same URL is parsed instead;
						// when there is no cache or no entry the method returns and leaves the
						// banner as it is.
						Cache mCache = App.queues.getCache();
						if (mCache == null) {
							return;
						}
						Cache.Entry entity = mCache.get(url);
						if (entity == null) {
							return;
						}
						// Decodes the cached bytes with the platform default charset.
						String response = new String(entity.data);
						jsonParser(response);
					}
				});
		App.getHttpQueues().add(stringRequest);
	}

	private void showEmptyIfNoProducts() {
		// Only ever shows the empty layout; nothing here hides it again.
		if (productBeans == null || productBeans.size() == 0) {
			layout_no_product.setVisibility(View.VISIBLE);

		}
	}

	private void hideSlidesIfNone() {
		// Hides the pager, its title and the dot row together when no slide was parsed, including
		// after a parse error or an empty or null reply.
		if (lunbotuBeans == null || lunbotuBeans.size() == 0) {
			vpProduct.setVisibility(View.GONE);
			textViewPager.setVisibility(View.GONE);
			rl_dot.setVisibility(View.GONE);

		}
	}

	/**
	 * 解析json
	 * 
	 * @param result
	 */
	private void jsonParser(String result) {
		try {
			// Uses the same empty and null guard as the product list; the banner is built only
			// when the reply passes it and every entry parses.
			if (result != null && !result.equals("") && !result.equals("null")) {
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					LunbotuBean lunbotuBean = new LunbotuBean();
					// A missing icon, pid or name throws JSONException and skips initViewPager;
					// any slides parsed before that stay in lunbotuBeans, so hideSlidesIfNone then
					// sees a non-empty list.
					lunbotuBean.setIcon(jsonObject.getString("icon"));
					lunbotuBean.setPid(jsonObject.getString("pid"));
					lunbotuBean.setName(jsonObject.getString("name"));
					lunbotuBeans.add(lunbotuBean);
				}
				initViewPager();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			hideSlidesIfNone();
		}
	}

	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		// 上面viewpage的数量
		pagerCount = lunbotuBeans.size();
		fms = new ArrayList<ViewPagerFragment>();
		for (int i = 0; i < pagerCount; i++) {
			// 添加小点
			ImageView imageDot = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			imageDot.setImageResource(R.drawable.unselectdot);
			lp.leftMargin = 20;
			imageDot.setLayoutParams(lp);
			// One dot per slide, added at index i so that child j of rl_dot matches slide j, which
			// initDot depends on.
			rl_dot.addView(imageDot, i);

			// 填充viewpager显示的内容
			ViewPagerFragment fragment = new ViewPagerFragment();
			fms.add(fragment);
		}
		// Marks the first dot and shows the first slide's name, matching page 1, which is selected
		// below.
		initDot(rl_dot, 0);
		// 为viewpage填充适配器
		vAdapter = new ProductViewPagerAdapter(getSupportFragmentManager(), fms);
		// viewpage的适配器
		vpProduct.setOffscreenPageLimit(pagerCount + 2);
		// The offscreen limit of pagerCount + 2 set above keeps every page attached, so each
		// prebuilt image view is added to the pager only once.
		vpProduct.setAdapter(new MyPagerAdapter());
		// Starts on page 1, the first real slide, not on the leading copy at 0.
		vpProduct.setCurrentItem(1, false);
		// 定时滚动viewpager
		handler = new Handler();
		PagerScrollTask task = new PagerScrollTask();
		// The first scroll happens after five seconds; the task then reposts itself.
		handler.postDelayed(task, DELAY_MILLIS);
	}

	/**
	 * viewpager小点和文字的初始化
	 * 
	 * @param rl
	 * @param i
	 */
	private void initDot(ViewGroup rl, int i) {
		// Precondition: rl holds at least count children and i is a valid slide index;
		// onPageSelected maps copy pages into 0..pagerCount-1 before calling.
		int count = lunbotuBeans.size();
		for (int j = 0; j < count; j++) {
			ImageView d = (ImageView) rl.getChildAt(j);
			// 定义一个dot
			d.setImageResource(R.drawable.unselectdot);
			if (j == i) {
				d.setImageResource(R.drawable.selectdot);
			}
		}
		// The title under the banner always follows the selected dot.
		textViewPager.setText(lunbotuBeans.get(i).getName());
		textViewPager.setAlpha(1.0f);
	}

	/**
	 * 定时滚动viewpager
	 * 
	 */
	private class PagerScrollTask implements Runnable {

		public void run() {
			// The task steps forward only when no touch is down, and always reposts itself so
			// auto-scroll resumes after a touch.
			if (!isTouchDown) {
				// Stepping from the last real slide onto the trailing copy triggers the jump back
				// to page 1 in onPageScrolled.
				vpProduct.setCurrentItem(vpProduct.getCurrentItem() + 1);
			}
			handler.postDelayed(this, DELAY_MILLIS);
		}

	}

	/**
	 * 首页图片页面的适配器
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<ImageView> images = new ArrayList<ImageView>();
		// 循环播放 ，获取的实际数据
		private ArrayList<LunbotuBean> bean = new ArrayList<LunbotuBean>();

		public MyPagerAdapter() {
			// 首页的图片页面的适配器，获取第一张和最后一张图片，用于循环播放
			bean.add(lunbotuBeans.get(lunbotuBeans.size() - 1));
			if (lunbotuBeans.size() > 1)
				bean.addAll(lunbotuBeans);
			bean.add(lunbotuBeans.get(0));
			for (LunbotuBean b : bean) {
				ImageView view = new ImageView(ProductListActivity.this);
				// Each image view is created once here and reused for its page for as long as the
				// adapter lives.
				loader.displayImage("http://images.example/" + b.getIcon()
						+ "?imageView2/2/w/700", view, options);
				final String pid = b.getPid();
				final String name = b.getName();
				setListener(view, pid, name);
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				images.add(view);

			}
		}

		/**
		 * 产品页面的点击事件
		 * 
		 * @param view
		 * @param pid
		 * @param name
		 */
		private void setListener(ImageView view, final String pid,
				final String name) {
			// The chosen product id and title go through the shared config rather than the intent,
			// so ProductActivity is started with no extras.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					config.setConfig("goodsid", pid);
					config.setConfig("goods_title", name);
					Intent intent = new Intent();
					intent.setClass(ProductListActivity.this,
							ProductActivity.class);
					startActivity(intent);
				}
			});
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the page key, which isViewFromObject compares by
			// identity.
			container.addView(images.get(position));
			return images.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return bean.size();
		}

	}

	/**
	 * 界面关闭
	 * 
	 * @param v
	 */
	public void closeWindow(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Calls finish() before super.onBackPressed(), whose default behaviour also finishes the
		// activity.
		finish();
		super.onBackPressed();
	}

	/**
	 * 百度统计
	 */
	@Override
	protected void onPause() {
		// Reports pause and resume to the statistics service.
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * 百度统计
	 */
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops pending scroll tasks so the self-reposting task stops once the screen is gone;
			// handler is null when the banner was never built.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

}
