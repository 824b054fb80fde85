/*
 * Deprecated photo picker that shows device photos from PhotoLoader, grouped by folder, on a
 * two-page ViewPager: page 0 lists the folders and page 1 is a grid of the current folder's
 * photos. Picking a folder swaps currentPhotos and moves to the grid; picking a photo returns its
 * trimmed path in the "picurl" extra with result code 2 and finishes. Paths passed in the
 * "PhotoList" extra get a cover overlay, and back on the grid page returns to the folder list.
 */
package com.telroria.ttmy.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.PhotoFolderAdapter;
import com.telroria.ttmy.adapter.ViewListPagerAdapter;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PhotoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.dominic.jlibrary.http.BitmapCache;
import king.dominic.jlibrary.http.DisplayOptions;
import king.dominic.jlibrary.http.VolleyImageLoader;

@Deprecated
public class ChangePhotoActivity extends BaseActivity {
	private ListView listView;
	private GridView gridView;
	/**
	 * Copied from App.screenSize, which BaseActivity.onCreate fills before this activity reads it.
	 */
	private int screenWidth;
	private ViewPager viewPager;
	protected Map<String, List<MediaPhoto>> photoGroups;
	private List<String> folderNames;
	/**
	 * PhotoAdapter reads this on every getView, so replacing it must be followed by
	 * notifyDataSetChanged.
	 */
	private List<MediaPhoto> currentPhotos;
	/**
	 * Null when the caller passes no "PhotoList" extra; getView then leaves the covers untouched.
	 */
	private ArrayList<String> selectedPaths;
	private VolleyImageLoader imageLoader;
	private DisplayOptions displayOptions;
	private BitmapCache memoryCache;

	private PhotoAdapter adapter;

	private void initTopMenu() {
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(getString(R.string.change_picture));
		topMenu.setRightIconVisibility(View.INVISIBLE);
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void loadPhotos() {
		// Without mounted external storage no photos are loaded and the grid stays empty.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("change picture");
		} else {
			// Results arrive through the callback, which stores the map and then builds the
			// adapters.
			new PhotoLoader().loadPhotos(this,new PhotoLoader.PhotoCallback() {
				@Override
				public void onPhotosLoaded(
						Map<String, List<MediaPhoto>> photoGroups) {
							ChangePhotoActivity.this.photoGroups = photoGroups;
							showPhotos();
				}
			});
		}
	}

	//显示相册照片
	protected void showPhotos() {
		if (photoGroups != null) {
			Set<String> keys = photoGroups.keySet();
			folderNames = new ArrayList<>();
			// Folder order follows the map's key order, and the first key becomes the folder shown
			// at start.
			for (String key : keys) {
				folderNames.add(key);
			}
			if (folderNames == null || folderNames.size() == 0) {
				return;
			}
			currentPhotos = photoGroups.get(folderNames.get(0));
			adapter = new PhotoAdapter(this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent();
					// Trimmed the same way as in getView, so the returned path matches the marked
					// ones.
					intent.putExtra("picurl", currentPhotos.get(position).getPath().trim());
					setResult(2, intent);
					finish();
				}
			});
			listView.setAdapter(new PhotoFolderAdapter(this, folderNames,
					photoGroups));
		}
	}

	@Override
	public void onBackPressed() {
		// On the grid page, back returns to the folder list instead of leaving the activity.
		if (viewPager != null && viewPager.getCurrentItem() != 0) {
			viewPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_photo);
		// A cache private to this picker, cleared in onDestroy.
		memoryCache = new BitmapCache(1024*1024);
		imageLoader = new VolleyImageLoader(App.requestQueue, memoryCache);	//图像加载
		imageLoader.setContext(this);
		// Thumbnails are requested at 150x150, with moren as both the placeholder and the error
		// image.
		displayOptions = new DisplayOptions().setWidth(150).setHeight(150).setEmptyRes(R.mipmap.moren).setErrorRes(R.mipmap.moren);
		
		viewPager = (ViewPager) findViewById(R.id.vp_picture);
		selectedPaths = getIntent().getStringArrayListExtra("PhotoList");
		ArrayList<View> viewList = new ArrayList<>();
		View view1 = View.inflate(getApplicationContext(),
				R.layout.view_picture_select, null);
		View view2 = View.inflate(getApplicationContext(),
				R.layout.view_picture, null);
		viewList.add(view1);
		viewList.add(view2);
		listView = (ListView) view1.findViewById(R.id.lv_picture_select);
		gridView = (GridView) view2.findViewById(R.id.gallery);

		viewPager.setAdapter(new ViewListPagerAdapter(viewList));
		// folderNames is null until the photos load, so taps before then are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (folderNames != null) {
					currentPhotos = photoGroups.get(folderNames.get(position));
					adapter.notifyDataSetChanged();
					viewPager.setCurrentItem(1);
				}
			}
		});
		screenWidth = App.screenSize.x;
		currentPhotos = new ArrayList<>();
		loadPhotos();
		initTopMenu();
	}

	class PhotoAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return currentPhotos.size();
		}

		@Override
		public Object getItem(int position) {
			return currentPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.info("", "positon" + position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.gallery_item_simple,
						parent, false);
				holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.coverView = (ImageView) convertView
						.findViewById(R.id.iv_cover);
				ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
				// Four cells per row: each side is a quarter of the screen width, for example 1080
				// / 4 = 270 px, and integer division drops any remainder.
				params.height = screenWidth / 4;
				params.width = screenWidth / 4;
				holder.photoView.setLayoutParams(params);
				params = holder.coverView.getLayoutParams();
				params.height = screenWidth / 4;
				params.width = screenWidth / 4;
				holder.coverView.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String path = currentPhotos.get(position).getPath().trim();
			holder.photoView.setTag(path);
			// Reset to the placeholder first so a recycled cell does not keep the previous photo
			// while the new one loads.
			holder.photoView.setImageResource(R.mipmap.moren);
			imageLoader.display("file://" + path, holder.photoView, displayOptions);
			// Without a selection list the cover keeps whatever visibility it had before.
			if(selectedPaths!=null){
				if (selectedPaths.contains(path)) {
					holder.coverView.setVisibility(View.VISIBLE);
				} else {
					holder.coverView.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView photoView;
			ImageView coverView;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the cached thumbnails before the activity is torn down.
		memoryCache.clear();
		super.onDestroy();
	}
}
