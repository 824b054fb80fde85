/*
 * Hosts one fragment inside the base layout, chosen by the integer "fragment" extra, and sets the
 * top menu to match. onCreate sets the content view first because initFragment needs topMenu, then
 * the chosen fragment gets notifyMainActivity.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.view.View;

import com.telroria.ttmy.R;
import com.telroria.ttmy.fragment.BaseFragment;
import com.telroria.ttmy.fragment.CouponFragment;
import com.telroria.ttmy.fragment.CustomServiceFragment;
import com.telroria.ttmy.fragment.InviteFragment;
import com.telroria.ttmy.fragment.MeiYinBiFragment;
import com.telroria.ttmy.fragment.SettingFragment;

public class BaseFragmentActivity extends BaseActivity {
	
	protected BaseFragment currentFragment;
	
	protected void switchFragment(BaseFragment fragment){
		// A null fragment, or the one already shown, is ignored, so no transaction is committed.
		if(fragment != null && currentFragment!= fragment){
			currentFragment = fragment;
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment, currentFragment).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		initFragment();
	}
	
	private void initFragment(){
		topMenu.setRightIconVisibility(View.INVISIBLE);
		// A missing extra defaults to 0, which shows MeiYinBiFragment and hides the top menu.
		int fragment = getIntent().getIntExtra("fragment", 0);
		switch (fragment) {
		case 0:
			switchFragment(new MeiYinBiFragment());
			topMenu.setVisibility(View.GONE);
			break;
			
		case 1:
			switchFragment(new CouponFragment());
			topMenu.setCenterIcon("优惠券");
			break;
			
		case 2:
			switchFragment(new InviteFragment());
			topMenu.setCenterIcon("推荐有奖");
			break;
			
		case 3:
			switchFragment(new CustomServiceFragment());
			topMenu.setCenterIcon("在线客服");
			break;
		case 4:
			switchFragment(new SettingFragment());
			topMenu.setCenterIcon("设置");
			// Sets the activity result code 109117 that the caller receives when this activity
			// finishes.
			this.setResult(109117);
			break;
		}
		currentFragment.notifyMainActivity();
	}
}
