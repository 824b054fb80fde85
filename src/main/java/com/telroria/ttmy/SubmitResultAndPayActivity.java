/*
 * Shows the order id passed in by intent and lets the user pay it with one of two buttons. Each
 * button runs a PaymentTask, which hands the "charge" string received with the intent to this
 * app's WXPayEntryActivity and waits for its result. onActivityResult reads the "pay_result" extra
 * and opens the completion screen (after setting the order's status to "200" through Orders) or
 * the failure screen, or shows a dialog for "invalid". The fields orderid and charge are set once
 * in onCreate and read later by the task and the result handler.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.activity.PayCompletionActivity;
import com.telroria.ttmy.model.Orders;

public class SubmitResultAndPayActivity extends Activity {
	/**
	 * Holds the "charge" intent extra; when the extra is absent it stays null, and PaymentTask
	 * then shows an error dialog instead of launching payment.
	 */
	private String charge;

	

	// 支付渠道
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_UPACP = "upacp";
	private static final String CHANNEL_BFB = "bfb";
	private static final String CHANNEL_JDPAY_WAP = "jdpay_wap";

	/**
	 * onActivityResult acts only on this code and finishes the activity on any other code,
	 * including the 2 used for the completion and failure screens.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_submit_result_pay);

		order_number=(TextView) findViewById(R.id.order_number);
		 Intent intent = getIntent();
		 // Kept in a field because onActivityResult later passes it on and uses it for the status
		 // update.
		 orderid = intent.getStringExtra("orderid");
		charge = intent.getStringExtra("charge");
		order_number.setText(orderid);
		
		
		
		button2=(Button) findViewById(R.id.xdimageView_2);
		button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PaymentTask pt = new PaymentTask();
				// The task's result is always the charge field, so both buttons launch the same
				// payment screen with the same payload.
				pt.execute(new PaymentRequest(CHANNEL_ALIPAY, 1));
				
			}
		});
		
		 
		
		
		button3=(Button) findViewById(R.id.xdimageView_3);
		button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PaymentTask pt = new PaymentTask();
				pt.execute(new PaymentRequest(CHANNEL_WECHAT, 1));
				
			}
		});
		

	}
	
	private Button button2,button3;
	/**
	 * On a first back press (repeat count 0) the whole process ends with System.exit(0); every
	 * call returns true, whatever the key.
	 */
	public boolean OnKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			System.exit(0);}return true;
	}


	private TextView order_number;
	private String orderid;

	
	class PaymentRequest {
		String channel;
		int amount;

		public PaymentRequest(String channel, int amount) {
			this.channel = channel;
			this.amount = amount;
		}
	}

	/**
	 * doInBackground only returns the charge field; onPostExecute runs on the UI thread, where it
	 * may show a dialog or start an activity.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		@Override
		protected void onPreExecute() { }

		
		@Override
		protected String doInBackground(PaymentRequest... pr) {
			return charge;
		}

		@Override
		protected void onPostExecute(String data) {
			if (data == null) {
				showMsg("请求出错", "请检查URL", "URL无法获取charge");
			} else {
				Intent intent = new Intent();
				String packageName = getPackageName();
				// The target is resolved by class name inside this app's own package, so
				// <package>.wxapi.WXPayEntryActivity must exist in the app.
				ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
				intent.setComponent(componentName);
				Log.i("charge",data);
				intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
				startActivityForResult(intent, REQUEST_CODE_PAYMENT);
			}
		}

	}

	/**
	 * Joins the title and up to two extra lines with newlines, skipping null or empty ones; for
	 * example ("A", "", "C") gives "A\nC".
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
		//  支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// A result other than RESULT_OK that carries the payment code does nothing, and this
			// screen stays open.
			if (resultCode == Activity.RESULT_OK) {
				// data, its extras and pay_result are used without null checks, so the payment
				// screen must return all three with RESULT_OK.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值
				 * "success" - payment succeed
				 * "fail"    - payment failed
				 * "invalid" - payment plugin not installed
				 */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
				
				
				Intent intent=new Intent();
				if(result.equals("success")) {
					 intent.setClass(SubmitResultAndPayActivity.this, PayCompletionActivity.class);
				
					// The order id goes into the next intent under both "orderid" and "order".
					new Orders(getApplicationContext()).updateByOrderid("200", "status", orderid);
					intent.putExtra("orderid", orderid);
					intent.putExtra("order", orderid);
					startActivityForResult(intent, 2);
					
				}else if(result.equals("fail")) {
					 intent.setClass(SubmitResultAndPayActivity.this, PayFailedActivity.class);
					 intent.putExtra("orderid", orderid);
						startActivityForResult(intent, 2);
				}else if (result.equals("invalid")) {
					 
					showMsg("没有安装支付插件", errorMsg, extraMsg);

				}
				else {
					intent.setClass(SubmitResultAndPayActivity.this, PayFailedActivity.class);
					intent.putExtra("orderid", orderid);
					startActivityForResult(intent, 2);
				}
				
			}
		}
		else finish();
	}
	
	/**
	 * Broadcasts USER_ACTION with a comma-wrapped list of activity names under "finish", then
	 * finishes this activity.
	 */
	public void closeWindow(View view) {
		Intent intent1 = new Intent(
				"com.telroria.ttmy.USER_ACTION");
		intent1.putExtra("finish",
				",MakeCenterActivity,ProductListActivity,ProductActivity,PictureActivity,PicfolderActivity,CommonActivity,");
		sendBroadcast(intent1);

		finish();
	}
	
	@Override
	protected void onPause() 
	{

	// StatService.onPause here and StatService.onResume in onResume are called in pairs.
	StatService.onPause(this);
	super.onPause();
	}


	@Override
	protected void onResume() 
	{

		StatService.onResume(this);
	super.onResume();
	}
	
}
