package com.telroria.ttmy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Tells that the order (extra orderid) was not paid; it stays unpaid. */
public class PayFailedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_failed);
		((TextView) findViewById(R.id.tv_pay_failed_order)).setText(getIntent().getStringExtra("orderid"));
	}

	public void closeWindow(View view) {
		finish();
	}
}
