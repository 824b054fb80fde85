/*
 * Lets the user choose between two payment channels for an order, gets a Ping++ charge from a
 * server, hands it to PingppUI and routes the outcome. A click in onClick sets processing, unhooks
 * both buttons, shows a progress dialog and calls startPay, which runs PayTask. PayTask's
 * doInBackground builds form fields from the intent's order id and price and posts them through
 * postCharge. Its onPostExecute goes to handleCharge, which messages handler to clear the flag and
 * the dialog, rehooks the buttons and opens the payment UI. handlePayResult opens the order result
 * on success, and finish otherwise returns to MainActivity on the order detail.
 */
package com.telroria.ttmy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.ValueCodec;
import com.pingplusplus.ui.PaymentHandler;
import com.pingplusplus.ui.PingppUI;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout weixinButton, zhifubaoButton;

	/**
	 * Created anew on each click in onClick and dismissed by handler; it is null until the first
	 * click, so handler must not receive a message before one.
	 */
	private ProgressDialog progressDialog = null;

	private String orderId;
	/**
	 * Blocks a second payment start; onClick sets it and only handler clears it, after
	 * handleCharge sends its message.
	 */
	private boolean processing = false;
	/**
	 * Built while the activity is constructed, so it is bound to the main looper and dismisses the
	 * dialog on the UI thread; msg.what is not checked.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			processing = false;
			progressDialog.dismiss();
		}
	};

	/*post方式生成ping++支付凭证*/
	public static String postCharge(String url, List<NameValuePair> params) {
		// Stays null if encoding or the request fails, and handleCharge treats null as a failed
		// charge.
		String response = null;
		HttpPost httpPost = new HttpPost(url);

		try {
			// The pairs are form-encoded as the body; an UnsupportedEncodingException here skips
			// the request and returns null.
			httpPost.setEntity(new UrlEncodedFormEntity(params));

			HttpClient httpClient = new DefaultHttpClient();

			try {
				// A blocking network call, so callers must be off the main thread;
				// PayTask.doInBackground is the caller here.
				response = EntityUtils.toString(httpClient.execute(httpPost).getEntity());//执行请求并读取响应内容
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return response;
	}

	/**
	 * Acts on the "result" extra from the payment UI; any value other than the three checked is
	 * ignored.
	 */
	private void handlePayResult(Intent data) {	//处理支付结果
		Logger.debug("PingppUI", "...................................." + data.getExtras());
		String result = data.getExtras().getString("result");
		if ("success".equals(result)) {
			// Opens MainActivity with ORDER_STATUS "200"; super.finish() then skips this class's
			// finish, which would start MainActivity again with status "100".
			PayCompletionActivity.openOrderResult(this);
			super.finish();
		} else if ("fail".equals(result)) {
			Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
		} else if ("invalid".equals(result)) {
			Toast.makeText(this, "没有安装支付插件", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		Intent orderIdIntent = getIntent();
		// Sent as both subject and orderid in createCharge; null if the extra is absent.
		orderId = orderIdIntent.getStringExtra("orderid");//获取订单号

		weixinButton = (LinearLayout) findViewById(R.id.ll_weixin);//选择微信支付按钮
		zhifubaoButton = (LinearLayout) findViewById(R.id.ll_zhifubao);//选择支付宝支付按钮

		weixinButton.setOnClickListener(this);//设置监听回调
		zhifubaoButton.setOnClickListener(this);
		initTitleBar();//初始化标题栏
	}

	private void initTitleBar() {
		topMenu.setLeftIcon(R.mipmap.back);//设置左标题图标
		topMenu.setCenterIcon(getString(R.string.pay_channel));//设置中间标题图标
		topMenu.setRightIconVisibility(View.INVISIBLE);//设置右标题图标不可见
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {//设置左标题图标点击监听回调
			@Override
			public void onClick(View v) {
				finish();//点击返回关闭本界面
			}
		});
	}

	/**
	 * The channel string becomes the only task argument that createCharge reads.
	 */
	public void startPay(final String channel) {
		new Thread(new Runnable() {
			public void run() {
				/*创建异步任务实例，执行exec函数创建ping++支付凭证*/
				new PayTask().execute(new String[]{channel});
			}
		}).start();
	}

	/**
	 * Raw AsyncTask: doInBackground returns the server response or null, and onPostExecute passes
	 * it on to handleCharge.
	 */
	class PayTask extends AsyncTask {
		/*创建ping++支付凭证*/
		protected String createCharge(String... channels) {
			String result = null;
			String channel = channels[0];
			try {
				BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("subject", orderId);//订单号作为subject
				BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("body", "");
				// The decoded price is parsed as a float below, so a non-numeric value throws, is
				// caught, and leaves result null.
				String amountStr = ValueCodec.decodeValue(getIntent().getStringExtra("price"));
				Intent amountMDIntent = getIntent();
				String amountMD = amountMDIntent.getStringExtra("priceMD5");
				// Scales to hundredths and rounds, e.g. "12.345" gives 1234.5, then 1235 and
				// "1235"; Math.round on a float returns an int, so the string has no decimal
				// point.
				String check = Math.round(Float.parseFloat(amountStr) * (float) 100) + "";
				// Keeps the text before any '.', which here is the whole rounded string.
				String checkandroid[] = check.split("\\.");
				BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("amount", checkandroid[0]);
				BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("orderid", orderId);//设置订单号
				BasicNameValuePair basicNameValuePair5 = new BasicNameValuePair("channel", channel);//设置支付渠道

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(basicNameValuePair1);
				params.add(basicNameValuePair2);
				params.add(basicNameValuePair3);
				params.add(basicNameValuePair4);
				params.add(basicNameValuePair5);

				result = postCharge("", params);//生成ping++支付凭证
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		protected void handleCharge(String s) {
			Message msg = new Message();//通知关闭进度框
			msg.what = 1;
			// Goes through handler, so processing and the dialog are cleared even when s is null.
			handler.sendMessage(msg);

			// Restores the listeners onClick removed, whatever the outcome.
			weixinButton.setOnClickListener(PayActivity.this);//设置回调
			zhifubaoButton.setOnClickListener(PayActivity.this);

			if (s == null) {//ping++ server端调用异常
				showToast("");
				return;
			} else {
				// The raw response text is used as the charge, and the callback forwards the
				// result intent to handlePayResult.
				PingppUI.createPay(PayActivity.this,//调用ping++客户端的createPay初始化一个支付SDK
						s,//从后台获得的charge
						new PaymentHandler() {//支付结果回调接口
							@Override
							public void handlePaymentResult(Intent data) {//处理支付结果
								Logger.debug("PingppUI", "....................................createPay");
								handlePayResult(data);
							}
						});
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute received a String[] directly as its varargs array, so params really is a
			// String[] and the cast holds.
			return createCharge((String[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			handleCharge((String) o);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public void closeWindow(View view) {
		finish();
	}

	@Override
	public void finish() {
		// Unless the intent has FINISH=true, the same intent is retargeted so its extras reach
		// MainActivity with ORDER_STATUS "100"; the activity closes either way.
		if (!getIntent().getBooleanExtra("FINISH", false)) {
			Intent intent = getIntent();
			intent.setClass(this, MainActivity.class);
			intent.putExtra("MAIN_ACTIVITY_TYPE", 2);
			intent.putExtra("openOrderDetail", true);
			intent.putExtra("ORDER_STATUS", "100");
			startActivity(intent);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("PingppUI", "....................................onActivityResult");

	}

	@Override
	public void onClick(View v) {
		// Drops clicks while a charge request is in flight.
		if (processing) {
			return;
		}
		processing = true;
		// Both cases do the same setup and differ only in the channel passed to startPay.
		switch (v.getId()) {
			case R.id.ll_weixin:
				weixinButton.setOnClickListener(null);
				zhifubaoButton.setOnClickListener(null);
				progressDialog = new ProgressDialog(PayActivity.this);
				progressDialog.setMessage("");
				progressDialog.show();
				startPay("");
				break;
			case R.id.ll_zhifubao:
				weixinButton.setOnClickListener(null);
				zhifubaoButton.setOnClickListener(null);
				progressDialog = new ProgressDialog(PayActivity.this);
				progressDialog.setMessage("");
				progressDialog.show();
				startPay("alipay");
				break;
		}
	}
}
