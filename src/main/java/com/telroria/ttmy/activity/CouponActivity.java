/*
 * Hosts CouponFragment and reports through the result code how the screen was closed. The right
 * button returns code 100 with a MONEY extra of 0. The left button and system back both go through
 * onBackPressed and return 1000 with no data.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.telroria.ttmy.R;
import com.telroria.ttmy.fragment.CouponFragment;

/**
 * 所有优惠券
 */
public class CouponActivity extends BaseActivity {

	private void showCouponFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace removes any fragment already in the content container before adding this one.
		transaction.replace(R.id.content, new CouponFragment());
		transaction.commit();
	}

	private void initTitleBar() {
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(getString(R.string.coupon_title));
		topMenu.setRightIcon("不使用\n优惠券");
		topMenu.setRightTextColor(ContextCompat.getColor(this, R.color.gray1));
		topMenu.setRightTextSize(this.getResources().getDimension(
                R.dimen.sp_14));
		// 不使用优惠券
		topMenu.setOnRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("MONEY", 0);
				setResult(100, intent);
				finish();
			}
		});
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The code is set before super, which finishes the activity, so the caller receives 1000.
		setResult(1000);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initTitleBar();
		showCouponFragment();
	}
}
