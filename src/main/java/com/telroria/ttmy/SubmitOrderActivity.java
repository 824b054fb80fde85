/*
 * Drives an order confirmation screen. It reads the product's price and shipping fee, the user's
 * coin balance and a saved address from TelroriaConfig, then lets the user change the quantity and
 * the coins spent, recomputing the total and payable amounts. Submitting posts the order through
 * Volley. When the server returns status "1", it deducts the spent coins, records the order and
 * its pages in local tables, hands the work to OverWorkDao and opens PayActivity. The handlers
 * share goodsSum, meiyinbiSum and the text of tv_sumprice. The coin handlers read the total back
 * from tv_sumprice, so the quantity handlers must have written it first.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.mobstat.StatService;
import com.telroria.ttmy.database.OverWorkDao;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Moulds;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.model.ReceivingAddres;
import com.telroria.ttmy.model.UploadPhoto;
import com.telroria.ttmy.model.Works;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends Activity {
	private TextView tv_productname,tv_productprice,tv_reducesum,tv_addsum,tv_sum;
	private TextView tv_shipprice,tv_sumprice,tv_meiyinbicount,tv_reducemoney;
	private TextView tv_addmoney,tv_usemoney,tv_reduceprice,tv_realprice;
	/**
	 * Set from the "info" field of a successful commit response and passed to PayActivity as
	 * "orderid".
	 */
	private String orderid = "";
	private TextView tv_address;
	private Button btn_address;
	private ReceivingAddres receivingAddres;
	private TelroriaConfig config;
	/**
	 * addrid stays null until a non-empty default address or an address picker result sets it, and
	 * getOrder refuses to submit while it is null.
	 */
	private String addrid,uid;
	/**
	 * Both are parsed from the cached product JSON in onCreate and stay 0 if that JSON cannot be
	 * read.
	 */
	private float shipPrice,singlePrice;
	/**
	 * goodsSum is the quantity, kept between 1 and 100 by the buttons; meiyinbiSum is the number
	 * of coins applied; totalMeiyinbi is the coin balance truncated to an int.
	 */
	private int meiyinbiSum,goodsSum,totalMeiyinbi;
	private TextView tv_goorder;//提交订单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submit_order);
		config= new TelroriaConfig(this);
		uid = config.getConfig("uid");
		initView();
		initEvent();
		// Product details are cached under "productinfo_" plus the goods id, so that id must be
		// stored before this screen starts.
		String goodsId = config.getConfig("goodsid");
		try {
			String productS = config.getConfig("productinfo_"+goodsId);
			JSONObject product = new JSONObject(productS);
			tv_productprice.setText(product.getString("price"));
			singlePrice=Float.parseFloat(product.getString("price"));
			tv_shipprice.setText(product.getString("shipfee"));
			shipPrice = Float.parseFloat(product.getString("shipfee"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_productname.setText(config.getConfig("goods_title"));
		tv_meiyinbicount.setText(config.getConfig("score"));
		totalMeiyinbi=(int) Float.parseFloat(config.getConfig("score"));
		// The starting total is read back from the views just filled. For example, price "29.9"
		// plus shipfee "10" shows 39.9 as both the total and the payable amount, because no coins
		// are used yet.
		float sumprice = Float.parseFloat(tv_productprice.getText().toString())+
				Float.parseFloat(tv_shipprice.getText().toString());
		tv_sumprice.setText(sumprice+"");
		tv_realprice.setText(sumprice+"");
		String s=config.getConfig("address");
		int index=0;//默认取下标0，即默认地址
		// A missing or empty "address" setting keeps index 0; otherwise the stored number chooses
		// which saved address is shown.
		if (s!=null&&!s.equals("")) {
			index=Integer.parseInt(s);
		}
		receivingAddres = new ReceivingAddres(this).getDefaultAddr(index);
		if(!receivingAddres._addr.equals(null)&&!receivingAddres._addr.equals("")){//判断地址是否为空或没地址的情况
			// Only a non-empty street field sets addrid; with none, the view is cleared and
			// submission stays blocked until an address is picked.
			addrid = receivingAddres._addrid;
			String sAddr = receivingAddres._receiver + " "+ receivingAddres._mobile + " "+ receivingAddres._province 
					+ " "+ receivingAddres._city+ " "+ receivingAddres._district+ " "+ receivingAddres._addr;
			tv_address.setText(sAddr);
		}else{
			tv_address.setText("");
		}
		//获取商品数量的计数
		goodsSum=Integer.parseInt(tv_sum.getText().toString());
		//获取使用美印币的计数
		meiyinbiSum=Integer.parseInt(tv_usemoney.getText().toString());
	}
	private void initEvent() {
				btn_address.setOnClickListener(new OnClickListener() {//设置收货地址
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(SubmitOrderActivity.this, ReceivingAddresActivity.class);
						intent.putExtra("order", "order");
						// Request code 0; the picker's result is handled in onActivityResult.
						startActivityForResult(intent, 0);
					}
				});
				//商品数量增加
				tv_addsum.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goodsSum++;
						// Quantity is capped at 100.
						if(goodsSum>=100){
							goodsSum=100;
						}
						tv_sum.setText(goodsSum+"");//商品数量
						// Amounts are scaled by 100 before summing to reduce float error. For
						// example, price 29.9, quantity 2 and shipping 10 give 2990*2+1000 = 6980,
						// shown as 69.8.
						float totalPrice = singlePrice*100*goodsSum+shipPrice*100;
						totalPrice = totalPrice/100;
						tv_sumprice.setText(totalPrice+"");//商品总价格
						
						//计算实际支付价格
						totalPrice=(totalPrice*100-(meiyinbiSum*100))/100;//支付价格等于总价格减去使用的美印币
						// Each coin takes one yuan off; 5 coins on 69.8 give (6980-500)/100 =
						// 64.8.
						tv_realprice.setText(totalPrice+"");//实际支付的价格
					}
				});
				//商品数量减少
				tv_reducesum.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goodsSum--;
						// Quantity never drops below 1.
						if(goodsSum<=1){
							goodsSum=1;
						}
						tv_sum.setText(goodsSum+"");//商品数量
						float totalPrice = singlePrice*100*goodsSum+shipPrice*100;
						totalPrice = totalPrice/100;
						//先乘以100再计算，减少浮点数误差
						tv_sumprice.setText(totalPrice+"");//商品总价格
						
						//计算实际支付
						totalPrice=(totalPrice*100-(meiyinbiSum*100))/100;//支付价格等于总价格减去使用的美印币
						tv_realprice.setText(totalPrice+"");//实际支付的价格
					}
				});
				//使用的美印币增加
				tv_addmoney.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The total comes from tv_sumprice, so it includes the latest quantity and
						// the shipping fee.
						float totalPrice = Float.parseFloat(tv_sumprice.getText().toString());
						if(totalPrice<1){
							Toast.makeText(SubmitOrderActivity.this, "商品价格低于1元,不能使用美印币！", Toast.LENGTH_SHORT).show();	
						}else if(singlePrice<-1){
							Toast.makeText(SubmitOrderActivity.this, "商品价格低于1元,不能使用美印币！", Toast.LENGTH_SHORT).show();	
						}
						else{
							// One coin is added per tap, then clamped twice: first to the balance,
							// then to half the unit price truncated to an int. For example, a unit
							// price of 9.8 allows at most 4 coins, and the toast names that limit.
							meiyinbiSum++;
							//使用的美印币最多不能超过拥有的美印币
							if(meiyinbiSum>=totalMeiyinbi){
								meiyinbiSum=totalMeiyinbi;
							}
							//使用的美印币最多不能超过商品单价的一半									
							if(meiyinbiSum>singlePrice/2){
								meiyinbiSum=(int) (singlePrice/2);
								Toast.makeText(SubmitOrderActivity.this, "此商品最多可使用"+meiyinbiSum+"个美印币", Toast.LENGTH_SHORT).show();
							}
							tv_usemoney.setText(meiyinbiSum+"");//使用的美印币
							
							float realPrice = (totalPrice*100-(meiyinbiSum*100))/100;
							tv_realprice.setText(realPrice+"");//实付价格
							// The discount view shows the coin count itself, since one coin equals
							// one yuan off.
							tv_reduceprice.setText(meiyinbiSum+"");//减价								
						}
					}
				});
				//使用的美印币减少
				tv_reducemoney.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						meiyinbiSum--;
						// Coins used never go below 0.
						if(meiyinbiSum<=0){
							meiyinbiSum=0;
						}
						tv_usemoney.setText(meiyinbiSum+"");//使用的美印币
						float totalPrice = Float.parseFloat(tv_sumprice.getText().toString());

						float realPrice = (totalPrice*100-(meiyinbiSum*100))/100;
						tv_realprice.setText(realPrice+"");//实付价格
						tv_reduceprice.setText(meiyinbiSum+"");//减价
						
					}
				});
				//提交订单
				tv_goorder.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						getOrder();
					}
				});
				
	}
	/**
	 * Opens PayActivity with the order id from the commit response and the payable amount exactly
	 * as displayed, such as "64.8".
	 */
	protected void toPay() {
		Intent intent = new Intent();
		intent.putExtra("orderid", orderid);
		intent.putExtra("price", tv_realprice.getText().toString());
		intent.setClass(this, PayActivity.class);
		startActivity(intent);
		
	}
	/**
	 * Hands the server work id to OverWorkDao.transform. When that posts to the handler, the
	 * handler stores the uid against the work, increments "has_order" (for example "2" becomes
	 * "3"), and broadcasts "com.telroria.ttmy.service_receiver". "has_order" must already hold an
	 * integer string, or parseInt throws.
	 */
	@SuppressLint("HandlerLeak")
	private void saveOrder() {
		String work_id=config.getConfig("server_workid");
		OverWorkDao.getInstance(getApplicationContext(), work_id).transform(getApplicationContext(), work_id, new Handler() {//准备导出图片,成功后更新配置文件
			public void handleMessage(Message msg) {
			
				config.setConfig(work_id+"uid", uid);
				config.setConfig("has_order", String.valueOf((Integer.parseInt(config.getConfig("has_order"))+1)));
				Intent broadcast = new Intent("com.telroria.ttmy.service_receiver");
				sendBroadcast(broadcast);
				Log.d("jgm","发送广播，通知已下订单");
				
				
			};
		});
	}
	
	protected void getOrder() {
		// Without a chosen address the order is not sent.
		if (addrid == null) {
			Toast.makeText(this, "请选择收货地址", Toast.LENGTH_SHORT).show();
			return;
		}
		// Volley calls getParams when it builds the request body, so the form carries the quantity
		// and coin count at send time.
		StringRequest stringRequest = new StringRequest(Method.POST,
				"http://shop.example/app/order/commit", new Response.Listener<String>() {
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onResponse(String result) {
						TelroriaConfig telroriaConfig = new TelroriaConfig(SubmitOrderActivity.this);
						try {
							JSONObject jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// Only status "1" counts as success; any other status, or a JSON
							// error, shows the failure toast.
							if ("1".equals(status)) {
								saveOrder();
								float TotalScore = 0;
								if (config.getConfig("score")!=null&&!"".equals(config.getConfig("score"))) {
									TotalScore=Float.parseFloat(config.getConfig("score"));
								}
								// The new balance is the stored score minus the coins used. For
								// example, 120 minus 5 stores "115.0", because a float is
								// concatenated.
								float restScore = TotalScore - meiyinbiSum;
								config.setConfig("score",restScore+"");
								// "info" is the order number sent on to payment, while "orderid"
								// below is saved separately as the first argument to orders.add.
								orderid = jsonObject.getString("info");
								
			
								Orders orders = new Orders(SubmitOrderActivity.this);//订单数据库实例
								Works works = new Works(SubmitOrderActivity.this);
								String workid = telroriaConfig.getConfig("server_workid");
								// Marks the work as printed before the local order row is written.
								works.setPrinted(workid);
								String id = jsonObject.getString("orderid");
                                Date curdate=new Date();
                                // The order date is stored as year-month-day only.
                                SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
								String dateStr=format.format(curdate);
								String goodsid = telroriaConfig.getConfig("goodsid");
								String goods_title = telroriaConfig.getConfig("goods_title");
								String catname = telroriaConfig.getConfig("cat_name");	
								String addressid=jsonObject.getString("addressid");
								String price = jsonObject.getString("price");
								JSONObject product = new JSONObject(config.getConfig("productinfo_"+goodsid));
								// num and pagetotal both come from the product's "pagetotal"
								// field.
								String num = product.getString("pagetotal");
								String imgpath = product.getString("xiaoguo");
								String oprice = product.getString("oprice");
								String pagetotal = product.getString("pagetotal");
								String page_standard = product.getString("page_standard");
								// Combines the server's id, address id and price with cached
								// product fields in one local order row.
								orders.add(id,uid, orderid,workid,goodsid,addressid, "100",imgpath, catname, goods_title,
										dateStr, price, num, "0", oprice, pagetotal, page_standard,"","","","");
								Moulds moulds = new Moulds(getApplicationContext());
								List<Moulds> mouldsList = moulds.getList(workid);
								UploadPhoto mUploadPhoto = new UploadPhoto(getApplicationContext());
								// Each mould page of the work gets an UploadPhoto row with its
								// mould, work and page ids and its local picture path.
								for(int i = 0; i < mouldsList.size(); i++ ){
									Moulds myMoulds = mouldsList.get(i);
									mUploadPhoto.add(myMoulds.mouldid, myMoulds.workid, myMoulds.pageid, myMoulds.localPicPath);
								}
								
								// Payment opens only after the local records above are written.
								toPay();
							}else{
								Toast.makeText(SubmitOrderActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SubmitOrderActivity.this, "订单提交失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Network errors only show a toast, so the user can tap submit again.
						Toast.makeText(SubmitOrderActivity.this, "网络异常！",
								Toast.LENGTH_SHORT).show();
					}
				}) {
			protected Map<String, String> getParams() throws AuthFailureError {
				//uid 用户，goodid 商品ID，shipfee 运费，addressid 收货地址，works_id 作品，price 商品单价，num 个数，score 消费美印币，info 备注
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid",uid);
				map.put("goodid",config.getConfig("goodsid"));
				// Sent as float text, for example "10.0"; price is the unit price text as
				// displayed.
				map.put("shipfee",shipPrice+"");
				map.put("addressid",addrid);
				String work_id=config.getConfig("server_workid");
				map.put("works_id",work_id);
				map.put("price",tv_productprice.getText().toString());
				map.put("num",goodsSum+"");
				map.put("score",meiyinbiSum+"");
				map.put("info","");
				return map;
			}
		};
		// The tag lets onDestroy cancel a pending commit so its callbacks are not delivered after
		// the screen closes.
		stringRequest.setTag("submitOrder");
		App.getHttpQueues().add(stringRequest);
	}

	@Override
	protected void onDestroy() {
		App.getHttpQueues().cancelAll("submitOrder");
		super.onDestroy();
	}
	/**
	 * Binds every view field; it must run before initEvent and before onCreate fills any view.
	 */
	private void initView() {
		tv_productname = (TextView) findViewById(R.id.tv_productname);
		tv_productprice = (TextView) findViewById(R.id.tv_productprice);
		tv_reducesum = (TextView) findViewById(R.id.tv_reducesum);
		tv_addsum = (TextView) findViewById(R.id.tv_addsum);
		tv_sum = (TextView) findViewById(R.id.tv_sum);
		tv_shipprice = (TextView) findViewById(R.id.tv_shipprice);
		tv_sumprice = (TextView) findViewById(R.id.tv_sumprice);
		tv_meiyinbicount = (TextView) findViewById(R.id.tv_meiyinbicount);
		tv_reducemoney = (TextView) findViewById(R.id.tv_reducemoney);
		tv_addmoney = (TextView) findViewById(R.id.tv_addmoney);
		tv_usemoney = (TextView) findViewById(R.id.tv_usemoney);
		tv_reduceprice = (TextView) findViewById(R.id.tv_reduceprice);
		tv_realprice = (TextView) findViewById(R.id.tv_realprice);
		tv_address = (TextView) findViewById(R.id.tv_address);
		btn_address = (Button) findViewById(R.id.btn_address);
		tv_goorder = (TextView) findViewById(R.id.tv_goorder);
		
		
	}
	/**
	 * RESULT_OK takes the chosen "addrid" from the result extras. Result code 1 means there is no
	 * address and closes this screen. Any other code keeps the previous addrid. In every case the
	 * address for addrid is then reloaded and shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			Bundle bundle = data.getExtras();
			addrid = bundle.getString("addrid");
			break;
		case 1://没有地址的情况，关闭订单页面
			finish();
			break;

		default:
			break;
		}
		receivingAddres = new ReceivingAddres(this).getAddr(addrid);
		String sAddr = receivingAddres._receiver+" "+receivingAddres._mobile+" "+receivingAddres._province+" "+receivingAddres._city+" "+receivingAddres._district+" "+receivingAddres._addr;
		tv_address.setText(sAddr);
		
		
	}
	/**
	 * Pairs a user id with an integer amount.
	 */
	class SubmitRequest {
		String uid;
		int amount;

		public SubmitRequest(String uid, int amount) {
			super();
			this.uid = uid;
			this.amount = amount;
		}

	}
	

	/**
	 * Joins the title with each non-empty message on its own line as the dialog body, under the
	 * fixed title "提示", with an OK button that only dismisses it.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (msg1 != null && msg1.length() != 0)
			str += "\n" + msg1;
		if (msg2 != null && msg2.length() != 0)
			str += "\n" + msg2;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}
	
	// close window
	public void closeWindow(View v) {
		// The View parameter lets this serve as a layout click handler; it just closes the screen.
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	/**
     * 页面统计 ，用于获取应用使用情况。
     */
    @Override
	protected void onPause() {
        // Pause and resume are reported to StatService so usage of this page is counted.
        StatService.onPause(this);
        super.onPause();
    }

    @Override
	protected void onResume() {
        StatService.onResume(this);
        super.onResume();
    }
}
