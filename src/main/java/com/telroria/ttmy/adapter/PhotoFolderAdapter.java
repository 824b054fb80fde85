/*
 * Lists photo folders for a picker, one row per folder name, showing the folder's first photo as a
 * thumbnail and its name followed by the photo count in parentheses. Row order comes from
 * folderNames, while the photos come from the folders map keyed by the same names.
 */
package com.telroria.ttmy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;

import java.util.List;
import java.util.Map;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class PhotoFolderAdapter extends BaseAdapter {

	private Map<String, List<MediaPhoto>> folders;
	private List<String> folderNames;
	private Context context;
	private final VolleyImageLoader imageLoader = new VolleyImageLoader(
			App.requestQueue, App.imageCache);

	public PhotoFolderAdapter(Context context, List<String> folderNames,
			Map<String, List<MediaPhoto>> folders) {
		this.context = context;
		this.folderNames = folderNames;
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folderNames.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoFolderHolder holder;
		// Holder pattern: a newly inflated row stores its view references in its tag, and a
		// recycled row reuses them instead of searching again.
		if (convertView == null) {
			holder = new PhotoFolderHolder();
			convertView = View.inflate(context, R.layout.item_picture_select,
					null);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.iv_picture_select);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.it_picture_select);
			convertView.setTag(holder);
		} else {
			holder = (PhotoFolderHolder) convertView.getTag();
		}
		String folderName = folderNames.get(position);
		imageLoader.display(
				"file://"
						+ folders.get(folderName).get(0).getPath(),
						holder.thumbnail, null);
		// E.g. a folder Camera holding 12 photos is labelled Camera(12).
		String folderContent = folderName + "("
				+ folders.get(folderName).size() + ")";
		holder.nameView.setText(folderContent);
		return convertView;
	}

	private static class PhotoFolderHolder {

		private ImageView thumbnail;
		private TextView nameView;
	}

}
