/*
 * Shows the signed-in user's works in a swipeable list. On creation it fetches the user's works
 * from the server and stores each one that is not already in the local database through Works. It
 * then reads the full list back from that database into listnotprint, which NotPrintAdapter
 * renders. Swiping a row reveals a delete button whose dialog asks the server to delete the work
 * and, on success, removes it locally and refreshes the list. Tapping a row saves the work's keys
 * to TelroriaConfig, makes sure the product detail JSON is cached there, and opens
 * WorkDetailActivity; onDestroy cancels the tagged requests.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.ProductionCenterActivity;
import com.telroria.ttmy.database.WorksDao;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Works;
import com.telroria.ttmy.view.SwipeItemLayout;
import com.telroria.ttmy.view.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class MyWorksActivity extends Activity{

	private static final int EDIT_BACK = 3;
	/**
	 * Key-value store that holds the uid, the cached product detail JSON under
	 * "productinfo_<productid>", and the values handed to the detail screen.
	 */
	private TelroriaConfig config;
	private LayoutInflater mInflater;
	private ProgressDialog mProgressDialog;
	private LinearLayout ll_nodata;
	
	private NotPrintAdapter notPrintAdapter;
	
	/**
	 * Database helper used by showInfo to delete a work and reload the list.
	 */
	private Works works;
	/**
	 * Rows behind NotPrintAdapter and the item click listener, indexed by list position; it is
	 * replaced by a fresh database read after each sync or delete.
	 */
	private List<Works> listnotprint;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private List<Map<String, Object>> mData;
	private String uid;
	public LayoutInflater inflater;
	
	public SwipeListView lv_notprint;
	private TextView tv_all,tv_notpay,tv_notsend;
	private int offset = 0;
	private int currIndex = 0;
	private int bmpW;
	private android.widget.LinearLayout.LayoutParams layoutParams;
	public static int status;
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_works);
		
		config = new TelroriaConfig(this);
		// Read once here; the list URL and every local query in this screen use this value.
		uid = config.getConfig("uid");
		
		mProgressDialog=new ProgressDialog(this);
		mInflater = getLayoutInflater();
		
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		
		loader=ImageLoader.getInstance();
		
		// The same placeholder drawable covers loading, empty URI and failure; RGB_565 uses two
		// bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren)
		.showImageForEmptyUri(R.drawable.moren)
		.showImageOnFail(R.drawable.moren)
		
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		works=new Works(this);
		works.empty();
		lv_notprint = (SwipeListView) findViewById(R.id.listView);
		lv_notprint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listnotprint directly, matching the adapter's getItem.
				Works work = listnotprint.get(position);
				toDetail(work);
			}
		});
		config.getConfig("is_have_workdata");
		getWorkData();//获取网络数据然后加载
		
	}
	
	
	
	private void showDialog(){ 
		mProgressDialog.setMessage("正在加载数据...");
		mProgressDialog.show();
	}
	private void dismissDialog(){
		mProgressDialog.dismiss();
	}
	
	/**
	 * Shows the progress dialog, then queues a GET for this uid's works. The dialog is dismissed
	 * on every path: parsed or unparsable body, blank body, or network error.
	 */
	private void getWorkData(){
		String linkurl = "http://api.example/app/works/getlist/uid/" + this.uid;
		showDialog();
        StringRequest stringRequest = new StringRequest(linkurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						if (result != null && !result.equals("")) {
							try {
								JSONArray jsonarray = new JSONArray(result);
								Works works = new Works(MyWorksActivity.this);
								// Walks the array from the last element down to index 0, so for
								// three entries the inserts run 2, 1, 0. A work is added only when
								// exist returns 0 or less for its server id.
								for(int i=jsonarray.length()-1;i>-1;i--){
									JSONObject jsonobj = jsonarray.getJSONObject(i); // 根据id获取某个作品
									int pid = works.exist(jsonobj.getString("id"));//查询本地的sqlite数据库中是否存在这个作品
									if (pid <= 0) {
										// Values are copied from the JSON as they come; a missing
										// key makes getString or getInt throw, which jumps to the
										// catch below and keeps any works added before it.
										works.add(jsonobj.getInt("product_id"),
													uid,
													jsonobj.getString("id"),
													jsonobj.getString("id"),
													"",
													jsonobj.getString("title"),
													jsonobj.getString("create_time"),
													jsonobj.getString("page_standard"),
													jsonobj.getString("pagetotal"),
													jsonobj.getString("category"),
													jsonobj.getString("picture"),
													jsonobj.getString("isshare"),
													jsonobj.getString("status"),
													jsonobj.getString("price"),
													jsonobj.getString("oprice")
											);
					                }
								}
								// Set only after every element has been handled without a JSON
								// error.
								config.setConfig("is_have_workdata","havedata");
								// The list is read back from the database, so works stored earlier
								// are shown even if they are absent from this response.
								listnotprint=works.getWorksByUid(uid);
								
								notPrintAdapter = new NotPrintAdapter(MyWorksActivity.this);
								lv_notprint.setAdapter(notPrintAdapter);

							} catch (JSONException e) {
								//无法解析json数据
								listnotprint=works.getWorksByUid(uid);
								notPrintAdapter = new NotPrintAdapter(MyWorksActivity.this);
								lv_notprint.setAdapter(notPrintAdapter);
							}finally{
								if(listnotprint==null||listnotprint.size()==0){
									// This Handler binds to the main looper, where Volley delivers
									// responses, so the empty-state view is shown on a later pass
									// of the UI loop.
									new Handler().post(new Runnable() {
										@Override
										public void run() {
											ll_nodata.setVisibility(View.VISIBLE);
										}
									});
								}
								dismissDialog();
							}
						}else{
							// A blank body skips parsing and goes straight to the empty-state
							// view.
							dismissDialog();
							ll_nodata.setVisibility(View.VISIBLE);
							//无数据;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						Toast.makeText(MyWorksActivity.this, "网络异常，请检查!", Toast.LENGTH_SHORT).show();
					}
				});
        // The tag lets onDestroy cancel this request by name.
        stringRequest.setTag("getWorkList");
        App.requestQueue.add(stringRequest);
	}
	@Override
	protected void onDestroy() {
		// Cancelling by tag stops Volley from delivering pending responses to this activity after
		// it is destroyed.
		App.requestQueue.cancelAll("getWorkList");
		App.requestQueue.cancelAll("deletework");
		App.requestQueue.cancelAll("getProductInfo");
		super.onDestroy();
	}
	/**
	 * Reads the outer listnotprint field on every call rather than holding a copy, so reassigning
	 * that field and calling notifyDataSetChanged is enough to show new data.
	 */
	public class NotPrintAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public NotPrintAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listnotprint.size();
		}

		@Override
		public Object getItem(int position) {
			return listnotprint.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the position, not a database id.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d("jgm",listnotprint.size()+"<<<---");
			// The empty-state view is toggled on each bind according to the current list size.
			if(listnotprint.size()>0){
				ll_nodata.setVisibility(View.GONE);
			}else{
				ll_nodata.setVisibility(View.VISIBLE);
			}
			ViewHolder holder;
			// A new row joins the work layout and a delete button inside a SwipeItemLayout, and
			// the holder goes in the tag so recycled rows skip the findViewById calls.
			if(convertView==null){
				holder = new ViewHolder();
				View child1 = mInflater.inflate(R.layout.list_item_work, parent,false);
				View child2 = mInflater.inflate(R.layout.delete_button, parent, false);
				
				holder.btn_delete = (Button) child2.findViewById(R.id.btn_delete);
				holder.list_imageView = ((ImageView) child1
						.findViewById(R.id.list_imageView));
				holder.list_tv_goodsname = ((TextView) child1
						.findViewById(R.id.list_tv_goodsname));
				holder.list_tv_spec = ((TextView) child1
						.findViewById(R.id.list_tv_spec));
				holder.list_tv_pagecount = ((TextView) child1
						.findViewById(R.id.list_tv_pagecount));
				holder.list_tv_datetime = ((TextView) child1
						.findViewById(R.id.list_tv_datetime));

				holder.tv_oldprice = ((TextView) child1.findViewById(R.id.tv_oldprice));
				holder.tv_nowprice = ((TextView) child1.findViewById(R.id.tv_nowprice));
				// The original price is drawn struck through, next to the current price.
				holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				convertView = new SwipeItemLayout(child1, child2, null, null);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			final Works work=listnotprint.get(position);
			if(!"".equals(work.picUrl)&&work.picUrl!=null){
				//加载图片
				String ImgPath="http://images.example/"+work.picUrl+"?imageView2/2/w/200";
				Log.i("MyOrderActivity", ImgPath);
				// The view's tag records the URL it was last asked to load.
				holder.list_imageView.setTag(ImgPath);
				loader.displayImage(ImgPath, holder.list_imageView,options);
			}
			holder.list_tv_goodsname.setText(work.title);
			holder.list_tv_spec.setText(work.spec);
			holder.list_tv_pagecount.setText(work.pagenum+"P");
			holder.list_tv_datetime.setText(work.datetime);
			holder.tv_nowprice.setText(work.price);
			holder.tv_oldprice.setText(work.oprice);
			
			// The listener is set again on every bind so that a recycled delete button captures
			// this row's position and server work id.
			holder.btn_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					showInfo(position,work.server_workid);
				}
				
			});
		return convertView;
		}

	}
	//删除ListView的item条目
	public void showInfo(int position, final String workid) {
		// The dialog is shown first, and its window content is replaced with the custom layout at
		// the end of this method.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		View view = mInflater.inflate(R.layout.delete_dialog, null); // 使用inflate方法装载自己的布局文件
		Button btn_positive = (Button) view.findViewById(R.id.btn_positive);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete the item
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						"http://api.example/app/works/delete/id/" + workid,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String s) {
								try {
									JSONObject jsonObj = new JSONObject(s);
									String status = jsonObj.getString("status");
									// Only status "1" counts as success. The work is then deleted
									// locally, the list is re-read from the database, and the
									// adapter is notified; any other status only shows a failure
									// toast.
									if("1".equals(status)){
										works.delete(workid);
										listnotprint = works.getWorksByUid(uid);
										if(listnotprint.size()==0){
											new Handler().post(new Runnable() {
												@Override
												public void run() {
													ll_nodata.setVisibility(View.VISIBLE);
												}
											});
										}
										notPrintAdapter.notifyDataSetChanged();
										Toast.makeText(MyWorksActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
										alertDialog.dismiss();
									}else{
										Toast.makeText(MyWorksActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
										alertDialog.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(MyWorksActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
									alertDialog.dismiss();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								Toast.makeText(MyWorksActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
								alertDialog.dismiss();
							}
						});
		        // Tagged so that onDestroy can cancel it.
		        stringRequest.setTag("deletework");
				App.requestQueue.add(stringRequest);
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		Window window = alertDialog.getWindow();
		// 设置窗口布局 
		window.setContentView(view);
	}
	
	/**
	 * Writes the work's server id, product id, category and title to config, then needs the
	 * product detail JSON, which is cached under "productinfo_" plus the product id (for product
	 * id 12, the key is "productinfo_12"). On a cache miss it fetches the JSON and opens the
	 * detail screen only if getInfo parses it. On a cache hit a parse error is logged and the
	 * screen still opens.
	 */
	private void toDetail(Works work){
		config.setConfig("server_workid", new StringBuilder(String.valueOf(work.server_workid)).toString());
		config.setConfig("goodsid", new StringBuilder(String.valueOf(work.productid)).toString());
		config.setConfig("cat_name", work.className);
		config.setConfig("goods_title", work.title);
		
		String productinfo=config.getConfig("productinfo_"+work.productid);
		if(productinfo==null||"".equals(productinfo)){
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					"http://api.example/app/appapi/getproductdetail/productid/" + work.productid,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							Intent intent=new Intent();
							try {
								getInfo(result,work.server_workid);
								// The response is cached only after getInfo has parsed it, so a
								// bad body is never stored and the next tap fetches again.
								config.setConfig("productinfo_"+work.productid, result);
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(MyWorksActivity.this, "加载失败，请重试!", Toast.LENGTH_SHORT).show();
								// Returning here keeps the detail screen closed when the fetched
								// detail cannot be parsed.
								return;
							}
							intent.putExtra("url", "file:///android_asset/lookDetail.html");
							intent.setClass(MyWorksActivity.this, WorkDetailActivity.class);
							startActivityForResult(intent, 0);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							
						}
					});
	        stringRequest.setTag("getProductInfo");
			App.requestQueue.add(stringRequest);
		}
		else{
			//然后进行详情
			Intent intent=new Intent();
			try {
				getInfo(productinfo,work.server_workid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("url", "file:///android_asset/lookDetail.html");
			intent.setClass(this, WorkDetailActivity.class);
			startActivityForResult(intent, 0);
		}
	}
	//JSON解析productinfo_"+work.productid)
	private void getInfo(String productinfo,String server_workid) throws JSONException {
		Log.d("jgm", server_workid+"<<<");
		JSONObject productJson = new JSONObject(productinfo);
		String price = productJson.getString("price");
		String oprice = productJson.getString("oprice");
		config.setConfig("price", price);
		config.setConfig("oprice", oprice);
		boolean hasWorkId = WorksDao.getInstance(this).hasWorkId(server_workid);
		if(!hasWorkId){
			config.setConfig("isHasConfig","");
		}else{
			config.setConfig("isHasConfig","HasConfig");
		}
	}
	
	/**
	 * Finishes with RESULT_OK. A click from btnMake adds the extra "val" = "closeMenu"; any other
	 * view returns an intent without extras.
	 */
	public void closeWindow(View paramView) {
		Intent intent=new Intent();
		switch (paramView.getId()) {
		case R.id.btnMake:
				intent.putExtra("val", "closeMenu");
				break;
		}
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Caches a row's child views, found once in getView, so recycled rows can reuse them.
	 */
	private static class ViewHolder {
		public ImageView list_imageView;
		public TextView list_tv_catname;
		public TextView list_tv_goodsname;
		public TextView list_tv_spec;
		public TextView list_tv_pagecount;
		public TextView list_tv_datetime;
		public ImageView list_iv_detail;
		public ImageView list_iv_editagain;
		public ImageView list_iv_del;
		public TableRow list_tableRow;
		public Button btn_delete;
		public TextView tv_oldprice;
		public TextView tv_nowprice;
	}
	@Override
	protected void onPause() {
		// These calls pair with the ones in onResume to bracket each visible period for the
		// statistics service.
		StatService.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	/**
	 * Fetches the product detail on a background thread. It then caches the result under
	 * "productinfo_<product_id>" and opens ProductionCenterActivity with the server work id and an
	 * empty "selected" extra. params[0] must be the product id as a string.
	 */
	class doGetProductInfo extends AsyncTask<String, Void, String> {
    	private String server_id;
		private int product_id;
		public doGetProductInfo(String server_id,int product_id){
    		this.server_id = server_id;
    		this.product_id = product_id;
    	}
		
		@Override
		protected String doInBackground(String... params) {
			//执行get请求
			String productid=params[0];
			return getProductDetail(productid);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Intent intent=new Intent();
			intent.putExtra("workid", server_id);
			intent.putExtra("selected", "");
			config.setConfig("productinfo_"+product_id, result);
			intent.setClass(MyWorksActivity.this, ProductionCenterActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Performs a blocking GET, so it must run off the main thread, where Android throws
	 * NetworkOnMainThreadException. It returns the body only for HTTP 200, and null for any other
	 * status or any exception.
	 */
	public String getProductDetail(String productid){
		String uriAPI = "http://api.example/app/appapi/getproductdetail/productid/" + productid;
		String strResult = null;
		HttpGet httpRequest = new HttpGet(uriAPI); //创建HttpGet对象.
		  
		try{
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest); //获取HttpResponse实例.
			//判断是够请求成功
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
	    }catch (ClientProtocolException e){
	            e.printStackTrace();
	    }catch (IOException e){
	           e.printStackTrace();
	    }catch (Exception e){
	           e.printStackTrace();
	    }
		return strResult;
	}
}
