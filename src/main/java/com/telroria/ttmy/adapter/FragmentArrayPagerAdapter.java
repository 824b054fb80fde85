/*
 * Pages a ViewPager through a fixed array of already created fragments, where the page count is
 * the array length and the position indexes straight into it.
 */
package com.telroria.ttmy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentArrayPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private Fragment[] fragments;

	public FragmentArrayPagerAdapter(FragmentManager fM, Fragment[] fragments) {
		super(fM);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

}
