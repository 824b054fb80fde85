/*
 * Builds a full-width dropdown popup showing a row of labelled filter thumbnails, each tied to an
 * image filter object. The constructor fills filterArray and creates one thumbnail per entry,
 * tagging each with its list index. onClick reads that tag back, looks up the matching filter,
 * hands it to the listener given through setInterface, and closes the popup. setInterface must
 * therefore be called before any thumbnail is tapped, because onClick uses the listener without a
 * null check.
 */
package com.telroria.ttmy.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telroria.ttmy.R;

import haoran.imagefilter.BlackWhiteFilter;
import haoran.imagefilter.ColorToneFilter;
import haoran.imagefilter.HslModifyFilter;
import haoran.imagefilter.IImageFilter;
import haoran.imagefilter.RainBowFilter;

import java.util.ArrayList;
import java.util.List;

public class FilterPopWindow extends PopupWindow implements View.OnClickListener {

	private View conentView;
	private FilterInterface mInterface;

	/**
	 * Pairs a thumbnail drawable, the filter applied when that thumbnail is picked, and the label
	 * drawn over it.
	 */
	private class FilterInfo {
		public int filterID;
		public IImageFilter filter;
		public String txt;

		public FilterInfo(int resID, IImageFilter fifter, String stxt) {
			filterID = resID;
			filter = fifter;
			txt = stxt;
		}
	}

	/**
	 * The order of entries here sets both the on-screen thumbnail order and the index stored in
	 * each thumbnail's tag.
	 */
	private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();

	public FilterPopWindow(Activity context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.filter_popup, null);

		context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();

		setContentView(conentView);
		// Uses the display width in pixels, so the popup spans the whole screen.
		setWidth(w);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);

		update();

		// A fully transparent background; together with setOutsideTouchable, it lets a tap outside
		// the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0);

		setBackgroundDrawable(dw);

		filterArray.add(new FilterInfo(R.drawable.filter1, new HslModifyFilter(
				80), "原图"));
		filterArray.add(new FilterInfo(R.drawable.filter1, new HslModifyFilter(
				80), "清新"));
		filterArray.add(new FilterInfo(R.drawable.filter2, new ColorToneFilter(
				Color.rgb(33, 168, 254), 192), "甜美"));
		filterArray.add(new FilterInfo(R.drawable.filter3, new ColorToneFilter(
				65535, 192), "时尚"));
		filterArray.add(new FilterInfo(R.drawable.filter14,
				new BlackWhiteFilter(), "黑白"));
		filterArray.add(new FilterInfo(R.drawable.filter14,
				new RainBowFilter(), "古典"));

		LinearLayout ll_filter = (LinearLayout) conentView
				.findViewById(R.id.ll_filter);
		// Drops any children that come from the layout file, so only the generated thumbnails
		// remain.
		ll_filter.removeAllViews();
		for (int i = 0; i < filterArray.size(); i++) {

			FrameLayout fl = new FrameLayout(context);

			TextView tv = new TextView(context);
			tv.setText(filterArray.get(i).txt);
			tv.setTextColor(Color.WHITE);
			// Shifts the label 30 px right and 80 px down inside its frame, so it sits over the
			// lower part of the 120 by 120 thumbnail.
			tv.setTranslationX(30);
			tv.setTranslationY(80);

			ImageView iv = new ImageView(context);
			iv.setImageResource(filterArray.get(i).filterID);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(120, 120);
			iv.setLayoutParams(params);
			iv.setPadding(4, 4, 4, 4);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The list index becomes the tag, and onClick parses it back with Integer.parseInt to
			// find the filter.
			iv.setTag(i);
			iv.setOnClickListener(this);

			fl.addView(iv);
			fl.addView(tv);

			ll_filter.addView(fl);
		}

	}

	/**
	 * Acts as a toggle: calling it while the popup is showing dismisses it. The x offset is half
	 * of the anchor's layout-params width; for MATCH_PARENT (-1) integer division gives 0.
	 */
	public void showPopupWindow(View parent) {

		if (!this.isShowing()) {

			this.showAsDropDown(parent,
					parent.getLayoutParams().width / 2, 18);

		} else {
			this.dismiss();
		}
	}

	public void setInterface(FilterInterface listener) {
		mInterface = listener;
	}

	@Override
	public void onClick(View v) {
		int i = Integer.parseInt(v.getTag().toString());
		mInterface.onDataCallBack(filterArray.get(i).filter);
		dismiss();

	}

	/**
	 * The caller implements this; onDataCallBack receives the filter object of the thumbnail that
	 * was tapped.
	 */
	public interface FilterInterface {

		public void onDataCallBack(IImageFilter filter);

		public int onSeclectItem();
	}
}
