/*
 * Serves a fixed list of fragments to a view pager: the page count is the list size, and page n is
 * the fragment at index n.
 */
package com.telroria.ttmy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerListAdapter extends android.support.v4.app.FragmentPagerAdapter {
	private final List<Fragment> fragments;
	private final FragmentManager fragmentManager;

	/**
	 * Keeps the caller's list object itself, so later changes to that list change what the pager
	 * sees.
	 */
	public FragmentPagerListAdapter( FragmentManager fm, List<Fragment> fragments ) {
		super( fm );
		fragmentManager = fm;
		this.fragments = fragments;
	}

	/**
	 * Copies the varargs into a new ArrayList, so the pages follow the argument order.
	 */
	public FragmentPagerListAdapter( FragmentManager fm, Fragment... fragments ) {
		super( fm );
		fragmentManager = fm;
		this.fragments = new ArrayList<>();
		for (Fragment f : fragments) {
			this.fragments.add( f );
		}
	}

	@Override
	public void destroyItem( ViewGroup container, int position, Object object ) {
		super.destroyItem( container, position, object );
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem( int position ) {
		return fragments.get( position );
	}
}
