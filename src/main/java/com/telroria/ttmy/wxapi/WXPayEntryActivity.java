package com.telroria.ttmy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pingplusplus.ui.PaymentHandler;
import com.pingplusplus.ui.PingppUI;

/**
 * The payment screen that the old pay screens start by name with the charge extra: it hands the
 * charge to Ping++ and returns its answer as pay_result (with RESULT_OK), as the callers read it.
 */
public class WXPayEntryActivity extends Activity implements PaymentHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("正在支付…");
		setContentView(text);
		PingppUI.createPay(this, getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"), this);
	}

	@Override
	public void handlePaymentResult(Intent data) {
		Intent result = new Intent();
		result.putExtra("pay_result", data.getStringExtra("result"));
		result.putExtra("error_msg", "支付未完成");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
