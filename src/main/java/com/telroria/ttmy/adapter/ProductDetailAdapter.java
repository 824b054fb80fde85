/*
 * Shows a list of image keys two per row as `SImageView` thumbnails loaded from a remote image
 * host. Pairing and row count follow the same rule as the product grid: each row's left image
 * always exists, and the last right image is hidden when the count is odd. Taps are not handled
 * here but forwarded to a caller-supplied `ImageOnClickListener` with the row position and which
 * side was hit.
 */
package com.telroria.ttmy.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.SImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品ListViewAdapter
 */
public class ProductDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<String> mDatas;
	private Point outSize;
	private ImageLoader loader;
	private Activity mActivity;

	private DisplayImageOptions options;// 加载图片的配置信息
	/**
	 * Receives every thumbnail tap from the `MyOnClickListener` instances.
	 */
	private ImageOnClickListener l;

	public ProductDetailAdapter(ImageOnClickListener l, List<String> datas, Activity activity){
		this.l = l;
		mDatas = datas;
		mInflater = LayoutInflater.from(activity);
		mActivity = activity;

		loader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		outSize = new Point();
		// Screen size is read once, when the adapter is constructed.
		activity.getWindowManager().getDefaultDisplay().getSize(outSize);
	}

	@Override
	public int getCount() {
		// Rows are half the image count rounded up; 3 images give 2 rows.
		return mDatas.size() % 2 == 0 ? mDatas.size() / 2 : mDatas.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.product_detail_item, parent, false);

            holder.iv_left = (SImageView) convertView.findViewById(R.id.iv_left);
            holder.iv_right = (SImageView) convertView.findViewById(R.id.iv_right);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The left image of row `position` is at index `2*position`; the right one, if present, is
        // at `2*position+1`.
        String leftBean = mDatas.get(position*2);
        if ((position*2 + 2) <= mDatas.size()){
	        holder.iv_right.setVisibility(View.VISIBLE);
	        String rightBean = mDatas.get(position*2 + 1);
	        holder.iv_right.setImageResource(R.drawable.moren);
	        loader.displayImage("http://images.example/" + rightBean + "?imageView2/2/w/300", holder.iv_right, options);
			
	        // Reports the row with `isLeft` false, so the caller recovers list index
	        // `2*position+1`.
	        holder.iv_right.setOnClickListener(new MyOnClickListener(position, false));
        } else {
        	// Kept `INVISIBLE` rather than `GONE` so the left image keeps its place in the row.
        	holder.iv_right.setVisibility(View.INVISIBLE);
        }

	    // Listeners are replaced on every bind so a recycled view reports its new row.
	    holder.iv_left.setOnClickListener(new MyOnClickListener(position, true));
        holder.iv_left.setImageResource(R.drawable.moren);
        loader.displayImage("http://images.example/" + leftBean + "?imageView2/2/w/300", holder.iv_left, options);


        return convertView;
    }

	private static class ViewHolder{
		private SImageView iv_left;
		private SImageView iv_right;
	}

	private class MyOnClickListener implements View.OnClickListener{
		private int position;
		private boolean isLeft;

		public MyOnClickListener(int position, boolean isLeft) {
			this.position = position;
			this.isLeft = isLeft;
		}

		@Override
		public void onClick(View v) {
			l.onClick(v, position, isLeft);
		}
	}
	/**
	 * `position` is the row index, not the list index; callers combine it with `isLeft` to find
	 * the image.
	 */
	public interface ImageOnClickListener{
		public void onClick(View v, int position, boolean isLeft);
	}
}
