/*
 * Shows a LoginFragment in fl_content, telling it through the LOGIN_TYPE argument that it runs
 * inside this activity, under a title bar whose back button finishes. When an activity started
 * from here returns result code 10000, this activity hands result code 109117 to its caller and
 * closes. MainActivity reacts to that code by marking all its fragments for reload.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telroria.ttmy.R;
import com.telroria.ttmy.fragment.LoginFragment;

public class LoginActivity extends BaseActivity
{
	private void setupTitleBar()
	{
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setRightIconVisibility(4);
		topMenu.setOnLeftButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				LoginActivity.this.finish();
			}
		});
	}
	
	private void showLoginFragment()
	{
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();
		args.putString("LOGIN_TYPE", "LOGIN_ACTIVITY");
		f.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, f).commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == 10000)
		{
			this.setResult(109117);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		setupTitleBar();
		
		showLoginFragment();
	}
}
