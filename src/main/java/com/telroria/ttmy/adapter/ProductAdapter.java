/*
 * Lays out products two per list row, each cell showing a cover loaded from a remote image host, a
 * title and a page count. A row's left cell always holds a product, while the right cell is hidden
 * on the last row when the count is odd. Tapping a cell stores that product's id and title in
 * `TelroriaConfig` and then starts `ProductActivity`, which finds the selection there.
 */
package com.telroria.ttmy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroria.ttmy.ProductActivity;
import com.telroria.ttmy.R;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.ProductBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品ListViewAdapter
 */
public class ProductAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<ProductBean> mDatas;
	private ImageLoader loader;
	private Activity mActivity;
	private TelroriaConfig config;

	/**
	 * Uses the `moren` drawable for an empty URI or a failure, caches in memory and on disk,
	 * honours EXIF orientation and decodes as RGB_565.
	 */
	private DisplayImageOptions options;// 加载图片的配置信息

	public ProductAdapter(Context context, List<ProductBean> datas, Activity activity) {
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
		mActivity = activity;

		// Written by the click listeners to hand the chosen product to the next screen.
		config = new TelroriaConfig(context);

		loader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public int getCount() {
		// Half the product count rounded up: 5 products give 3 rows, 4 give 2, and an empty list
		// gives 0.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            // Inflated against the list as parent without attaching, so the layout's own params
            // are kept.
            convertView = mInflater.inflate(R.layout.product_list_item, parent, false);

            holder.fl_left = (FrameLayout) convertView.findViewById(R.id.fl_left);
            holder.fl_right = (FrameLayout) convertView.findViewById(R.id.fl_right);

            holder.tv_left_title = (TextView) convertView.findViewById(R.id.tv_left_title);
            holder.tv_right_title = (TextView) convertView.findViewById(R.id.tv_right_title);

            holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
            holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);

            holder.tv_left_pagetotal = (TextView) convertView.findViewById(R.id.tv_left_pagetotal);
            holder.tv_right_pagetotal = (TextView) convertView.findViewById(R.id.tv_right_pagetotal);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row `position` starts at index `2*position`; this index always exists because `getCount`
        // rounds up.
        final ProductBean leftBean = mDatas.get(position*2);
        // The right cell exists only when index `2*position+1` is in range. With 5 products, row 2
        // tests 6 <= 5, which is false, so the right cell is hidden.
        if ((position*2 + 2) <= mDatas.size()){
	        holder.fl_right.setVisibility(View.VISIBLE);
	        final ProductBean rightBean = mDatas.get(position*2 + 1);
	        holder.tv_right_title.setText(rightBean.getTitle());
	        // The placeholder is set before the asynchronous load so a recycled row does not flash
	        // the previous product's cover.
	        holder.iv_right.setImageResource(R.drawable.moren);
	        holder.tv_right_pagetotal.setText(rightBean.getPagecount() + "P");
	        // The cover field is appended to the image host, with a fixed resize query string
	        // added to the URL.
	        loader.displayImage("http://images.example/" + rightBean.getCover() + "?imageView2/2/w/300", holder.iv_right, options);
	
	        // A new listener is attached on every bind so it captures the bean for this row, not
	        // for the row the view was recycled from.
	        holder.fl_right.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        // The product id and title are stored in TelroriaConfig before ProductActivity
			        // starts, not passed as intent extras.
			        config.setConfig("goodsid", rightBean.getGoodsid());
			        config.setConfig("goods_title", rightBean.getTitle());
			        Intent intent = new Intent();
			        intent.setClass(mActivity, ProductActivity.class);
			        mActivity.startActivity(intent);
		        }
	        });
        } else {
        	// `INVISIBLE` keeps the cell's space, so a lone left cell stays the same width as on
        	// full rows.
        	holder.fl_right.setVisibility(View.INVISIBLE);
        }

        holder.iv_left.setImageResource(R.drawable.moren);
        holder.tv_left_title.setText(leftBean.getTitle());
        holder.tv_left_pagetotal.setText(leftBean.getPagecount() + "P");
        loader.displayImage("http://images.example/" + leftBean.getCover() + "?imageView2/2/w/300", holder.iv_left, options);


        // Same handover as the right cell: the config values are written before the activity
        // starts.
        holder.fl_left.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        config.setConfig("goodsid", leftBean.getGoodsid());
		        config.setConfig("goods_title", leftBean.getTitle());
		        Intent intent = new Intent();
		        intent.setClass(mActivity, ProductActivity.class);
		        mActivity.startActivity(intent);
	        }
        });
        return convertView;
    }

	private class ViewHolder{
		ImageView iv_left;
		ImageView iv_right;

		FrameLayout fl_left;
		FrameLayout fl_right;

		TextView tv_left_title;
		TextView tv_right_title;

		TextView tv_left_pagetotal;
		TextView tv_right_pagetotal;
	}
}
