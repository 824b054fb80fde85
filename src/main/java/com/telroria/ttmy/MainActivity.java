/*
 * MainActivity is the app's home screen. It fills the category list `lv_menu` from the cached
 * "category" config value or, when that is empty, from a network request, and both paths go
 * through `JSONToList`. A left drawer lists seven fixed entries built by `initMenuItems`, whose
 * order decides what each click opens. Logged-out clicks go to `LoginActivity` with a "val" extra
 * naming the target, and `onActivityResult` opens that target once login returns `RESULT_OK`.
 * `getData` starts async requests whose callback hands the body to `dataHandler`, which seeds the
 * local order, work or address store. Each resume refreshes the login footer and rescans local
 * images into config.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.http.AnsynHttpRequest;
import com.telroria.http.ObserverCallBack;
import com.telroria.service.TelroriaService;
import com.telroria.ttmy.adapter.MenuAdapter;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.MenuBean;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.model.Works;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.util.ImageScanner;
import com.telroria.ttmy.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	private ListView lv_menu;
	private MenuAdapter menuAdapter;
	private List<MenuBean> menuDatas;
	private DrawerLayout drawerLayout;
	private RelativeLayout leftLayout;
	public ListView listView;
	private ContentAdapter adapter;
    private TelroriaConfig config;
	private List<ContentModel> menuItems;
	private TextView tv_login,tv_loginout;
	/**
	 * Both are re-read from config in `onResume`; `uid` is also re-read on every drawer click.
	 */
	public String uid,username;
    int status=0;
    int i;
    Bitmap bitmap;
	/**
	 * Set by the first back press and cleared by `mHandler` 2000 ms later. Because the field is
	 * static, every instance of this activity shares it.
	 */
	private static boolean isExit = false;
    public Map<String, String> dataMap;
    public ImageView iv;
    public TextView tv;
    
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String txt = msg.obj.toString();
			try {
				JSONArray objArray = new JSONArray(txt);
				Log.i("objArray length:", String.valueOf(objArray.length()));
				for (int i1 = 0; i1 < objArray.length(); i1++) {
					JSONObject obj = objArray.getJSONObject(i1);
					Log.i("objArray " + i1 + " title:", "" + obj.get("title"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		config = new TelroriaConfig(this);
        
       	lv_menu = (ListView) findViewById(R.id.lv_menu);
       	String result=config.getConfig("category");
    	// An empty cached value means no categories are stored, so they are fetched. Otherwise the
    	// stored JSON is rendered directly, with no request.
    	if(result.equals("")){
    		getMenus();
    	}else{
    		JSONToList(result);
    	}

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		leftLayout = (RelativeLayout) findViewById(R.id.left);
		listView = (ListView) leftLayout.findViewById(R.id.left_listview);

		// The footer sits after the seven menu rows, at position 7. That position matches no case
		// in the click switch, so its two text views carry their own listeners.
		View view = View.inflate(this, R.layout.item_left_menu_foot, null);
		listView.addFooterView(view);
		
		tv_login=(TextView) view.findViewById(R.id.tv_login);
		tv_loginout=(TextView)view.findViewById(R.id.tv_loginOut);
		
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivityForResult(intent, 0);
			}
		});
		
		tv_loginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Logging out clears `uid` and `is_have_workdata` in config before reopening
					// login. `onResume` then shows the login entry instead of the logout entry.
					uid=null;
					config.setConfig("uid", "");
					config.setConfig("is_have_workdata", "");
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, LoginActivity.class);
					MainActivity.this.startActivityForResult(intent, 0);
			}
		});

		initMenuItems();
		adapter = new ContentAdapter(MainActivity.this, menuItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressLint("RtlHardcoded")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Re-reading `uid` here means a login or logout that happened since the last
				// resume takes effect on this click.
				uid = config.getConfig("uid");
				// Positions follow the order in initMenuItems: 1 works, 2 orders, 3
				// MeiyinMoneyActivity, 4 invite, 5 service, 6 settings.
				switch (position) {

					// Position 0 is the home entry, which only closes the drawer.
					case 0:
						drawerLayout.closeDrawer(Gravity.LEFT);
						break;
					case 1:
						// The "val" extra names the screen to open after login. `onActivityResult`
						// matches on that string and the result code, not on the request code
						// passed here.
						if (uid.equals("") || uid == null) {
							Intent intent = new Intent();
							intent.putExtra("val", "MyWorksActivity");
							intent.setClass(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivityForResult(intent, 0);
							Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, MyWorksActivity.class);
							MainActivity.this.startActivityForResult(intent, 0);
						}
						break;
					case 2:
						if (uid.equals("") || uid == null) {
							Intent intent = new Intent();
							intent.putExtra("val", "MyOrderActivity");
							intent.setClass(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivityForResult(intent, 0);
							Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, MyOrderActivity.class);
							MainActivity.this.startActivity(intent);
						}
						break;
					case 3:
						if (uid.equals("") || uid == null) {
							Intent intent = new Intent();
							intent.putExtra("val", "MeiyinMoneyActivity");
							intent.setClass(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivityForResult(intent, 1);
							Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, MeiyinMoneyActivity.class);
							MainActivity.this.startActivity(intent);
                        }

						break;
					case 4:
						if (uid.equals("") || uid == null) {
							Intent intent = new Intent();
							intent.putExtra("val", "InvitePrizeActivity");
							intent.setClass(MainActivity.this, LoginActivity.class);
							MainActivity.this.startActivityForResult(intent, 3);
							Toast.makeText(MainActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this, InvitePrizeActivity.class);
							MainActivity.this.startActivity(intent);
                        }

						break;
					case 5:
						// Contact and settings need no login, so they open directly.
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, ServiceActivity.class);
						MainActivity.this.startActivity(intent);
						break;
					case 6:
						intent = new Intent();
						intent.setClass(MainActivity.this, SettingUpActivity.class);
						MainActivity.this.startActivity(intent);
						break;
				}
			}
		});
	}

    /**
     * Issues a Volley GET tagged "getMenus" so that `onDestroy` can cancel it. On success the body
     * goes to `JSONToList`. On failure the Volley cache entry stored under the same URL is used,
     * so an earlier successful response can still fill the list offline; with no cache entry the
     * list stays empty.
     */
    private void getMenus(){
    	StringRequest stringRequest=new StringRequest("https://shop.example/app/appapi/getcategory",
    			new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONToList(response);
						
					}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				  Cache cache = App.queues.getCache();
			      if (cache != null) {
					Cache.Entry entity = cache.get("https://shop.example/app/appapi/getcategory");
					if (entity != null) {
						// This decodes the cached bytes with the platform default charset.
						String response = new String(entity.data);
						JSONToList(response);
					}
				}
			}
		});
		stringRequest.setTag("getMenus");	
		App.getHttpQueues().add(stringRequest);
    }


	/**
	 * Finishes whichever activity is passed in, not necessarily this one.
	 */
	public void closeWindow(Activity activity) {
		activity.finish();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // `super` is not called for the back key, so `exit()` alone decides what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
	
    /**
     * This is a double-press exit. A press at t=0 shows the `exit_alert` toast and arms a 2000 ms
     * reset. A second press at t=1.5s finishes the activity and calls `System.exit(0)`, while a
     * second press at t=2.5s only shows the toast again.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), C.getString(this, "exit_alert"), Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000); 
        } else {
            finish();
            System.exit(0);
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tagged request keeps its listener from touching `lv_menu` after the
		// activity is gone.
		App.getHttpQueues().cancelAll("getMenus");
	}
    



	/**
	 * Renders `menuItems` as drawer rows with a view holder. A null list yields a count of 0.
	 */
	class ContentAdapter extends BaseAdapter {
		private List<ContentModel> items;
		private Context context;

		public ContentAdapter(Context context, List<ContentModel> list) {
			this.context = context;
			items = list;
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// With a list present, an out-of-range position throws from `List.get` instead of
			// returning null.
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold hold;
			// Views are inflated and looked up only when no recycled row is offered. Their
			// references are then kept in the tag so recycled rows skip `findViewById`.
			if (convertView == null) {
				hold = new ViewHold();
				convertView = LayoutInflater.from(context).inflate(R.layout.content_item, null);
				hold.imageView = (ImageView) convertView.findViewById(R.id.sidebar_head);
				hold.sidebar_arrows = (ImageView) convertView.findViewById(R.id.sidebar_arrows);
				hold.textView = (TextView) convertView.findViewById(R.id.sidebar_textView);
				convertView.setTag(hold);
			} else {
				hold = (ViewHold) convertView.getTag();
			}

			hold.imageView.setImageResource(items.get(position).getImageView());
			hold.sidebar_arrows.setImageResource(items.get(position).getArrows_imageView());
			hold.textView.setText(items.get(position).getText());
			return convertView;
		}

		class ViewHold {
			public ImageView imageView;
			public ImageView sidebar_arrows;
			public TextView textView;
		}
	}

	/**
	 * Exactly seven entries are built. Their order must match cases 0–6 of the drawer click
	 * switch, so inserting one shifts every later case.
	 */
	private void initMenuItems() {
		menuItems = new ArrayList<ContentModel>();
		menuItems.add(new ContentModel(R.drawable.homelogo, R.drawable.arrows, "首页"));
		menuItems.add(new ContentModel(R.drawable.worklogo, R.drawable.arrows, "我的作品"));
		menuItems.add(new ContentModel(R.drawable.orderlogo, R.drawable.arrows, "我的订单"));
		menuItems.add(new ContentModel(R.drawable.meiyinbilogo, R.drawable.arrows, "美印币"));
		menuItems.add(new ContentModel(R.drawable.invatelogo, R.drawable.arrows, "邀请有奖"));
		menuItems.add(new ContentModel(R.drawable.contactlogo, R.drawable.arrows, "联系我们"));
		menuItems.add(new ContentModel(R.drawable.setlogo, R.drawable.arrows, "设置"));
	}

	@SuppressLint("RtlHardcoded")
	public void OpenRightMenu(View view) {
		// Unlocking after opening also lets the user swipe this drawer open and closed.
		drawerLayout.openDrawer(Gravity.LEFT);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
	}
    @SuppressLint("InflateParams")
	public void JSONToList(String string){
    	JSONArray jsonArry = null;
    	try {
			jsonArry=new JSONArray(string);
			if(jsonArry.length()>0){
				menuDatas=new ArrayList<MenuBean>();
				for(int i=0;i<jsonArry.length();i++){
					JSONObject jsonObject=jsonArry.getJSONObject(i); 
	    		 	MenuBean menu=new MenuBean();
	    		 	menu.setTitle(jsonObject.getString("title"));
	    		 	menu.setName(jsonObject.getString("name"));
	    		 	menu.setId(jsonObject.getInt("id"));
		             // The icon value is placed between a fixed host prefix and a fixed query
		             // suffix to form the image URL.
		             String str="https://cdn.example/"+jsonObject.getString("icon")+"?imageView2/2/w/120";
		             menu.setIcon(str);
	    		 	menuDatas.add(menu);
				}
				 menuAdapter =new MenuAdapter(this,menuDatas,this);
		    	 lv_menu.setAdapter(menuAdapter);
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}
    }
	/**
	 * Called on every resume. It collects each row's `MediaStore` DATA path from the scan cursor,
	 * closes the cursor, and stores the list's `toString()` form, e.g. "[/a.jpg, /b.jpg]", under
	 * "localPicList".
	 */
	public void getLocalPicList(Context ct){
        ImageScanner mScanner = new ImageScanner(ct);
        mScanner.scanImages(new ImageScanner.ScanCompleteCallBack(){
      @Override
      public void scanComplete(Cursor cursor) {
        ArrayList<String> lists=new ArrayList<String>();
       while(cursor.moveToNext()){
				     //读取图片的路径
					String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
					lists.add(path);	
				}
			cursor.close();
      config.setConfig("localPicList", lists.toString());  
        }
        });
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing happens unless `data` is non-null and the result is `RESULT_OK`. The request
		// code is ignored.
		if (data != null) {
			switch (resultCode) {
				case RESULT_OK:
					String str = data.getStringExtra("val");
					// A missing "val" becomes "", which matches no branch, so nothing is opened.
					if (str == null) {
						str = "";
					}
					if (str.equals("MyWorksActivity")) {
						Intent intent = new Intent();
						intent.setClass(this, MyWorksActivity.class);
						// `MyWorksActivity` is again started for a result, so its result also
						// comes back through this method.
						this.startActivityForResult(intent, 0);
					} else if (str.equals("MeiyinMoneyActivity")) {
						Intent intent = new Intent();
						intent.setClass(this, MeiyinMoneyActivity.class);
						this.startActivity(intent);
					} else if (str.equals("MyOrderActivity")) {
						Intent intent = new Intent();
						intent.setClass(this, MyOrderActivity.class);
						this.startActivity(intent);
					} else if (str.equals("InvitePrizeActivity")) {
						Intent intent = new Intent();
						intent.setClass(this, InvitePrizeActivity.class);
						this.startActivity(intent);
					} else if (str.equals("closeMenu")){
						drawerLayout.closeDrawer(Gravity.LEFT);
					}
					break;

				default:
					break;
			}
		}
	}
    /**
     * Starts TelroriaService with servicetype 6. The token is fetched synchronously first, so this
     * blocks the calling thread for an HTTP round trip.
     */
    public void calService(String workid){
    	// The token may be null when the fetch failed. Any exception while building the intent or
    	// starting the service is logged, not rethrown.
    	try{
    		Intent svrIntent = new Intent(this, TelroriaService.class);
			svrIntent.putExtra("token",getUploadToken());
			svrIntent.putExtra("workid",workid);
			svrIntent.putExtra("servicetype",6);
			startService(svrIntent);
    	}catch(Exception e){
    		try {
				Log.i("calService", "result service:"+e.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    	}
    }
    /**
     * Sends a GET request, reads the whole body and returns its "token" string. It returns "" for
     * an empty body and null on any exception, such as a network failure, bad JSON or a missing
     * key. The `finally` block shuts the client's connections down on every path.
     */
    public String getUploadToken(){
		HttpClient hClient=new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		String token="";
		HttpGet myget=new HttpGet("https://shop.example/app/Upload/get_qiniu_token");
		try {
			HttpResponse response=hClient.execute(myget);
			BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String s;
			// The whole body is read first and then parsed once, so the JSON may span several
			// lines.
			while ((s = bufferedReader.readLine()) != null) {
				builder.append(s);
			}
			bufferedReader.close();
			if (builder.length() > 0) {
				JSONObject json=new JSONObject(builder.toString());
				token=json.getString("token");
				Log.i("getUploadToken", builder.toString());
			}
			return token;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				return null;
			} catch (Exception e1) {
			}
		} finally {
			hClient.getConnectionManager().shutdown();
		}
		return null;
		
    }
    @JavascriptInterface
    public void getData(String url, String datatype) {
    	dataMap = new HashMap<String, String>();
    	AnsynHttpRequest.requestByGet(this, dataCcallback, datatype, url, dataMap, false, false);
    }
    @Override
    protected void onPause() {
    	// The `StatService` `onPause`/`onResume` calls are paired to track this page's visits.
    	StatService.onPause(this);
    	super.onPause();
    }
    	
    @Override
    protected void onResume() {
    	StatService.onResume(this);
    	uid=config.getConfig("uid");
    	username=config.getConfig("username");
    	// A null or empty `uid` counts as logged out, so only the login entry is shown.
    	if(uid==null || "".equals(uid)){
    		tv_loginout.setVisibility(View.GONE);
    		tv_login.setVisibility(View.VISIBLE);
    	}else{
    		tv_login.setVisibility(View.GONE);
    		tv_loginout.setVisibility(View.VISIBLE);
    	}

    	getLocalPicList(this);
    	super.onResume();
    }
	private ObserverCallBack dataCcallback = new ObserverCallBack() {
		// `Integer.parseInt` throws on a non-numeric `datatype`. Posting to `dataHandler` moves
		// JSON parsing and store writes onto that handler's thread.
		@Override
		public void back(String data,String datatype) {
			Message msg= new Message();
			msg.what=Integer.parseInt(datatype);
			msg.obj=data;
			dataHandler.sendMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String txt="";
			// A null `obj` leaves `txt` as "". `new JSONArray("")` then throws `JSONException`,
			// which each case catches.
			try {
				 txt=msg.obj.toString();
			} catch (Exception e2) {
			}
			int datatype=msg.what;
			// A `datatype` other than 1, 2 or 3 is ignored.
			switch (datatype) {
			case 1:
				try {
					JSONArray json=new JSONArray(txt);
					Orders order=new Orders(getApplicationContext());
					// Rows are inserted only when `count(-1, uid)` returns 0. A later response is
					// skipped once that count is non-zero.
					if(order.count(-1, uid)==0){
						for(int j=0;j<json.length();j++){
							JSONObject obj=json.getJSONObject(j);
							// A missing key throws partway through, so rows added before it stay
							// written.
							order.add(obj.getString("id"),uid,obj.getString("orderid"),
									obj.getString("works_id"),obj.getString("productid"),obj.getString("addressid"),
									obj.getString("status"),obj.getString("pic"),obj.getString("category"),
									obj.getString("name"),obj.getString("create_time"),obj.getString("price"),
									obj.getString("num"),obj.getString("isshare"),obj.getString("oprice"),
									obj.getString("pagetotal"),obj.getString("page_standard"),obj.getString("send_time"),
									obj.getString("end_time"),obj.getString("tool"),obj.getString("toolid"));
							Log.i("orderlist", obj.getString("orderid"));
						}
					}	
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONArray json=new JSONArray(txt);
					Works work=new Works(getApplicationContext());
							if(work.count(-1)==0){
								for(int w=0;w<json.length();w++){
									JSONObject obj=json.getJSONObject(w);
									// "product_id" is read as an int, so a non-numeric value
									// throws `JSONException` and the remaining rows are skipped.
									work.add(obj.getInt("product_id"),uid, obj.getString("id"),
											obj.getString("id"), "", obj.getString("title"),
											 obj.getString("create_time"),obj.getString("page_standard"),obj.getString("pagetotal"), 
											 obj.getString("category"), obj.getString("picture"), 
											 obj.getString("isshare"),obj.getString("status"),
											 obj.getString("price"),	obj.getString("oprice"));
									Log.i("orderlist",obj.getString("product_id"));
								}
							}	
				} catch (JSONException e) {
					Log.e("order", e.toString());
					e.printStackTrace();
				}
				break;
				
			case 3:
				try {
					JSONArray json=new JSONArray(txt);
					ReceivingAddres  address=new ReceivingAddres(getApplicationContext());
					// Here `empty()` runs only after `count(-1)` has returned 0, just before the
					// addresses are inserted.
					if (address.count(-1)==0) {
						address.empty();
						for(int a=0;a<json.length();a++){
							JSONObject obj=json.getJSONObject(a);
							address.addAddr(obj.getString("id"),obj.getString("realname"),obj.getString("phone"), 
									obj.getString("province"),obj.getString("city"),obj.getString("area"),
									obj.getString("address"),obj.getString("status"));
										}
								}
				} catch (JSONException e) {
					Log.e("order", e.toString());
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
