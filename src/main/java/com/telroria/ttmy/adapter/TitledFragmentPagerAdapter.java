/*
 * Pages a ViewPager through a list of fragments and gives each page a tab title from a parallel
 * list at the same position. The count comes from fragments, so titles must have at least as many
 * entries.
 */
package com.telroria.ttmy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class TitledFragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private final List<String> titles;
	private final List<Fragment> fragments;

	public TitledFragmentPagerAdapter(FragmentManager fragmentManager, List<String> titles, List<Fragment> fragments) {
		super(fragmentManager);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
	
	
}
