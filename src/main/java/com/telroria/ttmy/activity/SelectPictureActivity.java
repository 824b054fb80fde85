/*
 * Lets the user pick exactly as many device photos as a product needs, then passes their file
 * paths on to ProductCenterActivity. A two-page ViewPager shows folders on page 0 and the chosen
 * folder's photos on page 1. PhotoLoader fills photoGroups, and bindPhotoLists turns it into
 * folder and grid adapters. Both adapters share selectedPhotos: tapping a grid cell toggles a
 * photo, and tapping the horizontal strip removes one. Any ordinary finish reopens
 * ProductItemActivity, so the make button calls super.finish to skip that.
 */
package com.telroria.ttmy.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.PhotoFolderAdapter;
import com.telroria.ttmy.adapter.ViewListPagerAdapter;
import com.telroria.ttmy.bean.JMould;
import com.telroria.ttmy.bean.JPage;
import com.telroria.ttmy.bean.JWork;
import com.telroria.ttmy.bean.MediaPhoto;
import com.telroria.ttmy.image.PhotoLoader;
import com.telroria.ttmy.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.VolleyImageLoader;

@Deprecated
public class SelectPictureActivity extends BaseActivity {

	private TextView totalCountText,selectCountText;
	/**
	 * Photos keyed by folder; stays null until the loader callback runs, or for good if storage is
	 * not mounted.
	 */
	protected Map<String, List<MediaPhoto>> photoGroups;
	
	private GridView photoGrid;// 相册照片grid
	private ListView folderListView;// 相册分组listView
	private ViewPager pager;
	/**
	 * Keys of photoGroups in map iteration order; the same list feeds PhotoFolderAdapter, so a
	 * folder row position indexes straight into it.
	 */
	private List<String> folderNames;
	private FolderPhotoAdapter photoAdapter;// 照片适配器
	/**
	 * currentPhotos backs the grid. selectedPhotos keeps selection order, and its index i is
	 * paired with mould slot i in SelectedPhotoAdapter.
	 */
	private List<MediaPhoto> currentPhotos, selectedPhotos;
	private HorizontalListView selectedListView;
	private SelectedPhotoAdapter selectedAdapter;
	
	private Button makeButton;
	private VolleyImageLoader imageLoader;
	
	/**
	 * Grid and strip cells are made square at a quarter of this width.
	 */
	private int screenWidth;
	/**
	 * Read from the "product_item_page_count" extra with default 0; at 0 no photo can be added and
	 * the make button accepts an empty selection.
	 */
	private int requiredCount;// 所需照片数量

