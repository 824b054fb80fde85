/*
 * Shows local picture paths as fixed-size square cells. ArrayAdapter holds the caller's list
 * itself, and the universal image loader draws each path with shared display options. The cell
 * size is applied once, when a cell is inflated.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telroria.ttmy.R;

import java.util.List;

/** The strip of picked pictures: one square of itemSize pixels per local path (the list is shared, not copied). */
public class HorizontalListViewAdapter extends ArrayAdapter<String> {
	private LayoutInflater mInflater;
	private int itemSize;
	private DisplayImageOptions options;

	public HorizontalListViewAdapter(Context context, List<String> paths, int itemSize) {
		super(context, 0, paths);
		mInflater = LayoutInflater.from(context);
		this.itemSize = itemSize;
		// The moren drawable stands in while loading, for an empty path and on failure. RGB_565
		// stores 2 bytes per pixel instead of 4, which halves the memory each cached bitmap takes.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Size is set only on inflation, because a recycled cell keeps the layout params it was
		// given.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gallery_item1, parent, false);
			ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);
			ViewGroup.LayoutParams lp = image.getLayoutParams();
			lp.width = itemSize;
			lp.height = itemSize;
			image.setLayoutParams(lp);
		}
		ImageLoader.getInstance().displayImage("file://" + getItem(position),
				(ImageView) convertView.findViewById(R.id.imageView1), options);
		return convertView;
	}
}
