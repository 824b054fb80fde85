/*
 * Fragment that shows one picture in an ImageView, taken either from a URL through Universal Image
 * Loader or from a Bitmap. Setters may be called before the view exists: the source is kept in
 * fields and shown in onResume, and a requested size is kept until onCreateView applies it. Calls
 * made once the view exists take effect at once.
 */
package com.telroria.ttmy.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telroria.ttmy.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ViewPagerFragment extends Fragment{
	private ImageView image;

	private String url;
	private DisplayImageOptions options;
	private Bitmap bitmap;
	
	private int iwidth;
	private int iheight;
	private ImageView.ScaleType type;
	private boolean isSetSize = false;
	
	public ViewPagerFragment setImage(String url, DisplayImageOptions options){
		this.url = url;
		this.options = options;
		
		if(image != null){
			setImage();
		}
		return this;
	}
	
	public ViewPagerFragment setImage(Bitmap bitmap){
		this.bitmap = bitmap;
		
		if(image != null){
			setImage();
		}
		return this;
	}
	
	public void setImageAlpha(float value){
		if(image != null){
			image.setAlpha(value);
			image.invalidate();
		}
	}
	
	/**
	 * A URL wins over a bitmap, since neither setter clears the other field; with neither set,
	 * only an error is logged.
	 */
	private void setImage(){
		if(url != null){
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, image, options);
		} else if(bitmap != null){
			image.setImageBitmap(bitmap);
		} else {
			Log.e("ViewPagerFragment", "图片加载失败！URL=" + url + "  Bitmap=" + bitmap);
		}
	}
	
	/**
	 * A null type keeps the view's current scale type; before the view exists, isSetSize marks the
	 * stored values for onCreateView to apply.
	 */
	public void setImageSize(int width, int height, ImageView.ScaleType type){
		if(image != null){
			if(type != null){
				image.setScaleType(type);
			}
			image.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		} else {
			this.iwidth = width;
			this.iheight = height;
			this.type = type;
			isSetSize = true;
		}
	}
	
	public void repaint(){
		setImage();
	}
	
	@Override
	public void onResume() {
		// onCreateView has run by this point, so image is set and the stored source can be shown.
		setImage();
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, null);
		image = (ImageView) view.findViewById(R.id.iv_fragment_product);
		
		if(isSetSize){
			setImageSize(iwidth, iheight, type);
		}
		return view;
	}
}
