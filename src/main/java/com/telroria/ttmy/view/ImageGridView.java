package com.telroria.ttmy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.MediaPhoto;

import java.util.ArrayList;
import java.util.List;

import king.dominic.jlibrary.http.ImageLoader;

/**
 * A grid of four columns that shows all its photos (it does not scroll itself: it sits in a list
 * row). A photo in the shared selection shows the selected mark; a photo already in the work
 * ("PhotoList") shows the used badge; a tap goes to the OnOptPhotoListener with the mark view.
 */
public class ImageGridView extends GridView {
	private List<MediaPhoto> photos = new ArrayList<>();
	private List<MediaPhoto> selected;
	private ArrayList<String> usedPaths;
	private ImageLoader imageLoader;
	private OnOptPhotoListener listener;
	private final PhotoAdapter adapter = new PhotoAdapter();

	public ImageGridView(Context context) {
		this(context, null);
	}

	public ImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(4);
		setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	public void setImage(List<MediaPhoto> photos) {
		this.photos = photos == null ? new ArrayList<MediaPhoto>() : photos;
		adapter.notifyDataSetChanged();
	}

	public void setOnOptPhotoListener(OnOptPhotoListener listener) {
		this.listener = listener;
	}

	/** The selection list shared with the picker, and the most photos it may hold. */
	public void setOptImage(List<MediaPhoto> selected, int maxCount) {
		this.selected = selected;
	}

	public void setPhotoList(ArrayList<String> usedPaths) {
		this.usedPaths = usedPaths;
	}

	public void setHttp(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_opt_photo, null);
				int size = App.screenSize.x / 4;
				convertView.setLayoutParams(new LayoutParams(size, size));
			}
			final MediaPhoto photo = photos.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.ivPhoto);
			final View mark = convertView.findViewById(R.id.ivCover);
			View badge = convertView.findViewById(R.id.ivCover2);
			mark.setVisibility(selected != null && selected.contains(photo) ? View.VISIBLE : View.INVISIBLE);
			badge.setVisibility(usedPaths != null && usedPaths.contains(photo.getPath()) ? View.VISIBLE : View.INVISIBLE);
			image.setImageResource(R.mipmap.moren);
			if (imageLoader != null) {
				imageLoader.display(photo.getPath(), image, null);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) listener.onClick(mark, photo);
				}
			});
			return convertView;
		}
	}

	public interface OnOptPhotoListener {
		void onClick(View markView, MediaPhoto photo);
	}
}
