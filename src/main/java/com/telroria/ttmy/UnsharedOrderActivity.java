/*
 * Shows the signed-in user's orders that have not been shared yet, and refreshes them after a
 * share completes. onCreate reads the user id from the config store, loads that user's orders and
 * builds the adapter. The adapter's constructor turns each order into a thumbnail URL plus order
 * id entry for the image loader and registers itself as the list's scroll listener. Tapping a
 * row's share button opens the share screen, and a returned result code of 2 sends a broadcast,
 * reloads the orders and replaces the image loader.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.util.ImageLoader;

import java.util.List;

public class UnsharedOrderActivity extends Activity {
	private List<Orders> listnotshare;
	private TelroriaConfig config;
	private Orders orders;
	private String uid;
	private ListView lv_share;
	/**
	 * One entry per order, in list order: the thumbnail URL, a comma, then the order id. It is
	 * rebuilt whenever listnotshare is replaced.
	 */
	private String[] notshareurls;
	private NotShareAdapter notShareAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unshared_order);
		orders=new Orders(this);
		//找订单
		lv_share=(ListView) findViewById(R.id.lv_share);
		TextView empty_notshare = (TextView) findViewById(R.id.tv_empty);
		lv_share.setEmptyView(empty_notshare);
		
		config=new TelroriaConfig(this);
		uid=config.getConfig("uid");
		// This must run before the adapter is built, because the adapter's constructor sizes
		// notshareurls from this list and uses lv_share, which is already found above.
		listnotshare=orders.getOrders(500,uid);
		notShareAdapter = new NotShareAdapter(this);
		lv_share.setAdapter(notShareAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the share screen opened by a row refreshes the list; every other
		// code is ignored.
		switch (resultCode) {
		case 2:
			Intent intent = new Intent("com.telroria.ttmy.USER_ACTION");
			intent.putExtra("shareok", "shareok");
			sendBroadcast(intent);
			//更新未分享订单
			listnotshare=orders.getOrders(500,uid);
			notshareurls = new String[listnotshare.size()];
			for (int i = 0; i < listnotshare.size(); i++) {
				String ImgPath = "http://images.example/"
						+ listnotshare.get(i).imgpath
						+ "?imageView2/2/w/120";
				notshareurls[i] = ImgPath + ","
						+ listnotshare.get(i).orderid;
			}
			// A new loader is needed because the URL array was replaced. Resetting isFirstIn lets
			// the next onScroll that reports visible rows load the first batch without waiting for
			// scrolling to stop.
			notShareAdapter.mImageLoader = new ImageLoader(
					notshareurls, lv_share);
			notShareAdapter.isFirstIn = true;
			notShareAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	public void closeWindow(View v){
		finish();
	}
	
	public class NotShareAdapter extends BaseAdapter implements OnScrollListener {
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		/**
		 * Visible range from the last onScroll. mEnd is one past the last visible row, so first 3
		 * with 5 visible gives 3 and 8, covering rows 3 through 7.
		 */
		private int mStart, mEnd;
		private boolean isFirstIn = true;

		public NotShareAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			notshareurls = new String[listnotshare.size()];
			for (int i = 0; i < listnotshare.size(); i++) {
				String ImgPath = "http://images.example/"
						+ listnotshare.get(i).imgpath
						+ "?imageView2/2/w/120";
				notshareurls[i] = ImgPath + ","
						+ listnotshare.get(i).orderid;
			}
			mImageLoader = new ImageLoader(notshareurls,
					lv_share);
			lv_share.setOnScrollListener(this);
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// 如果缓存convertView为空，则需要创建View
				convertView = mInflater.inflate(R.layout.list_jtem_order_show,
						null);
				viewHolder = new ViewHolder();
				viewHolder.list_iv_showorder = (ImageView) convertView
						.findViewById(R.id.list_iv_showorder);
				viewHolder.list_imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				viewHolder.list_tv_orderid = (TextView) convertView
						.findViewById(R.id.list_tv_orderid);
				viewHolder.list_tv_title = (TextView) convertView
						.findViewById(R.id.list_tv_title);
				viewHolder.list_tv_price = (TextView) convertView
						.findViewById(R.id.list_tv_price);
				convertView.setTag(viewHolder);
			} else {
				// 将缓存的viewHolder取出来复用
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Orders orders = listnotshare.get(position);

			String ImgPath = "";
			// Orders with a null or empty image path get the default drawable and a null tag
			// instead of a network load.
			if (orders.imgpath != null && !"".equals(orders.imgpath)) {
				ImgPath = "http://images.example/" + orders.imgpath
						+ "?imageView2/2/w/120";
				Log.e("data", ImgPath);
				String imgUrlWithDate = ImgPath + "," + orders.orderid;
				// The tag uses the same URL-comma-order-id format as the notshareurls entries. It
				// is cleared in the other branch, so a recycled row never keeps an earlier row's
				// key.
				viewHolder.list_imageView.setTag(imgUrlWithDate);
				mImageLoader.showImageByAsyncTask(viewHolder.list_imageView,
						ImgPath);
			} else {
				viewHolder.list_imageView.setTag(null);
				viewHolder.list_imageView.setImageResource(R.drawable.moren);
			}

			// The listener is set again on every getView, so a recycled row opens the order now at
			// this position; the captured final orders holds that row's id.
			viewHolder.list_iv_showorder
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(UnsharedOrderActivity.this,
									ShareOrderActivity.class);
							intent.putExtra("orderid", orders.orderid);
							startActivityForResult(intent, 0);
						}
					});

			viewHolder.list_tv_title.setText(orders.catname + "-"
					+ orders.goodsname);
			viewHolder.list_tv_orderid.setText(orders.orderid);
			viewHolder.list_tv_price.setText(orders.price);

			return convertView;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mStart = firstVisibleItem;
			mEnd = firstVisibleItem + visibleItemCount;
			// Scroll-state callbacks come only when the user scrolls, so the first onScroll that
			// reports visible rows loads them once. Clearing isFirstIn stops repeats.
			if (isFirstIn && visibleItemCount > 0) {
				mImageLoader.loadImages(mStart, mEnd);
				isFirstIn = false;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Images load only when scrolling settles to idle. Flinging or touch scrolling cancels
			// pending loads, so a fast scroll does not queue work for every row it passes.
			switch (scrollState) {
			// 当不滚动时
			case OnScrollListener.SCROLL_STATE_IDLE:
				mImageLoader.loadImages(mStart, mEnd);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:// 开始滑动
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滚动
				mImageLoader.cancelAllTasks();
				break;
			}
		}
	}
	
	/**
	 * Caches one inflated row's child views as that row's tag, so findViewById runs only when the
	 * row is first inflated.
	 */
	public final class ViewHolder {
		public ImageView list_imageView;
		public TextView list_tv_title;
		public TextView list_tv_orderid;
		public TextView list_tv_price;
		public ImageView list_iv_btn_pay;
		public ImageView list_iv_btn_receive;
		public ImageView list_iv_btn_logistics;
		public ImageView list_iv_showorder;
		public ImageView list_iv_delete;
		public ImageView list_iv_detail;
	}
}
