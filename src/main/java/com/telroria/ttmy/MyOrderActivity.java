/*
 * Shows the signed-in user's orders as four swipeable list pages, one per order status, with a row
 * of four tabs kept in step with the current page. On create it either builds the pages straight
 * from the Orders store, when the "is_have_orderdata" config entry is non-empty, or first fetches
 * the user's order list over HTTP, refills the store and then builds them. Each list adapter reads
 * one of the four list fields at call time, so every refresh reloads a field from Orders by status
 * and calls notifyDataSetChanged. Row buttons run background POSTs that confirm receipt or delete
 * an order and, on status "1", update the store and the affected pages.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.PayActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity {
	/**
	 * Root views of the pager pages, inflated in initData.
	 */
	private View v_notpay, v_notsend, v_notshare, v_all, v_finished, v_not_receive;
	private NotPayAdapter notPayAdapter;
	private FinishAdapter finishAdapter;
	private NotShareAdapter notShareAdapter;
	private NotReceiveAdapter notReceiveAdapter;

	/**
	 * Per-status order lists read by the adapters on every call; a refresh replaces the list in
	 * the field, and the adapter picks up the new one because it never keeps its own reference.
	 */
	private List<Orders> listnotpay, listnotreceive, listfinish, listnotshare;

	/**
	 * Page views in pager order: 0 unpaid, 1 not received, 2 to share, 3 finished. Tab indices and
	 * the "type" extra use the same order.
	 */
	private List<View> views;
	private ViewPager viewPager;

	private int currIndex = 0;

	public ListView lv_notpay, lv_notsend, lv_notshare, lv_all, lv_finished,
			lv_not_receive;

	public LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Orders helper used to read lists by status, update a status and delete; created once in
	 * onCreate and shared by the adapters and both tasks.
	 */
	private Orders orders;
	/**
	 * One dialog shared by the initial load and by the completion of both background tasks.
	 */
	private ProgressDialog mProgressDialog;
	private String uid;
	private TelroriaConfig config;
	/**
	 * Index of the page to open first, taken from the "type" intent extra, 0 when absent.
	 */
	private int type;
	/**
	 * Request code used when opening PayActivity from an unpaid row.
	 */
	private static final int REQUEST_CODE_SUBMIT = 1;

	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Result codes checked in onActivityResult: PAY_SUC_BACK reloads the unpaid and not-received
	 * lists, SHARE_OK reloads the to-share and finished lists.
	 */
	public static final int PAY_SUC_BACK = 1;
	public static final int SHARE_OK = 2;

	private LinearLayout ll_pay, ll_print, ll_unreceive, ll_receive;
	private ImageView iv_pay, iv_print, iv_unreceive, iv_receive;
	private TextView tv_pay, tv_print, tv_unreceive, tv_receive;

	/**
	 * Config and uid are read before any load because every list query and the fetch URL use uid;
	 * the dialog and image options are set up before initData or getOrderData can use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		type = getIntent().getIntExtra("type", 0);
		config = new TelroriaConfig(this);
		uid = config.getConfig("uid");
		mProgressDialog = new ProgressDialog(this);
		viewPager = (ViewPager) findViewById(R.id.vPager);

		views = new ArrayList<View>();
		inflater = getLayoutInflater();
		orders = new Orders(this);
		loader = ImageLoader.getInstance();
		// The same placeholder drawable shows while loading, for an empty URI and on failure;
		// images are cached in memory and on disk and decoded as RGB_565, two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_print = (LinearLayout) findViewById(R.id.ll_print);
		ll_unreceive = (LinearLayout) findViewById(R.id.ll_unreceive);
		ll_receive = (LinearLayout) findViewById(R.id.ll_receive);
		// Each tab click moves the pager to index 0-3; the page change listener then updates the
		// tab highlight.
		ll_pay.setOnClickListener(new MyOnClickListener(0));
		ll_print.setOnClickListener(new MyOnClickListener(1));
		ll_unreceive.setOnClickListener(new MyOnClickListener(2));
		ll_receive.setOnClickListener(new MyOnClickListener(3));
		iv_pay = (ImageView) findViewById(R.id.iv_pay);
		iv_print = (ImageView) findViewById(R.id.iv_print);
		iv_unreceive = (ImageView) findViewById(R.id.iv_unreceive);
		iv_receive = (ImageView) findViewById(R.id.iv_receive);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		tv_print = (TextView) findViewById(R.id.tv_print);
		tv_receive = (TextView) findViewById(R.id.tv_receive);
		tv_unreceive = (TextView) findViewById(R.id.tv_unreceive);

		// Any non-empty stored value skips the network and builds the pages from stored orders;
		// null or "" calls getOrderData, which builds them only after a response arrives.
		String is_have_orderdata = config.getConfig("is_have_orderdata");
		if (is_have_orderdata != null && !"".equals(is_have_orderdata)) {
			showDialog();
			initData();
			dismissDialog();
		} else {
			getOrderData();
		}
	}

	// 返回首页按钮
		public void goHome(View view) {
			// Starts MainActivity without finishing this activity.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

	/**
	 * GETs the uid's order list and expects a JSON array of objects, each carrying every string
	 * field read below.
	 */
	private void getOrderData() {
		String url = "http://shop.example/app/order/orderlist/uid/" + uid;
		showDialog();
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// A response that is not a JSON array, or an element missing any read
							// key, throws JSONException; the catch then skips initData, so no
							// pages are built, while finally still dismisses the dialog. Elements
							// added before the failing one remain added.
							JSONArray json = new JSONArray(response);
							Orders orders = new Orders(MyOrderActivity.this);
							// Called once before the add() loop, so this pass adds only the
							// fetched array.
							orders.empty();
							for (int index = 0; index < json.length(); index++) {
								JSONObject j = json.getJSONObject(index);
								// The first argument is the element's "id"; the second is the
								// local uid, not a value from the response.
								orders.add(j.getString("id"), uid,
										j.getString("orderid"),
										j.getString("works_id"),
										j.getString("productid"),
										j.getString("addressid"),
										j.getString("status"),
										j.getString("pic"),
										j.getString("category"),
										j.getString("name"),
										j.getString("create_time"),
										j.getString("total"),
										j.getString("num"),
										j.getString("isshare"),
										j.getString("oprice"),
										j.getString("pagetotal"),
										j.getString("page_standard"),
										j.getString("send_time"),
										j.getString("end_time"),
										j.getString("tool"),
										j.getString("toolid"));

							}
							// Pages are built only after every element is added, so the status
							// queries in initData see the fetched orders.
							initData();
						} catch (JSONException e) {
							// 返回数据无法解析时不显示订单
						} finally {
							dismissDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog closes and a toast shows; no pages are
						// built, so the pager stays empty.
						dismissDialog();
						Toast.makeText(MyOrderActivity.this, "网络异常，请检查!", 0)
								.show();
					}
				});
		// The tag lets onDestroy cancel this request so its callbacks are not delivered to a
		// destroyed activity.
		stringRequest.setTag("getOrderList");
		App.requestQueue.add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		App.requestQueue.cancelAll("getOrderList");
		super.onDestroy();
	}

	private void showDialog() {
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.show();
	}

	private void dismissDialog() {
		mProgressDialog.dismiss();
	}

	/**
	 * Builds each page as: inflate, attach the empty-state view, load its list by status, then set
	 * the adapter. The list must be set before setAdapter because getCount reads the field. Each
	 * call appends four more views to views.
	 */
	@SuppressLint("InflateParams")
	private void initData() {
		// 未付款
		v_notpay = inflater.inflate(R.layout.listnotpay, null);
		lv_notpay = (ListView) v_notpay.findViewById(R.id.listView);
		TextView empty_notpay = (TextView) v_notpay.findViewById(R.id.tv_empty);
		lv_notpay.setEmptyView(empty_notpay);
		// Status 100 fills the unpaid page.
		listnotpay = orders.getOrders(100, uid);
		notPayAdapter = new NotPayAdapter(this);
		lv_notpay.setAdapter(notPayAdapter);
		lv_notpay
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {
						// Opens payment for the tapped order with its orderid and price; the
						// result code it returns drives onActivityResult.
						Intent intent = new Intent();
						intent.setClass(MyOrderActivity.this,
								PayActivity.class);
						Orders orders = listnotpay.get(position);
						intent.putExtra("orderid", orders.orderid);
						intent.putExtra("price", orders.price);
						MyOrderActivity.this.startActivityForResult(intent,
								REQUEST_CODE_SUBMIT);
					}
				});

		// 未收货
		v_not_receive = inflater.inflate(R.layout.listnotreceive, null);
		TextView empty_not_receive = (TextView) v_not_receive
				.findViewById(R.id.tv_empty);
		lv_not_receive = (ListView) v_not_receive.findViewById(R.id.listView);
		lv_not_receive.setEmptyView(empty_not_receive);
		// Status 200 fills the not-received page.
		listnotreceive = orders.getOrders(200, uid);
		notReceiveAdapter = new NotReceiveAdapter(this);
		lv_not_receive.setAdapter(notReceiveAdapter);

		// 去晒单
		v_notshare = inflater.inflate(R.layout.listnotshare, null);
		TextView empty_notshare = (TextView) v_notshare
				.findViewById(R.id.tv_empty);
		lv_notshare = (ListView) v_notshare.findViewById(R.id.listView);
		lv_notshare.setEmptyView(empty_notshare);
		// Status 400 fills the to-share page.
		listnotshare = orders.getOrders(400, uid);
		notShareAdapter = new NotShareAdapter(this);
		lv_notshare.setAdapter(notShareAdapter);

		// 已完成
		v_finished = inflater.inflate(R.layout.listfinish, null);
		lv_finished = (ListView) v_finished.findViewById(R.id.lv_finish);
		TextView empty_finish = (TextView) v_finished
				.findViewById(R.id.tv_empty);
		lv_finished.setEmptyView(empty_finish);
		// Status 500 fills the finished page.
		listfinish = orders.getOrders(500, uid);
		finishAdapter = new FinishAdapter(this);
		lv_finished.setAdapter(finishAdapter);

		// This add order fixes page indices 0-3, which tab clicks and the type extra rely on.
		views.add(v_notpay);

		views.add(v_not_receive);
		views.add(v_notshare);
		views.add(v_finished);
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The first tab is highlighted even when type is nonzero; because the listener is attached
		// before setCurrentItem, moving to another page fires onPageSelected and highlights the
		// matching tab instead.
		iv_pay.setSelected(true);
		tv_pay.setTextColor(Color.parseColor("#808080"));
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(type);
	}

	/**
	 * Rows for finished orders, each with a delete button.
	 */
	public class FinishAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public FinishAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listfinish.size();
		}

		@Override
		public Object getItem(int position) {
			return listfinish.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates and looks up child views only when no recycled row is given; recycled rows
		 * carry their ViewHolder in the tag. Every text, image and listener is then set again,
		 * since a recycled row still shows the previous order's values.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_jtem_order_finish, null);
				holder = new ViewHolder();
				holder.list_imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				holder.list_tv_orderid = (TextView) convertView
						.findViewById(R.id.list_tv_orderid);
				holder.list_tv_title = (TextView) convertView
						.findViewById(R.id.list_tv_title);
				holder.list_tv_price = (TextView) convertView
						.findViewById(R.id.list_tv_price);
				holder.tv_endtime = (TextView) convertView
						.findViewById(R.id.tv_endtime);
				holder.tv_tool = (TextView) convertView.findViewById(R.id.tv_tool); 
				holder.tv_toolid = (TextView) convertView.findViewById(R.id.tv_toolid); 
				holder.list_iv_delete = (ImageView) convertView.findViewById(R.id.list_iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Orders orders = listfinish.get(position);
			String ImgPath = orders.imgpath;
			// The "" check is null-safe, so both a null and an empty path reach the else branch.
			if (!"".equals(ImgPath) && ImgPath != null) {
				// A stored path such as "a.jpg" becomes the image host prefix, then "a.jpg", then
				// the fixed resize query suffix.
				ImgPath = "http://images.shop.example/" + ImgPath + "?imageView2/2/w/200";
				Log.i("MyOrderActivity", ImgPath);
				holder.list_imageView.setTag(ImgPath);
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				// Passing null still resets a recycled ImageView, showing the empty-URI
				// placeholder rather than the previous row's picture.
				loader.displayImage(null, holder.list_imageView, options);
			}
			holder.list_tv_title.setText(orders.catname + "-"
					+ orders.goodsname);
			holder.list_tv_orderid.setText(orders.orderid);
			holder.list_tv_price.setText(orders.price);
			holder.tv_endtime.setText(orders.end_time);
			holder.tv_tool.setText(orders.tool);
			holder.tv_toolid.setText(orders.toolid);
			// A fresh listener on every bind keeps the button tied to the order now shown in the
			// row; it sends the order's _id, not its orderid.
			holder.list_iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new DeleteOrderTask().execute(orders._id);
				}
			});
			return convertView;
		}

	}

	/**
	 * Dispatches on resultCode, not requestCode, so any launched activity returning PAY_SUC_BACK
	 * or SHARE_OK triggers a reload; other codes only reach super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (resultCode) {
		case PAY_SUC_BACK:
			// Both lists are reloaded because an order can move from unpaid to not received.
			listnotpay = orders.getOrders(100, uid);
			listnotreceive = orders.getOrders(200, uid);
			notPayAdapter.notifyDataSetChanged();
			notReceiveAdapter.notifyDataSetChanged();

			break;

		case SHARE_OK:
			listfinish = orders.getOrders(500, uid);
			listnotshare = orders.getOrders(400, uid);
			notShareAdapter.notifyDataSetChanged();
			finishAdapter.notifyDataSetChanged();

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clears all four tabs, then selects the one for the page; positions outside 0-3 leave every
	 * tab cleared. Position 1 maps to the print tab, 2 to unreceive and 3 to receive.
	 */
	private void titleChange(int position) {
		initAll();
		switch (position) {
		case 0:
			iv_pay.setSelected(true);
			tv_pay.setTextColor(Color.parseColor("#808080"));
			break;
		case 1:
			iv_print.setSelected(true);
			tv_print.setTextColor(Color.parseColor("#808080"));
			break;
		case 2:
			iv_unreceive.setSelected(true);
			tv_unreceive.setTextColor(Color.parseColor("#808080"));
			break;
		case 3:
			iv_receive.setSelected(true);
			tv_receive.setTextColor(Color.parseColor("#808080"));
			break;

		default:
			break;
		}

	}

	/**
	 * Resets all four icons to unselected and their labels to the unselected color used by every
	 * tab.
	 */
	private void initAll() {
		iv_pay.setSelected(false);
		iv_print.setSelected(false);
		iv_receive.setSelected(false);
		iv_unreceive.setSelected(false);
		tv_pay.setTextColor(Color.parseColor("#efcdcd"));
		tv_print.setTextColor(Color.parseColor("#efcdcd"));
		tv_receive.setTextColor(Color.parseColor("#efcdcd"));
		tv_unreceive.setTextColor(Color.parseColor("#efcdcd"));

	}

	/**
	 * Serves the prebuilt page views: the view itself is the page key, so isViewFromObject
	 * compares by identity, and pages are only added to and removed from the container, never
	 * reinflated.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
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

	/**
	 * Only page selection is handled; it keeps the tab highlight in step with swipes and with
	 * programmatic moves.
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			titleChange(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	}

	/**
	 * Joins the title and each non-null, non-empty message with newlines, e.g. ("A", "", "B")
	 * gives "A\nB", and shows it in a dialog whose single OK button just closes it.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();

	}

	/**
	 * Rows for orders awaiting a share, showing send time and tool fields; rows have no buttons of
	 * their own.
	 */
	public class NotShareAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public NotShareAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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

		/**
		 * Same holder reuse as the other adapters: lookups run only on inflation, and the values
		 * are rebound on every call.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_jtem_order_show,
						null);
				holder = new ViewHolder();
				holder.list_imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				holder.list_tv_orderid = (TextView) convertView
						.findViewById(R.id.list_tv_orderid);
				holder.list_tv_title = (TextView) convertView
						.findViewById(R.id.list_tv_title);
				holder.list_tv_price = (TextView) convertView
						.findViewById(R.id.list_tv_price);
				holder.tv_sendtime = (TextView)convertView.findViewById(R.id.tv_sendtime);
				holder.tv_tool = (TextView)convertView.findViewById(R.id.tv_tool);
				holder.tv_toolid = (TextView)convertView.findViewById(R.id.tv_toolid);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Orders orders = listnotshare.get(position);
			Log.e("data",listnotshare.size()+"");
			String ImgPath = orders.imgpath;
			if (!"".equals(ImgPath) && ImgPath != null) {
				ImgPath = "http://images.shop.example/" + ImgPath + "?imageView2/2/w/200";
				Log.i("MyOrderActivity", ImgPath);
				holder.list_imageView.setTag(ImgPath);
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				loader.displayImage(null, holder.list_imageView, options);
			}
			holder.list_tv_title.setText(orders.catname + "-"
					+ orders.goodsname);
			holder.list_tv_orderid.setText(orders.orderid);
			holder.list_tv_price.setText(orders.price);
			holder.tv_sendtime.setText(orders.send_time);
			holder.tv_tool.setText(orders.tool);
			holder.tv_toolid.setText(orders.toolid);
			return convertView;
		}
	}

	/**
	 * Rows for orders not yet received, each with a confirm-receipt button.
	 */
	public class NotReceiveAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NotReceiveAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listnotreceive.size();
		}

		@Override
		public Object getItem(int position) {
			return listnotreceive.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_jtem_order_receive, null);
				holder = new ViewHolder();
				holder.list_imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				holder.list_tv_orderid = (TextView) convertView
						.findViewById(R.id.list_tv_orderid);
				holder.list_tv_title = (TextView) convertView
						.findViewById(R.id.list_tv_title);
				holder.list_tv_price = (TextView) convertView
						.findViewById(R.id.list_tv_price);
				holder.list_tv_oprice = (TextView) convertView
						.findViewById(R.id.list_tv_oprice);
				holder.list_tv_pagetotal = (TextView) convertView
						.findViewById(R.id.list_tv_pagetotal);
				holder.list_tv_page_standard = (TextView) convertView
						.findViewById(R.id.list_tv_page_standard);
				// The strike-through is set once on inflation; the paint flags stay on the view
				// across recycling.
				holder.list_tv_oprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				holder.list_iv_btn_receive = (ImageView) convertView.findViewById(R.id.list_iv_btn_receive);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Orders orders = listnotreceive.get(position);
			String ImgPath = orders.imgpath;
			if (!"".equals(ImgPath) && ImgPath != null) {
				ImgPath = "http://images.shop.example/" + ImgPath + "?imageView2/2/w/200";
				Log.i("MyOrderActivity", ImgPath);
				holder.list_imageView.setTag(ImgPath);
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				loader.displayImage(null, holder.list_imageView, options);
			}
			holder.list_tv_title.setText(orders.catname + "-"
					+ orders.goodsname);
			// The orderid view shows the creation time: datetime is in seconds and times 1000
			// gives milliseconds, e.g. "1500" becomes 1500000. A non-numeric or empty value throws
			// NumberFormatException here.
			holder.list_tv_orderid.setText(CommonUtils.getDateToString(Long
					.parseLong(orders.datetime) * 1000));
			holder.list_tv_price.setText(orders.price);
			holder.list_tv_oprice.setText(orders.oprice);
			holder.list_tv_pagetotal.setText(orders.pagetotal + "页");
			holder.list_tv_page_standard.setText(orders.page_standard);
			holder.list_iv_btn_receive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the orderid, not _id, to the confirm task.
					new ReceiveTask().execute(orders.orderid);
				}
			});
			return convertView;
		}

	}

	// 确认收获更改状态
	class ReceiveTask extends AsyncTask<String, Void, String> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order and
		 * makes the value visible to the UI thread.
		 */
		private String orderid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Runs off the UI thread, posting the id as form field "id" through C.post and handing the
		 * raw reply to onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {
			orderid = params[0];
			BasicNameValuePair orderid_value = new BasicNameValuePair("id",
					orderid);// 订单id
			List<NameValuePair> nvps_charge = new ArrayList<NameValuePair>();
			nvps_charge.add(orderid_value);
			String returnStr = C.post("http://shop.example/app/order/confirmgoods/id/",
					nvps_charge);
			return returnStr;
		}

		/**
		 * Only a JSON object whose "status" is "1" counts as success; a parse failure leaves
		 * status null, so the failure toast shows.
		 */
		@Override
		protected void onPostExecute(String data) {
			mProgressDialog.dismiss();
			String status = null;
			try {
				JSONObject strobject = new JSONObject(data);
				status = strobject.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if ("1".equals(status)) {
				// Writes status 500 for this orderid, then reloads both affected lists, so the
				// order leaves the not-received page and appears on the finished page.
				orders.updateByOrderid(500 + "", "status", orderid);
				listnotreceive = orders.getOrders(200, uid);
				listfinish = orders.getOrders(500, uid);
				notReceiveAdapter.notifyDataSetChanged();
				finishAdapter.notifyDataSetChanged();

			} else {
				Toast.makeText(MyOrderActivity.this, "确认收货失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Rows for unpaid orders; taps are handled by the item click listener set in initData, not by
	 * views inside the row.
	 */
	public class NotPayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NotPayAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listnotpay.size();
		}

		@Override
		public Object getItem(int position) {
			return listnotpay.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_jtem_order_notpay,
						null);
				holder = new ViewHolder();
				holder.list_imageView = (ImageView) convertView
						.findViewById(R.id.list_imageView);
				holder.list_tv_orderid = (TextView) convertView
						.findViewById(R.id.list_tv_orderid);
				holder.list_tv_title = (TextView) convertView
						.findViewById(R.id.list_tv_title);
				holder.list_tv_price = (TextView) convertView
						.findViewById(R.id.list_tv_price);
				holder.list_tv_oprice = (TextView) convertView
						.findViewById(R.id.list_tv_oprice);
				holder.list_tv_pagetotal = (TextView) convertView
						.findViewById(R.id.list_tv_pagetotal);
				holder.list_tv_page_standard = (TextView) convertView
						.findViewById(R.id.list_tv_page_standard);
				holder.list_tv_oprice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Orders orders = listnotpay.get(position);
			String ImgPath = orders.imgpath;
			if (!"".equals(ImgPath) && ImgPath != null) {
				ImgPath = "http://images.shop.example/" + ImgPath + "?imageView2/2/w/200";
				Log.i("MyOrderActivity", ImgPath);
				holder.list_imageView.setTag(ImgPath);
				loader.displayImage(ImgPath, holder.list_imageView, options);
			} else {
				loader.displayImage(null, holder.list_imageView, options);
			}
			holder.list_tv_title.setText(orders.catname + "-"
					+ orders.goodsname);
			// Same seconds-to-milliseconds conversion as the not-received rows.
			holder.list_tv_orderid.setText(CommonUtils.getDateToString(Long
					.parseLong(orders.datetime) * 1000));
			holder.list_tv_price.setText(orders.price);
			holder.list_tv_oprice.setText(orders.oprice);
			holder.list_tv_pagetotal.setText(orders.pagetotal + "页");
			holder.list_tv_page_standard.setText(orders.page_standard);
			return convertView;
		}

	}

	/**
	 * Pairs an order id with an integer amount as a plain value holder.
	 */
	class SubmitRequest {
		String _orderid;
		int _amount;

		public SubmitRequest(String orderid, int amount) {
			_orderid = orderid;
			_amount = amount;
		}
	}

	/**
	 * One holder type shared by all four adapters; each adapter fills only the fields its own row
	 * layout has, and the rest stay null.
	 */
	public final class ViewHolder {
		public ImageView list_imageView;
		public ImageView list_iv_delete;
		public ImageView list_iv_btn_pay;
		public ImageView list_iv_btn_receive;
		public ImageView list_iv_showorder; // 晒单
		public ImageView list_iv_btn_logistics; // 物流
		public ImageView list_iv_detail; // 查看详情
		public TextView list_tv_title;
		public TextView list_tv_orderid;
		public TextView list_tv_price;
		public TextView list_tv_time;
		public TextView list_tv_pagetotal; // 页数
		public TextView list_tv_page_standard; // 规格
		public TextView list_tv_oprice; // 原价
		public TextView tv_endtime; // 完成时间
		public TextView tv_sendtime; // 发货时间
		public TextView tv_tool;
		public TextView tv_toolid;
	}

	/**
	 * Captures a fixed page index; a click moves the pager there, which fires page selection and
	 * the tab highlight.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);

		}
	};

	/**
	 * Sets RESULT_OK with "val" = "order" and starts MainActivity carrying the same extra; this
	 * activity is not finished here.
	 */
	public void closeWindow(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("val", "order");
		setResult(RESULT_OK, intent);
		startActivity(intent);
	}

	/**
	 * Every finish passes through here, so the caller receives RESULT_OK with "val" = "order"
	 * however the screen is closed.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("val", "order");
		setResult(RESULT_OK, intent);
		super.finish();
	}
	
	// 百度统计
		@Override
		protected void onPause() {
			// Paired with onResume so the statistics library sees each period this screen is in
			// the foreground.
			StatService.onPause(this);
			super.onPause();
		}

		@Override
		protected void onResume() {
			StatService.onResume(this);
			super.onResume();
		}
		
		
		/**
		 * Follows the same flow as ReceiveTask but posts to the delete endpoint with the row's
		 * _id. On success it deletes that id from Orders and reloads only the finished list, the
		 * only page with delete buttons.
		 */
		class DeleteOrderTask extends AsyncTask<String, Void, String> {
			private String id;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				id = params[0];
				BasicNameValuePair orderid_value = new BasicNameValuePair("id", id);// 订单id
				List<NameValuePair> nvps_charge = new ArrayList<NameValuePair>();
				nvps_charge.add(orderid_value);
				String returnStr = C.post("http://shop.example/app/order/delete/id/",
						nvps_charge);
				return returnStr;
			}

			@Override
			protected void onPostExecute(String data) {
				mProgressDialog.dismiss();
				Log.e("data", data);
				String status = null;
				try {
					JSONObject strobject = new JSONObject(data);
					status = strobject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any reply other than a JSON object with status "1" shows the failure toast and
				// leaves the local list unchanged.
				if ("1".equals(status)) {
					orders.delete(id);
					listfinish = orders.getOrders(500, uid);
					finishAdapter.notifyDataSetChanged();
					Toast.makeText(MyOrderActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

				} else {
					Toast.makeText(MyOrderActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
	}

}
