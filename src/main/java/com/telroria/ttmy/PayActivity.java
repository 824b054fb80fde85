/*
 * Lets the user pay for an order, passed in by order id and price, through the "wx" or "alipay"
 * channel. A tap on either row disables both rows, shows a progress dialog and starts a
 * PaymentTask, which posts the order fields as a form to the pay server on a background thread.
 * When the reply arrives, mHandler dismisses the dialog and the rows are re-enabled. A non-null
 * reply is handed as a charge to the app's WXPayEntryActivity, whose result in onActivityResult
 * marks the order paid and opens PayCompletionActivity, or shows a toast.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.model.Orders;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PayActivity extends Activity implements View.OnClickListener{

	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	/**
	 * Links the payment screen started in onPostExecute to its result in onActivityResult; results
	 * with any other request code are ignored there.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	/** 订单号 */
	private String orderid;
	/** 价格 */
	private float prices;
	private LinearLayout ll_weixin;
	private LinearLayout ll_zhifubao;
	/**
	 * A new dialog is created on each tap in onClick and dismissed by mHandler, so it must exist
	 * before mHandler gets a message.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Any message dismisses the current progress dialog; onPostExecute sends one when the request
	 * ends, whatever its outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		// The "price" extra must be present and parse as a float after trimming, or creation
		// fails; PaymentTask scales it by 100 before sending.
		prices = Float.parseFloat(intent.getStringExtra("price").trim());

		ll_weixin = (LinearLayout) findViewById(R.id.ll_weixin);
		ll_zhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
		ll_weixin.setOnClickListener(this);
		ll_zhifubao.setOnClickListener(this);


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pay, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Starts a PaymentTask for the given channel from a new thread; the task does the network
	 * post, and its onPostExecute drives the rest of the flow.
	 */
	public void toPay(final String channel) {
		// 通过服务端获取 charge 参数
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new PaymentTask().execute(new String[]{channel});
			}
		});

		thread.start();
	}

	/**
	 * Joins the title and any non-empty messages with line breaks, so ("A", "", "B") gives "A\nB",
	 * and shows the text in an alert with one OK button.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The payment screen reports its outcome as a string in the "pay_result" extra;
				// any value other than the three below is ignored.
				String result = data.getExtras().getString("pay_result");
				/**  处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "invalid" - payment plugin not installed
				 */
				Intent gotoPay =new Intent();
				if(result.equals("success")){
					//付款成功
					//修改订单状态
					Orders order = new Orders(this);
					// Passes "200", "status" and the order id to Orders.updateByOrderid before
					// leaving, so the stored order reflects the payment.
					order.updateByOrderid("200", "status", orderid);
					Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
					gotoPay.setClass(PayActivity.this, PayCompletionActivity.class);
					gotoPay.putExtra("order", orderid);
					startActivity(gotoPay);
					// Finishing means Back from the completion page does not return to this
					// payment screen.
					finish();
				}else if(result.equals("fail")){
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}else if(result.equals("invalid")){
					Toast.makeText(PayActivity.this, "没有安装支付插件", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	public void closeWindow(View view){
		this.finish();
	}

	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}


	/**
	 * Sends params as a URL-encoded form POST and returns the response body as a string. It
	 * returns null if encoding, protocol or I/O fails, after printing the stack trace. The call
	 * blocks, which is why it runs from doInBackground.
	 */
	public static String post(String path, List<NameValuePair> params) {
		String result = null;
		HttpPost httpPost = new HttpPost(path);

		try {
			HttpEntity entity = new UrlEncodedFormEntity(params);
			httpPost.setEntity(entity);

			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(httpPost);

				// 获得响应的消息
				result = EntityUtils.toString(response.getEntity());

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.ll_weixin:

				// Both rows are detached so a second tap cannot start another request;
				// onPostExecute reattaches them.
				ll_weixin.setOnClickListener(null);
				ll_zhifubao.setOnClickListener(null);
				//显示加载框
				progressDialog = new ProgressDialog(PayActivity.this);
				progressDialog.setMessage("努力加载中...");
				progressDialog.show();
				toPay(CHANNEL_WECHAT);
				break;
			case R.id.ll_zhifubao:

				ll_weixin.setOnClickListener(null);
				ll_zhifubao.setOnClickListener(null);
				//显示加载框
				progressDialog = new ProgressDialog(PayActivity.this);
				progressDialog.setMessage("努力加载中...");
				progressDialog.show();
				toPay(CHANNEL_ALIPAY);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the server request off the main thread, then, back on the main thread, passes the reply
	 * to the payment screen.
	 */
	class PaymentTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String channel = params[0];
			String result = null;
			try {
				String url = "http://pay-server.example/app/order/tobepay";

				BasicNameValuePair subject = new BasicNameValuePair("subject", orderid);
				BasicNameValuePair body = new BasicNameValuePair("body", "商品");
				// Converts the price to hundredths: 12.5 gives 1250.0, which rounds to 1250.
				// Rounding absorbs float error, so 19.99 times 100 is 1998.9999 and becomes 1999.
				// Math.round on a float yields an int, so the string has no dot and split keeps
				// the whole number.
				float price1 = prices * 100;
				String[] splitPrice = String.valueOf(Math.round(price1)).split("\\.");
				BasicNameValuePair amount = new BasicNameValuePair("amount", splitPrice[0]);
				BasicNameValuePair id = new BasicNameValuePair("orderid", orderid);
				BasicNameValuePair paytype = new BasicNameValuePair("channel", channel);
				List<NameValuePair> nvps_work = new ArrayList<NameValuePair>();
				nvps_work.add(subject);
				nvps_work.add(body);
				nvps_work.add(amount);
				nvps_work.add(id);
				nvps_work.add(paytype);
				result = post(url, nvps_work);



			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			Message msg = new Message();
			msg.what = 1;
			// The dialog is dismissed first, on success or failure.
			mHandler.sendMessage(msg);
			ll_weixin.setOnClickListener(PayActivity.this);
			ll_zhifubao.setOnClickListener(PayActivity.this);
			// A null reply only re-enables the rows, with no message to the user.
			if (result != null) {
					Intent intent = new Intent();
					String packageName = getPackageName();
					// The server's charge string goes under a fixed extra key to the app's own
					// wxapi.WXPayEntryActivity, whichever channel was chosen; its answer returns
					// to onActivityResult with REQUEST_CODE_PAYMENT.
					ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
					intent.setComponent(componentName);
					intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
					startActivityForResult(intent, REQUEST_CODE_PAYMENT);
				}
		}

	}

}