	private void showMessageDialog(String message, int flag) {
		// The dialog is not cancelable, so only the confirm button closes it.
		final Dialog dialog = createDialog(SelectPictureActivity.this, R.style.dialog);
		View view = View.inflate(getApplicationContext(), R.layout.view_dialog, null);
		Button bt = (Button) view.findViewById(R.id.btn_confirm);
		TextView textView = (TextView) view.findViewById(R.id.tv_photoover);
		textView.setText(message);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}

		});
		dialog.show();
	}
	
	private void showMessage(String messageInfo, int codeFlag) {
		showMessageDialog(messageInfo, codeFlag);
	}

	private void initTitleBar() {
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(getString(R.string.camera_roll));
		topMenu.setRightIconVisibility(View.INVISIBLE);
		// Back goes through closeWindow to onBackPressed, so the pager-first rule applies here
		// too.
		topMenu.setOnLeftButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow(v);
			}
		});
	}
	
	private void loadPhotos(){
		String status = Environment.getExternalStorageState();
		// Without mounted storage a toast is shown and no lists are bound.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			PhotoLoader photoLoader = new PhotoLoader();
			photoLoader.loadPhotos(this, new PhotoLoader.PhotoCallback() {
				@Override
				public void onPhotosLoaded(Map<String, List<MediaPhoto>> photos) {
					// Each callback replaces the whole map and rebuilds both adapters.
					photoGroups = photos;
					bindPhotoLists();
				}
			});
		} else {
			Toast.makeText(this, "当前存储卡不可用!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	private static class MouldHolder {
		private ImageView imageView;
		private ImageView darkMask;
	}
	
	public void closeWindow(View view) {
		onBackPressed();
	}

	@Override
	public void finish() {
		// Every finish, including a plain back press and the result-code-3 path, restarts
		// ProductItemActivity with the incoming intent and its extras.
		Intent intent = getIntent();
		intent.setClass(this, ProductItemActivity.class);
		startActivity(intent);
		super.finish();
	}

	protected void bindPhotoLists() {
		if (photoGroups != null) {
			Set<String> keys = photoGroups.keySet();
			// Keys are copied into a list so folder positions can be used as indices.
			folderNames = new ArrayList<String>();
			for (String key : keys) {
				folderNames.add(key);
			}
			// An empty map leaves the grid and folder list without adapters.
			if (folderNames == null || folderNames.size() == 0) {
				return;
			}
			// The grid opens on the first folder in key order.
			currentPhotos = photoGroups.get(folderNames.get(0));
			photoAdapter = new FolderPhotoAdapter(this);
			photoGrid.setAdapter(photoAdapter);
			PhotoFolderAdapter filterAdapter = new PhotoFolderAdapter(
					SelectPictureActivity.this, folderNames, photoGroups);
			folderListView.setAdapter(filterAdapter);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode; 3 is passed back as this activity's result
		// before closing.
		switch (resultCode) {
		case 3:
			setResult(3);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From the grid page, back returns to the folder page first and only leaves the activity
		// from page 0.
		if (pager != null && pager.getCurrentItem() != 0) {
			pager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.telroria.ttmy.R.layout.activity_select_picture);
		imageLoader = new VolleyImageLoader(App.requestQueue,App.imageCache);
		imageLoader.setContext(this);
		initTitleBar();
		totalCountText = (TextView) findViewById(R.id.tv_totalcount);
		selectCountText = (TextView) findViewById(R.id.tv_selectcount);
		makeButton = (Button) findViewById(R.id.btn_tomake);
		pager = (ViewPager) findViewById(R.id.vp_picture);
		// Page 0 is the folder list (view1) and page 1 the photo grid (view2).
		ArrayList<View> views = new ArrayList<View>();
		View view1 = View.inflate(getApplicationContext(),
				R.layout.view_picture_select, null);
		View view2 = View.inflate(getApplicationContext(),
				R.layout.view_picture, null);
		views.add(view1);
		views.add(view2);
		folderListView = (ListView) view1
				.findViewById(R.id.lv_picture_select);
		photoGrid = (GridView) view2.findViewById(R.id.gallery);
		ViewListPagerAdapter adapter = new ViewListPagerAdapter(views);
		pager.setAdapter(adapter);
		folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Switching folders keeps the current selection; only the grid's source list
				// changes before paging to the grid.
				if (folderNames != null) {
					currentPhotos = photoGroups.get(folderNames.get(arg2));
					photoAdapter.notifyDataSetChanged();
					pager.setCurrentItem(1);
				}
			}

		});
		makeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Example: with 5 required and 3 selected, the message states 5 are needed and 2
				// more must be chosen.
				if (selectedPhotos.size() == requiredCount) {
					Intent intent = getIntent();
					// Paths are collected in selection order under the "selected" extra, reusing
					// the incoming intent.
					ArrayList<String> paths = new ArrayList<String>();
					for (MediaPhoto mediaPhoto : selectedPhotos) {
						paths.add(mediaPhoto.getPath());
					}
					intent.putStringArrayListExtra("selected", paths);
					intent.setClass(SelectPictureActivity.this, ProductCenterActivity.class);
					startActivity(intent);
					// super.finish bypasses the overridden finish, so ProductItemActivity is not
					// reopened.
					SelectPictureActivity.super.finish();
				} else {
					int x = requiredCount - selectedPhotos.size();
					String mess = "制作共需要" + requiredCount + "张，您还需再选" + x + "张";
					showMessage(mess,1);
				}
			}
		});
		requiredCount = getIntent().getIntExtra("product_item_page_count", 0);
		totalCountText.setText(String.valueOf(requiredCount));
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		screenWidth = point.x;
		// Both lists must exist before loadPhotos and before SelectedPhotoAdapter, whose getCount
		// reads selectedPhotos.
		currentPhotos = new ArrayList<MediaPhoto>();
		selectedPhotos = new ArrayList<MediaPhoto>();
		loadPhotos();
		selectedListView = (HorizontalListView) findViewById(R.id.hvlistview);
		selectedAdapter = new SelectedPhotoAdapter(getApplicationContext());
		selectedListView.setAdapter(selectedAdapter);
		selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The strip removes by position, and the grid is refreshed so that photo's check
				// mark clears.
				selectedPhotos.remove(position);
				selectedAdapter.notifyDataSetChanged();
				photoAdapter.notifyDataSetChanged();
				selectCountText.setText(""+selectedPhotos.size());
			}
		});
	}
	
	 /**
	  * Strip of selected photos; a cell is darkened when its photo is under 60% of the matching
	  * mould slot in height or width.
	  */
	 public class SelectedPhotoAdapter extends BaseAdapter {

			private LayoutInflater inflater;
			private ArrayList<MediaPhoto> mouldPhotos;
			
			public SelectedPhotoAdapter(Context context) {
				inflater = LayoutInflater.from(context);	
				loadMouldSizes();
			}
			
			private void loadMouldSizes(){
				Config config = Config.getInstance();
				mouldPhotos = new ArrayList<MediaPhoto>();
				// The product JSON is cached under "product_info" plus superGoodsId; an empty
				// string or "null" leaves no slots, so no cell is ever darkened.
				String json = config.getValue("product_info" + getIntent().getStringExtra("superGoodsId"));
		    	if(json!=null&&!json.equals("")&&!json.equals("null")){
		    		Gson gson = new Gson();
			    	JWork jWork = gson.fromJson(json, JWork.class);
					if(jWork !=null){
						List<JPage> jPages = jWork.getPages();
						// Float arithmetic keeps the fraction: page_w 1000 over edit_w 600 gives
						// about 1.667 rather than 1.
						float rate = 1f * Integer.parseInt(jWork.getPage_w())/ Integer.parseInt(jWork.getEdit_w());
						if(jPages!=null){
							// A non-negative PAGE_INDEX limits slots to that one page; the default
							// -1 takes every non-null page in order.
							int index = getIntent().getIntExtra("PAGE_INDEX", -1);
							if(index>=0){
								JPage jPage = jPages.get(index);
								addMouldSizes(jPage, rate);
							}else{
								for(JPage jPage : jPages){
									if(jPage!=null)
										addMouldSizes(jPage, rate);
								}
							}
						}
					}
		    	}
			}
			
			private void addMouldSizes(JPage jPage,float rate){
				List<JMould> jMoulds = jPage.getMoulds();
				if(jMoulds!=null){
					for(JMould jMould : jMoulds){
						if(jMould!=null){
							// Moulds with type "1" add no slot, so slot indices count only the
							// remaining moulds.
							if(jMould.getType().equals("1"))
								continue;
							// Example: with rate 2.0, a 300x400 mould becomes a 600x800 slot; the
							// int casts drop any fraction.
							float height = Integer.parseInt(jMould.getH()) * rate;
							float width = Integer.parseInt(jMould.getW()) * rate;
							mouldPhotos.add(new MediaPhoto(null, 0, (int)height, (int)width, 0, 0, 0));
						}
					}
				}
			}
			
			@Override
			public int getCount() {
				return selectedPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return selectedPhotos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@SuppressLint("InflateParams")
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				MouldHolder holder = null;
				// Sizing happens only when a cell is first inflated; recycled cells keep their
				// earlier size.
				if (convertView == null) {
					holder = new MouldHolder();
					convertView = inflater.inflate(R.layout.gallery_item1,null);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.imageView1);
					holder.darkMask = (ImageView) convertView.findViewById(R.id.image_dark);
					ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
					layoutParams.width = screenWidth / 4;
					layoutParams.height = screenWidth / 4;
					holder.imageView.setLayoutParams(layoutParams);
					ViewGroup.LayoutParams layoutParams2 = holder.darkMask
							.getLayoutParams();
					layoutParams2.width = screenWidth / 4;
					layoutParams2.height = screenWidth / 4;
					holder.darkMask.setLayoutParams(layoutParams2);
					convertView.setTag(holder);
				} else {
					holder = (MouldHolder) convertView.getTag();
				}
				// The mask is reset first because a recycled cell may still show it from another
				// photo.
				holder.darkMask.setVisibility(View.INVISIBLE);
				// Selections beyond the slot count are never darkened. Example: slot height 800
				// gives a 480 threshold, so a 450-high photo is masked.
				if(position<mouldPhotos.size()&&(selectedPhotos.get(position).getHeight()<(0.6f*mouldPhotos.get(position).getHeight())||
				selectedPhotos.get(position).getWidth()<(0.6f *mouldPhotos.get(position).getWidth()))){
					holder.darkMask.setVisibility(View.VISIBLE);
				}
				imageLoader.display("file://"+ selectedPhotos.get(position).getPath(),holder.imageView, null);
				
				return convertView;
			}
		}
	
 /**
  * Grid over currentPhotos; each cell shows whether its photo is in selectedPhotos.
  */
 class FolderPhotoAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		FolderPhotoAdapter(Context context){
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
			PhotoHolder holder = null;

			if (convertView == null) {
				holder = new PhotoHolder();
				convertView = inflater.inflate(R.layout.gallery_item_detail,
						parent, false);
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				ViewGroup.LayoutParams layoutParams = holder.thumbView.getLayoutParams();
				layoutParams.height = screenWidth / 4;
				layoutParams.width = screenWidth / 4;
				holder.thumbView.setLayoutParams(layoutParams);
				holder.selectMark = (RelativeLayout) convertView
						.findViewById(R.id.rl_selectimg);
				ViewGroup.LayoutParams layoutParams2 = holder.selectMark.getLayoutParams();
				layoutParams2.height = screenWidth / 4;
				layoutParams2.width = screenWidth / 4;
				holder.selectMark.setLayoutParams(layoutParams2);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			final MediaPhoto photo = currentPhotos.get(position);
			String path = photo.getPath().trim();
			// The placeholder and reset mark stop a recycled cell from briefly showing the
			// previous photo's state.
			holder.thumbView.setTag(path);
			holder.thumbView.setImageResource(R.mipmap.moren);
			holder.selectMark.setVisibility(View.GONE);
			// A new listener is bound on each call so the click acts on the photo now in this
			// cell.
			holder.thumbView.setOnClickListener(new PhotoClickListener(photo,holder));
			// contains relies on MediaPhoto equality, and so does the removal in
			// PhotoClickListener.
			if (selectedPhotos.contains(photo)) {
				holder.selectMark.setVisibility(View.VISIBLE);
			}
			imageLoader.display("file://"+ path,holder.thumbView, null);
			return convertView;
		}
		
		class PhotoHolder {
			ImageView thumbView;
			RelativeLayout selectMark;
		}
		
		class PhotoClickListener implements View.OnClickListener {

			private final MediaPhoto photo;
			private final PhotoHolder holder;
			
			PhotoClickListener(MediaPhoto photo,PhotoHolder holder){
				this.photo = photo;
				this.holder = holder;
			}
			@Override
			public void onClick(View arg0) {
				// A tap toggles the photo; adding is allowed only while fewer than requiredCount
				// are selected, and at the limit a message is shown instead.
				if (selectedPhotos.contains(photo)) {
					selectedPhotos.remove(photo);
					holder.selectMark.setVisibility(View.GONE);
					selectCountText.setText(""+selectedPhotos.size());
					// The strip is refreshed so its order and masks follow the change.
					selectedAdapter.notifyDataSetChanged();
				} else if(selectedPhotos.size() < requiredCount) {
					selectedPhotos.add(photo);
					holder.selectMark.setVisibility(View.VISIBLE);
					selectCountText.setText(""+selectedPhotos.size());
					selectedAdapter.notifyDataSetChanged();				
				} else {
					String mess = "仅需" + requiredCount + "张照片即可。";
					showMessage(mess,0);
				}
			}	
		}
	}


}
