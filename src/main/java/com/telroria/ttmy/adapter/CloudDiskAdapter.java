/*
 * Adapts a list of cloud disk paths to rows that each show only the name. The list is held as
 * given, so any change to it needs a notify from the caller before the rows update.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.CloudDiskPath;

import java.util.List;

/**
 * The cloud disk's folders, one row each with its name.
 */
public class CloudDiskAdapter extends BaseAdapter {
	private final Context context;
	private final List<CloudDiskPath> paths;

	public CloudDiskAdapter(Context context, List<CloudDiskPath> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates a row only when there is none to recycle; a recycled row just gets the new
			// name.
			convertView = View.inflate(context, R.layout.item_cloud_disk, null);
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(paths.get(position).getName());
		return convertView;
	}
}
