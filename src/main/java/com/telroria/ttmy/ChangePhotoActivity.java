/*
 * Lets the user pick one image from external storage through two pages of a ViewPager: page 0
 * lists albums and page 1 shows the chosen album's images in a grid. initPhoto first checks that
 * storage is mounted, then asks PhotoFromSDCard for a map from album key to image paths. Its
 * callback stores the map and calls data2View, which preselects the first album and attaches both
 * adapters. Tapping an album swaps the shared lists field and moves to page 1. Tapping an image
 * returns its path and closes the screen.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.adapter.SelectPictureListViewAdapter;
import com.telroria.ttmy.adapter.SelectPicturePagerAdapter;
import com.telroria.ttmy.util.PhotoFromSDCard;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @desc 选择图片 相册
 * 
 */
public class ChangePhotoActivity extends BaseActivity{
	/**
	 * Album key to image paths, set by the PhotoFromSDCard callback and null until then.
	 */
	protected Map<String, List<String>> photos;
	private List<String> keys;
	/**
	 * Paths of the album shown in the grid; Adapter reads this field directly, so reassigning it
	 * and then calling notifyDataSetChanged redraws the grid with another album.
	 */
	private List<String> lists;
	private ListView mListView;
	private ViewPager viewpage;
	private GridView mGridView;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Adapter adapter;
	/**
	 * Horizontal size taken from App.outSize, used to size each grid cell as a quarter of it.
	 */
	private int width;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_photo);
		viewpage =(ViewPager) findViewById(R.id.vp_picture);
        // Page order matters: the album list must be index 0 and the grid index 1, because the
        // album click and onBackPressed switch pages by these indices.
        ArrayList<View> view = new  ArrayList<View>();  
		View v1=View.inflate(getApplicationContext(), R.layout.view_picture_select, null);
		View v2=View.inflate(getApplicationContext(), R.layout.view_picture, null);
		view.add(v1);
		view.add(v2);
		mListView =(ListView) v1.findViewById(R.id.lv_picture_select);
		mGridView = (GridView) v2.findViewById(R.id.gallery);
		viewpage.setAdapter(new SelectPicturePagerAdapter(view));
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// keys stays null until data2View has run, so taps before the photos arrive are
				// ignored.
				if(keys!=null){
					lists = photos.get(keys.get(position));
					adapter.notifyDataSetChanged();
					viewpage.setCurrentItem(1);
				}
			}
		});
		
		loader = ImageLoader.getInstance();
		// Shared by the grid and the album list adapter; one placeholder covers loading, empty URI
		// and failure, and RGB_565 uses 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.moren)
		.showImageForEmptyUri(R.drawable.moren)
		.showImageOnFail(R.drawable.moren)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		width = App.outSize.x;
		lists = new ArrayList<String>();
		initPhoto();
	}

	@Override
	protected void onDestroy() {
		// Drops the bitmaps that cacheInMemory kept, so they are not held after the screen closes.
		loader.clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * 获取图片
	 * 
	 */
	private void initPhoto(){
		// Without mounted storage the toast is the only feedback, and both pages stay without
		// adapters.
		if(!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)){
			Toast.makeText(this, "当前存储卡不可用!", Toast.LENGTH_SHORT).show();
			return;
		}	
		new PhotoFromSDCard().getPhotos(ChangePhotoActivity.this, new PhotoFromSDCard.OnPostListener() {
			
			@Override
			public void photoPaths(Map<String, List<String>> photoPaths) {
				(ChangePhotoActivity.this).photos = photoPaths;
				data2View();
			}
		});
		
	}
	/**
	 * @desc 获取相册图片成功
	 * 
	 */
	protected void data2View() {
			
				// The keys are copied into a list so a list position maps back to its album, in
				// the map's own iteration order.
				Set<String> setStr = photos.keySet();
				keys = new ArrayList<String>();
				for (String k : setStr) {
					keys.add(k);
				}
				// With an empty map, neither the grid nor the album list gets an adapter.
				if(keys !=null && keys.size()!=0){
				// The first album is preselected so the grid has content before the user picks
				// one.
				lists = photos.get(keys.get(0));
				    			
				adapter = new Adapter(this);
				mGridView.setAdapter(adapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
	
						Intent intent = new Intent();
						// The caller receives the trimmed path under "picurl" with result code 2.
						intent.putExtra("picurl", lists.get(position).trim());
						setResult(2, intent);
						finish();
	
					}
				});
				mListView.setAdapter(new SelectPictureListViewAdapter(
						 (ChangePhotoActivity.this), keys, photos, options));
				} 
        
	}
	/**
	 * 关闭图片选择窗口
	 * @param view
	 */
	public void closeWindow(View view) {
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		// On the grid page, Back returns to the album list instead of closing the screen.
		if(viewpage != null){
			if (viewpage.getCurrentItem() == 0) {
				super.onBackPressed();
			} else {
				viewpage.setCurrentItem(0);
			}
		}else{
			super.onBackPressed();
		}
	}
	class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Log.i("", "positon"+position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item_simple, parent, false);
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				ViewGroup.LayoutParams params = holder.iv_photo.getLayoutParams();
				// For example, a width of 1080 gives square cells of 270 px.
				params.height = width / 4;
				params.width = width / 4;
				holder.iv_photo.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String imgpath = lists.get(position).trim();
			holder.iv_photo.setTag(imgpath);
			loader.displayImage("file://" + imgpath, holder.iv_photo, options);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_photo;
		}

	}
	@Override
	protected void onPause() {
		StatService.onPause(this);//百度统计API
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);//百度统计API
		super.onResume();
	}
}
