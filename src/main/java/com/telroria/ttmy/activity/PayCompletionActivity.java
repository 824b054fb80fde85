/*
 * Shows the paid order and returns the user to MainActivity. openOrderResult is a static helper
 * for other activities after a successful payment: it retargets the caller's own intent to
 * MainActivity with order detail and ORDER_STATUS "200". In click, the order button does the same
 * from here and the home button opens MainActivity with no extras. Both call super.finish()
 * because the overridden finish would start MainActivity a second time.
 */
package com.telroria.ttmy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telroria.ttmy.R;
import king.dominic.jlibrary.config.Config;

public class PayCompletionActivity extends BaseActivity {
	private Config config;
	private String workId;

	/**
	 * Mutates and reuses the caller's intent, so all of its extras reach MainActivity; the caller
	 * is left to finish itself.
	 */
	public static void openOrderResult(Activity activity) {
		Intent intent = activity.getIntent();
		intent.setClass(activity, MainActivity.class);
		intent.putExtra("MAIN_ACTIVITY_TYPE", 2);
		intent.putExtra("openOrderDetail", true);
		intent.putExtra("ORDER_STATUS", "200");
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_completion);
		((TextView) findViewById(R.id.tv_order)).setText(getIntent().getStringExtra("order"));
		config = Config.getInstance();
		workId = config.getValue("server_workid");

		initTitleBar();
	}

	private void initTitleBar(){
		topMenu.setLeftIconVisibility(View.INVISIBLE);
		topMenu.setCenterIcon(getString(R.string.pay_info));
		topMenu.setRightIconVisibility(View.INVISIBLE);
	}

	public void click(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.iv_order:
				intent = getIntent();
				intent.setClass(this, MainActivity.class);
				intent.putExtra("MAIN_ACTIVITY_TYPE", 2);
				intent.putExtra("openOrderDetail", true);
				intent.putExtra("ORDER_STATUS", "200");
				startActivity(intent);
				super.finish();    //销毁活动
				break;
			case R.id.iv_home:
				intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				super.finish();
				break;
		}
	}

	/**
	 * Any other way out, including the default back action that calls finish, opens a fresh
	 * MainActivity with no extras.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
