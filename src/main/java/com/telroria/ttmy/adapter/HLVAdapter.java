/*
 * Shows local image files as square thumbnails, each with a page label such as "P1", for a row of
 * pages whose highlighted page is chosen by `flag`. `getView` forces the thumbnail, its container
 * and the label to sizes derived from `width`. It then posts the label styling to a `Handler` and
 * loads the file through Universal Image Loader. `setImage` replaces a path in the shared list and
 * can reload the thumbnail straight into a row the caller already holds.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.model.Page;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HLVAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> photos;
	private ImageLoader loader;
	private DisplayImageOptions opt;
	private int width;
	private Handler handler;
	/**
	 * Index of the page whose label is drawn highlighted; it starts at 0, so the first page is
	 * marked. It is read when each posted label runnable runs, not when `getView` is called.
	 */
	public int flag;

	public HLVAdapter(Context context, List<String> photos, int width,
			List<Page> photo) {
		super();
		this.mContext = context;
		this.photos = photos;
		this.width = width;
		flag = 0;
		loader = ImageLoader.getInstance();
		opt = getWholeOptions();
		// Bound to the looper of the constructing thread, so the adapter must be built on a thread
		// that has a `Looper`. `setText` posts every label change here.
		handler = new Handler();
	}

	@Override
	public int getCount() {
		// `setImage` replaces entries in place, so the count only changes if the caller resizes
		// the shared list.
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.moban_popup_item,
					null);
			holder.iv_pagepic = (ImageView) convertView
					.findViewById(R.id.iv_pagepic);
			// Sizes are forced only when a row is first inflated; recycled rows keep them. The
			// image and its container both become `width` x `width` squares.
			ViewGroup.LayoutParams lp = holder.iv_pagepic.getLayoutParams();
			lp.width = width;
			lp.height = width;
			holder.iv_pagepic.setLayoutParams(lp);
			holder.rl = (RelativeLayout) convertView
					.findViewById(R.id.rl_pagenumber);
			ViewGroup.LayoutParams layoutParams = holder.rl.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = width;
			holder.rl.setLayoutParams(layoutParams);

			holder.tv_pagenumber = (TextView) convertView
					.findViewById(R.id.tv_pagenumber1);
			ViewGroup.LayoutParams lp1 = holder.tv_pagenumber.getLayoutParams();
			lp1.width = width;
			// The label spans the full width at a third of the height, so `width` 90 gives a 90x30
			// label.
			lp1.height = width / 3;
			holder.tv_pagenumber.setLayoutParams(lp1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both label and image are rebound on every call, because a recycled row still shows the
		// previous position's content.
		setText(holder.tv_pagenumber, position);
		loader.displayImage("file://" + photos.get(position),
				holder.iv_pagepic, opt);
		return convertView;
	}

	/**
	 * 设置页码标签
	 * 
	 * @param text
	 * @param position
	 */
	private void setText(final TextView text, final int position) {
		// Black and white are applied first so a recycled label loses an old highlight. The text
		// is 1-based, so position 0 shows "P1", and it is recoloured only when `position` equals
		// `flag`.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				text.setBackgroundColor(Color.BLACK);
				text.setTextColor(Color.WHITE);
				text.setText("P" + (position + 1));
				if (position == flag) {
					text.setBackgroundColor(Color.parseColor("#ed0f64"));
					text.setTextColor(Color.BLACK);
				}
			}
		};
		// Posted instead of applied directly, so the highlight follows the value `flag` holds when
		// the runnable runs.
		handler.post(r);

	}

	/**
	 * 获取图片加载配置选项
	 */
	private DisplayImageOptions getWholeOptions() {
		// The `moren` drawable stands in while loading, for an empty URI and on failure. Memory
		// caching is off, and RGB_565 uses 2 bytes per pixel instead of 4.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren).cacheInMemory(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		return options;
	}

	/**
	 * 替换图片
	 * 
	 * @param icon
	 * @param position
	 * @param v
	 * @param isUri
	 */
	public void setImage(String icon, int position, View v, boolean isUri) {
		// The list entry is replaced even when `isUri` is false, so later binds show the new path.
		// `position` must be inside the list or `List.set` throws.
		photos.set(position, icon);
		if (isUri) {
			// `v` must be a row view containing `iv_pagepic`; the image is reloaded immediately
			// instead of waiting for a rebind.
			ImageView iv = (ImageView) v.findViewById(R.id.iv_pagepic);
			loader.displayImage("file://" + icon, iv, opt);
		}
	}

	private static class ViewHolder {
		private ImageView iv_pagepic;
		private TextView tv_pagenumber;
		private RelativeLayout rl;

	}
}
