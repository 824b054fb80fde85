/*
 * Lists photo groups, one row per key, showing the first photo of the group as a thumbnail from
 * local storage and a label with the key and its photo count. Row order comes from the `keys`
 * list, while the paths come from the `photos` map.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class SelectPictureListViewAdapter extends BaseAdapter {
	private Context context;
	private List<String> keys;
	private Map<String, List<String>> photos;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * The display options come from the caller rather than being built here.
	 */
	public SelectPictureListViewAdapter(Context context, List<String> keys, Map<String, List<String>> photos, DisplayImageOptions options) {
		this.context = context;
		this.keys = keys;
		this.photos = photos;
		this.options = options;
		loader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// The row count follows `keys`, not the map, so every key needs a non-empty list in
		// `photos` or `getView` fails.
		return keys.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null){
			vh = new VH();
			convertView = View.inflate(context, R.layout.item_picture_select, null);
			vh.image = (ImageView)convertView.findViewById(R.id.iv_picture_select);
			vh.text = (TextView)convertView.findViewById(R.id.it_picture_select);
			convertView.setTag(vh);
		}else {
			vh = (VH)convertView.getTag();
		}
		String key = keys.get(position);
		loader.displayImage("file://"+photos.get(key).get(0), vh.image, options);
		// A key "Camera" with 12 paths shows "Camera(12)".
		vh.text.setText(key+"("+photos.get(key).size()+")");
		return convertView;
	}

	private static class VH{
		private ImageView image;
		private TextView text;
	}
}
