/*
 * Binds the required JViewPager vp_main and NavigationBar navigationBar into MainActivity's
 * fields. MainActivity.onCreate calls ButterKnife.bind before setupViewPager, which needs both
 * fields. unbind sets both and target to null, so calling it again throws IllegalStateException.
 */
package com.telroria.ttmy.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.JViewPager;
import king.dominic.jlibrary.View.NavigationBar;

public class MainActivity_ViewBinding implements Unbinder
{
	private MainActivity target;

	public MainActivity_ViewBinding(MainActivity target, View source)
	{
		this.target = target;
		target.vpMain = Utils.findRequiredViewAsType(source, R.id.vp_main, "field 'vpMain'", JViewPager.class);
		target.navigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'navigationBar'", NavigationBar.class);
	}

	public void unbind()
	{
		MainActivity target = this.target;
		
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			this.target = null;
			target.vpMain = null;
			target.navigationBar = null;
		}
	}
}
