/*
 * Shows a work's pages full screen in a swipeable pager, starting at the "index" page of the
 * "pathArr" list. Before the adapter is built, loadPageFiles lists a hidden folder under external
 * storage named after the server_workid config value. Any page with a saved file in that folder is
 * loaded from disk instead of its given path. Tapping a page closes the screen, and onDestroy
 * cancels pending image loads.
 */
package com.telroria.ttmy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telroria.ttmy.activity.BaseActivity;
import com.telroria.ttmy.model.TelroriaConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhoneDetailActivity extends BaseActivity {
	private ViewPager vPager;
	private MyPagerAdapter adapter;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private ArrayList<String> paths;
	private ArrayList<String> pageFiles;
	private String filePath;
	private String server_workid;
	private long curTime;
	private long preTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before loadPageFiles, which uses it to name the folder.
		server_workid = new TelroriaConfig(this).getConfig("server_workid");
		Intent intent = getIntent();
		paths = intent.getStringArrayListExtra("pathArr");
		// Must run before the adapter is created, since the adapter's constructor reads pageFiles
		// and filePath.
		loadPageFiles();
		int index = intent.getIntExtra("index", 0);
		// index must lie within pathArr, or get throws here.
		String currentPath = paths.get(index);
		
		setContentView(R.layout.activity_phone_detail);
		vPager = (ViewPager) findViewById(R.id.vp_phone_detail);
		loader = ImageLoader.getInstance();
		// Every load state shows the same placeholder; with no memory cache and RGB_565 at two
		// bytes per pixel, full-size pages take less memory.
		options = new DisplayImageOptions.Builder()
		// 设置图片在下载期间显示的图片
		.showImageOnLoading(R.drawable.moren)
		// 设置图片Uri为空或是错误的时候显示的图片
		.showImageForEmptyUri(R.drawable.moren)
		// 设置图片加载/解码过程中错误时候显示的图片
		.showImageOnFail(R.drawable.moren)
		
		// 设置下载的图片是否缓存在内存中
		.cacheInMemory(false)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		adapter = new MyPagerAdapter();
		vPager.setAdapter(adapter);
		vPager.setCurrentItem(index);
	}

	/**
	 * Builds one ImageView per path up front and reuses it for that position; views are added to
	 * and removed from the pager but never recreated.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		List<ImageView> images = new ArrayList<ImageView>();
		public MyPagerAdapter(){
			int i = 0;
			for(String path : paths){
				// 本地已有该页的图片时优先使用本地文件
				if(pageFiles.contains("page_"+i)){
					path = "file://" + filePath + "/"+"page_"+i;
				}
				i++;
				ImageView v = new ImageView(PhoneDetailActivity.this);
				loader.displayImage(path, v, options);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				images.add(v);
			}
		}
		
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is keyed by its ImageView, which instantiateItem returns.
			return arg0 == arg1;
		}
		

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(images.get(position));
			return images.get(position);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(images.get(position));
		}
		
		/**
		 * Cancels any unfinished load for each view and empties the list; onDestroy calls it.
		 */
		public void destory(){
			for(ImageView v : images){
				loader.cancelDisplayTask(v);
			}
			images.clear();
		}
	}
	
	
	private void loadPageFiles(){
		File dir = new File(Environment.getExternalStorageDirectory(),"/tiantianmeiyin/works/." + server_workid);
		filePath = dir.getAbsolutePath();
		String[] fileNames = dir.list();
		pageFiles = new ArrayList<String>();
		// list returns null when the folder is missing, which leaves pageFiles empty so every page
		// uses its given path.
		if(fileNames != null){
			for(String s : fileNames){
				pageFiles.add(s);
				Log.i("PhoneDetailActivity", "loadPageFiles:" + s);
			}
		}
		 
	}
	
	@Override
	protected void onDestroy() {
		adapter.destory();
		super.onDestroy();
	}
}
