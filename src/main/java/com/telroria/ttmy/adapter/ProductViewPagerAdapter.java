/*
 * Feeds a list of `ViewPagerFragment` pages to a `ViewPager`, and forwards image, size, alpha and
 * repaint calls to one page or to all of them. The two-argument constructor pads the caller's own
 * list with a blank page at each end, which shifts every original page up by one index. The
 * three-argument constructor uses the list as given.
 */
package com.telroria.ttmy.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ImageView;

import com.telroria.ttmy.fragment.ViewPagerFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ProductViewPagerAdapter extends FragmentPagerAdapter {
	private List<ViewPagerFragment> fragments;

	public ProductViewPagerAdapter(FragmentManager fm, List<ViewPagerFragment> fragments) {
		super(fm);
		this.fragments = fragments;

		ViewPagerFragment startFm = new ViewPagerFragment();
		ViewPagerFragment endFm = new ViewPagerFragment();

		// Mutates the caller's list, which therefore must support `add`. With 3 pages passed in,
		// the list becomes 5 and original page `i` is now at `i+1`.
		this.fragments.add(0, startFm);
		this.fragments.add(endFm);
	}

	/**
	 * The boolean only selects this overload, which leaves the list unpadded.
	 */
	public ProductViewPagerAdapter(FragmentManager fm, List<ViewPagerFragment> fragments, boolean flag) {
		super(fm);
		this.fragments = fragments;

	}

	/**
	 * `position` indexes the list as stored, so it includes the padding pages when the first
	 * constructor was used.
	 */
	public void putImage(int position, Bitmap bitmap){
		fragments.get(position).setImage(bitmap);
	}

	public void putImage(int position, String url, DisplayImageOptions options){
		fragments.get(position).setImage(url, options);
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance; `FragmentPagerAdapter` asks for it only when no fragment
		// for that position is already in the manager.
		return fragments.get(position);
	}

	/**
	 * Applies to every page, the padding pages included.
	 */
	public void setFragmentSize(int width, int height, ImageView.ScaleType scaleType){
		for (ViewPagerFragment f: fragments) {
			f.setImageSize(width, height, scaleType);
		}
	}
	public void setFragmentSize(int width, int height, ImageView.ScaleType scaleType, int position){
		fragments.get(position).setImageSize(width, height, scaleType);
	}
	public void setFragmentAlpha(float alpha, int position){
		fragments.get(position).setImageAlpha(alpha);
	}
	public void setFragmentAlpha(float alpha){
		for (ViewPagerFragment f: fragments) {
			f.setImageAlpha(alpha);
		}
	}

	public void repaint(){
		for (ViewPagerFragment f: fragments) {
			f.repaint();
		}
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
