/*
 * Shows two fixed drawables as a grid, one image view per cell, all cropped to the same height.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telroria.ttmy.R;

/** A grid of the product-detail pictures (the shown work's pages), one image per cell. */
public class ImageAdapter extends ArrayAdapter<Integer> {
	private Context context;

	public ImageAdapter(Context context) {
		super(context, 0, new Integer[]{R.drawable.tzpxq_1, R.drawable.tzpxq_2});
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells are reused as they are, so a cell is always a bare ImageView.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(context);
		// The height of 96 is in pixels, not dp, and the width fills the grid column.
		image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 96));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageResource(getItem(position));
		return image;
	}
}
