/*
 * Shows the signed-in user's works on two swipeable pages, not yet shared first and shared second,
 * each a ListView whose adapter reads a list loaded from Works.getSharesByUid with the uid stored
 * in TelroriaConfig. Tapping a tab label moves the ViewPager to its page, and a bar half the
 * screen wide follows the drag. A row's share button writes its server_workid into the config and
 * opens ShareWorkActivity. When a started screen returns result code 1, both lists are reloaded
 * and both adapters refreshed, and leaving by any route hands back RESULT_OK with "val" set to
 * "work".
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Works;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyShareActivity extends Activity {
	/**
	 * 初始的时候，可点击分享的作品
	 */
	public static final int NOTSHARE = 1;
	/**
	 * 已分享的作品
	 */
	public static final int SHARED = 2;
	public LayoutInflater inflater;
	public ListView lv_all, lv_not_receive, lv_shared, lv_notshare;
	private TextView tv_all, tv_not_receive, tv_notpay, tv_notsend,
			tv_notshare ;
	private LinearLayout.LayoutParams layoutParams;
	private TextView tvLine;
	private ViewPager viewPager;
	private List<View> views;
	private View v_all, v_not_receive, v_notpay, v_notsend,
			v_notshare;
	private List<Map<String, Object>> mData;
	/**
	 * currIndex holds the last selected page and is replaced in onPageSelected; bmpW and offset
	 * are set by InitImageView.
	 */
	private int bmpW, offset = 0, currIndex = 0;
	/**
	 * Row sources for the two pages; the adapters read these fields on every call rather than
	 * keeping a copy, so assigning a new list and calling notifyDataSetChanged is all a reload
	 * needs.
	 */
	private List<Works> listnotshare , listshared;
	private Works works;
	/**
	 * Read once in onCreate: uid picks whose works are loaded, and config is where row buttons
	 * write the chosen server_workid before starting the share screen.
	 */
	private TelroriaConfig config;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_my_share);

		config = new TelroriaConfig(this);
		uid = config.getConfig("uid");
		
		works = new Works(this);

		tvLine = (TextView) findViewById(R.id.tvLine);

		// Two tabs share the width, so the bar is half of it; on a 1080-pixel-wide display it
		// becomes 540 pixels, and onPageScrolled reuses this width as the step per page.
		int windth = this.getWindowManager().getDefaultDisplay().getWidth();
		int lineWidth = windth / 2;
		layoutParams = (LinearLayout.LayoutParams) tvLine.getLayoutParams();
		layoutParams.width = lineWidth;
		tvLine.setLayoutParams(layoutParams);

		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = this.getLayoutInflater();
		v_notpay = inflater.inflate(R.layout.list, null);
		lv_shared = (ListView) v_notpay.findViewById(R.id.listView);
		TextView empty_notpay = (TextView) v_notpay.findViewById(R.id.tv_empty);
		lv_shared.setEmptyView(empty_notpay);
		// Status 1 fills the shared page; its view is added to the pager second, so it is page 1.
		listshared = works.getSharesByUid(1,uid);
		sharedAdapter = new SharedAdapter(this);
		lv_shared.setAdapter(sharedAdapter);

		v_notsend = inflater.inflate(R.layout.list, null);
		lv_notshare = (ListView) v_notsend.findViewById(R.id.listView);
		TextView empty_notsend = (TextView) v_notsend
				.findViewById(R.id.tv_empty);
		lv_notshare.setEmptyView(empty_notsend);
		// Status 0 fills the not-shared page, which becomes page 0.
		listnotshare = works.getSharesByUid(0,uid);
		notShareAdapter = new NotShareAdapter(this);
		lv_notshare.setAdapter(notShareAdapter);

		// Insertion order fixes the page indexes, 0 not shared and 1 shared, which the tab click
		// listeners below rely on.
		views.add(v_notsend);
		views.add(v_notpay);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		tv_notpay = (TextView) findViewById(R.id.tv_notpay);
		tv_notsend = (TextView) findViewById(R.id.tv_notsend);
		// tv_notpay leads to page 1 (shared) and tv_notsend to page 0 (not shared), matching the
		// order the views were added.
		tv_notpay.setOnClickListener(new MyOnClickListener(1));
		tv_notsend.setOnClickListener(new MyOnClickListener(0));

		InitImageView();
		// Both adapters use loader and options in getView, so both must be set before the lists
		// first lay out their rows.
		loader = ImageLoader.getInstance();

		// One options object serves every thumbnail: the moren drawable stands in while loading,
		// for a null or empty URI and on failure, results are cached in memory and on disk, and
		// RGB_565 takes two bytes per pixel against four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.moren)
			.showImageForEmptyUri(R.drawable.moren).showImageOnFail(R.drawable.moren)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	private DisplayImageOptions options;  
    private ImageLoader loader;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Switches on resultCode, not requestCode, so any returning child that sets result code 1
		// triggers a reload whatever request started it; other codes change nothing.
		switch (resultCode)
		{
		case 1:
			// Both lists are queried again because a work may have changed status; replacing the
			// fields before notifying lets each adapter see the new size in getCount.
			listnotshare = works.getSharesByUid(0,uid);
			listshared = works.getSharesByUid(1,uid);
			notShareAdapter.notifyDataSetChanged();
			sharedAdapter.notifyDataSetChanged();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 头标滑动初始化
	 */
	private void InitImageView() {
		// The bitmap is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.shoujihx).getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// offset centres an item of width bmpW in a third of the screen: with a 1080-pixel screen
		// and a 100-pixel image, (360 - 100) / 2 = 130.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			layoutParams = (LinearLayout.LayoutParams) tvLine.getLayoutParams();
			// Only moves the bar while arg1, the fraction scrolled past page arg0, is non-zero;
			// the settled callback with 0 is skipped, so the margin keeps the last value computed
			// during the drag.
			if (layoutParams != null && arg1 != 0) {

				// The margin is pages travelled times the bar width: with a 540-pixel bar, halfway
				// from page 0 gives (0 + 0.5) * 540 = 270.
				layoutParams.leftMargin = (int) ((arg0 + arg1) * layoutParams.width);
				tvLine.setLayoutParams(layoutParams);
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			// currIndex is read for the animation's start before it is replaced by the selected
			// page.
			currIndex = arg0;
			animation.setFillAfter(true);
			animation.setDuration(300);
		}

	}

	/**
	 * Moves the pager to a fixed page index when a tab label is clicked; ViewPager then reports
	 * the selection to MyOnPageChangeListener.
	 */
	private class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Serves the prebuilt page views; nothing is inflated here, and each view doubles as its page
	 * key, which is why isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing only detaches the view; it stays in mListViews, so instantiateItem can add
			// the same view back, with its ListView and adapter intact, when the page returns.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	public void showInfo(int position) {

		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("确定要删除吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();

	}

	/**
	 * Sets the same result that finish sets again, so callers get RESULT_OK with "val" = "work"
	 * either way.
	 */
	public void closeWindow(View view) {
		Intent intent = new Intent();
		intent.putExtra("val", "work");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("val", "work");
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Builds rows of either status from one list: status 1 rows use list_item_shared with a
	 * share-again view, all others list_item_share with a share view.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Works model;
		private List<Works> list;
		private int _status;

		public MyAdapter(Context context, int status) {
			this.mInflater = LayoutInflater.from(context);
			this.model = new Works(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			Log.i("adapter", position + "");
			ViewHolder holder = new ViewHolder();

			if (view == null) {
				// The row layout is chosen by the work's status when a view is first created.
				if (list.get(position).status == 1) {
					view = mInflater.inflate(R.layout.list_item_shared, null,
							false);

					holder.list_iv_share_again = (ImageView) view
							.findViewById(R.id.list_iv_share_again);
				} else {
					view = mInflater.inflate(R.layout.list_item_share, null,
							false);

					holder.list_iv_share = (ImageView) view
							.findViewById(R.id.list_iv_share);
				}

				holder.list_imageView = (ImageView) view
						.findViewById(R.id.list_imageView);

				holder.list_tv_catname = (TextView) view
						.findViewById(R.id.list_tv_catname);

				holder.list_tv_goodsname = (TextView) view
						.findViewById(R.id.list_tv_goodsname);
				holder.list_tv_spec = (TextView) view
						.findViewById(R.id.list_tv_spec);
				holder.list_tv_pagecount = (TextView) view
						.findViewById(R.id.list_tv_pagecount);
				holder.list_tv_datetime = (TextView) view
						.findViewById(R.id.list_tv_datetime);

				if (!list.get(position).picUrl.equals("")) {

					String ImgPath = "http://cdn-one.example/"
							+ list.get(position).picUrl + "?imageView2/2/w/120";
					Log.i("MyOrderActivity", ImgPath);
					HttpGet httpRequest = new HttpGet(ImgPath);
					Bitmap bitmap = null;
					HttpClient httpclient = new DefaultHttpClient();
					try {
						HttpResponse httpResponse = httpclient
								.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							HttpEntity httpEntity = httpResponse.getEntity();
							InputStream is = httpEntity.getContent();
							bitmap = BitmapFactory.decodeStream(is);
							holder.list_imageView.setImageBitmap(bitmap);
							is.close();
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if ((bitmap != null) && (bitmap.isRecycled())) {
							bitmap.recycle();
							System.gc();
						}
					}
				}

				holder.list_tv_catname.setText(list.get(position).className);

				holder.list_tv_goodsname.setText(list.get(position).title);
				holder.list_tv_spec.setText(list.get(position).spec);
				holder.list_tv_pagecount.setText(list.get(position).pagenum);
				holder.list_tv_datetime.setText(list.get(position).datetime);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// The click target is picked by status again, matching which of the two share views
			// this row's layout holds.
			if (list.get(position).status == 1) {
				holder.list_iv_share_again
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								Log.i("server_workid",
										list.get(position).server_workid);
								config.setConfig("server_workid",
										list.get(position).server_workid);
								startActivityForResult(intent, 0);
							}
						});
			} else {
				holder.list_iv_share.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Log.i("server_workid",
								list.get(position).server_workid);
						config.setConfig("server_workid",
								list.get(position).server_workid);
						startActivityForResult(intent, 0);
					}
				});
			}

			return view;
		}

	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips findViewById; only one
	 * of list_iv_share and list_iv_share_again is filled, according to which row layout was
	 * inflated.
	 */
	public final class ViewHolder {
		public ImageView list_iv_share, list_iv_share_again, list_imageView;
		public TextView list_tv_catname, list_tv_goodsname, list_tv_spec,
				list_tv_pagecount, list_tv_datetime;

	}
	
	/**
	 * Binds listshared rows to list_item_shared, where every row has a share-again button.
	 */
	public class SharedAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public SharedAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return listshared.size();
		}

		@Override
		public Object getItem(int position) {
			return listshared.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated and its views cached only when the ListView offers none to
			// recycle; otherwise the cached holder is reused and every field is rebound below,
			// since the recycled row may have shown a different work.
			if(view==null){
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_shared, null);
				holder.list_iv_share_again = (ImageView) view.findViewById(R.id.list_iv_share_again);
				holder.list_imageView  = (ImageView) view.findViewById(R.id.list_imageView);
				holder.list_tv_catname = (TextView) view.findViewById(R.id.list_tv_catname);
				holder.list_tv_goodsname = (TextView) view.findViewById(R.id.list_tv_goodsname);
				holder.list_tv_spec = (TextView) view.findViewById(R.id.list_tv_spec);
				holder.list_tv_pagecount = (TextView) view.findViewById(R.id.list_tv_pagecount);
				holder.list_tv_datetime = (TextView) view.findViewById(R.id.list_tv_datetime);
				view.setTag(holder);
			}else{
				holder = (ViewHolder)view.getTag();
			}
			final Works work = listshared.get(position);
			
			// The order of checks matters: "".equals(null) is false, so a null picUrl passes the
			// first test and is stopped by the null check. In that case the empty-URI image is shown.
			if (!"".equals(work.picUrl) && work.picUrl != null) {
				String ImgPath = "http://cdn-two.example/"
						+ work.picUrl + "?imageView2/2/w/120";
				Log.i("MyOrderActivity", ImgPath);
				// The URL is also kept as the image view's tag.
				holder.list_imageView.setTag(ImgPath);
				// 异步加载缩略图
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				loader.displayImage(null, holder.list_imageView, options);
			}

			holder.list_tv_catname.setText( work.className);
			holder.list_tv_goodsname.setText(work.title);
			holder.list_tv_spec.setText(work.spec);
			// The page count gets a P suffix, so 12 shows as 12P.
			holder.list_tv_pagecount.setText(work.pagenum+"P");
			holder.list_tv_datetime.setText(work.datetime);
			
			// The listener is replaced on each bind and captures this position's work, so a
			// recycled row never acts on the work it showed before.
			holder.list_iv_share_again.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Log.i("server_workid", work.server_workid);
					config.setConfig("server_workid", work.server_workid);
					// Uses startActivity, so this return path never reaches onActivityResult and
					// the lists are not reloaded when it comes back.
					intent.setClass(MyShareActivity.this, ShareWorkActivity.class);
					startActivity(intent);
					
				}
			});
			return view;
		}

	}
	/**
	 * Binds listnotshare rows to list_item_share, mirroring SharedAdapter except for how the share
	 * button starts the next screen.
	 */
	public class NotShareAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NotShareAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listnotshare.size();

		}

		@Override
		public Object getItem(int position) {
			return listnotshare.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.list_item_share, null);

				holder.list_iv_share = (ImageView) view.findViewById(R.id.list_iv_share);
				holder.list_imageView  = (ImageView) view.findViewById(R.id.list_imageView);
				
				holder.list_tv_catname = (TextView) view.findViewById(R.id.list_tv_catname);
				holder.list_tv_goodsname = (TextView) view.findViewById(R.id.list_tv_goodsname);
				holder.list_tv_spec = (TextView) view.findViewById(R.id.list_tv_spec);
				holder.list_tv_pagecount = (TextView) view.findViewById(R.id.list_tv_pagecount);
				holder.list_tv_datetime = (TextView) view.findViewById(R.id.list_tv_datetime);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Works work = listnotshare.get(position);
			
			// Same test as SharedAdapter: empty check first, then null check, and either case
			// hands null to the loader so the placeholder from options shows.
			if (!"".equals(work.picUrl) && work.picUrl != null) {
				String ImgPath = "http://cdn-two.example/"
						+ work.picUrl + "?imageView2/2/w/120";
				Log.i("MyOrderActivity", ImgPath);
				holder.list_imageView.setTag(ImgPath);
				// 异步加载缩略图
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				loader.displayImage(null, holder.list_imageView, options);
			}

			holder.list_tv_catname.setText(work.className);
			holder.list_tv_goodsname.setText(work.title);
			holder.list_tv_spec.setText(work.spec);
			holder.list_tv_pagecount.setText(work.pagenum+"P");
			holder.list_tv_datetime.setText(work.datetime);
			
			// Rebound on each call with this position's work, for the same recycling reason as in
			// SharedAdapter.
			holder.list_iv_share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Log.i("server_workid", work.server_workid);
					config.setConfig("server_workid", work.server_workid);
					intent.setClass(MyShareActivity.this, ShareWorkActivity.class);
					// Started for a result with request code 0, so if ShareWorkActivity returns
					// result code 1, onActivityResult reloads both pages from Works.
					startActivityForResult(intent, 0);
					
				}
			});
			return view;
		}
	}
	/**
	 * Both are assigned in onCreate and refreshed by onActivityResult after their lists are
	 * replaced.
	 */
	private NotShareAdapter notShareAdapter;
	private SharedAdapter sharedAdapter;
	@Override
	protected void onPause() {
		// Reports the pause to StatService before the superclass call; onResume makes the matching
		// report, so each visible period is bracketed.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

}
