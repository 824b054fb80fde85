/*
 * Lets the user pick exactly the configured number of photos from the device's albums before
 * moving on to production. A two-page pager holds an album list (page 0) and a photo grid (page
 * 1). Album data arrives through a callback from initPhoto into data2View, which feeds both lists.
 * The shared selectedImgs list is the single selection state: the grid adapter adds and removes
 * paths, the horizontal strip shows and removes them, and the make button checks its size.
 * Warnings are shown over a blurred screenshot held in the mohu overlay.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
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

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.adapter.SelectPictureListViewAdapter;
import com.telroria.ttmy.adapter.SelectPicturePagerAdapter;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.CommonUtils;
import com.telroria.ttmy.util.PhotoFromSDCard;
import com.telroria.ttmy.view.HorizontialListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Selection rule: selectedImgs never grows past maxPicNum, and the make button only proceeds when
 * its size equals maxPicNum.
 */
public class SelectPictureActivity extends TelroriaBaseActivity {
	private GridView mGridView;
	/**
	 * Paths of the album currently shown in the grid; the grid adapter reads this field directly,
	 * so replacing it must be followed by notifyDataSetChanged.
	 */
	private List<String> lists;
	private ImageView mohu;
	private TextView tv_totalcount, tv_selectcount;
	private ViewPager viewpage;
	private ListView mListView;
	/**
	 * Album keys in the order taken from photos.keySet(); list row positions index into it. It
	 * stays null until data2View runs.
	 */
	private List<String> keys;
	private Adapter adapter;
	private DisplayImageOptions options;
	private ImageLoader loader;
	/**
	 * Screen width in pixels; grid and strip tiles are width / 4 square, e.g. 1080 gives 270-pixel
	 * tiles.
	 */
	private int width;
	private int maxPicNum;
	private TelroriaConfig config;
	protected Map<String, List<String>> photos;
	private Button btn_tomake;
	private List<String> selectedImgs;
	private HorizontialListView mHorizontialListView;
	private HorizontalListViewAdapter mHorizontalListViewAdapter;

	/**
	 * Holder for the selected-photo strip items; the grid adapter declares its own ViewHolder that
	 * shadows this one.
	 */
	private static class ViewHolder {
		private ImageView imageview1;
	}

	/**
	 * Backs the horizontal strip directly from selectedImgs, so each change to that list needs
	 * notifyDataSetChanged here.
	 */
	public class HorizontalListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public HorizontalListViewAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return selectedImgs.size();
		}

		@Override
		public Object getItem(int position) {
			return selectedImgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item1, null);

				holder.imageview1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				ViewGroup.LayoutParams lp = holder.imageview1.getLayoutParams();
				lp.width = width / 4;
				lp.height = width / 4;
				holder.imageview1.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			loader.displayImage("file://" + selectedImgs.get(position),
					holder.imageview1, options);

			return convertView;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		config = new TelroriaConfig(this);
		tv_totalcount = (TextView) findViewById(R.id.tv_totalcount);
		tv_selectcount = (TextView) findViewById(R.id.tv_selectcount);
		btn_tomake = (Button) findViewById(R.id.btn_tomake);
		viewpage = (ViewPager) findViewById(R.id.vp_picture);
		ArrayList<View> view = new ArrayList<View>();
		View v1 = View.inflate(getApplicationContext(),
				R.layout.view_picture_select, null);
		View v2 = View.inflate(getApplicationContext(), R.layout.view_picture,
				null);
		view.add(v1);
		view.add(v2);
		// Page 0 holds the album list and page 1 the photo grid; the item listener and
		// onBackPressed rely on these indexes.
		mListView = (ListView) v1.findViewById(R.id.lv_picture_select);
		mGridView = (GridView) v2.findViewById(R.id.gallery);
		viewpage.setAdapter(new SelectPicturePagerAdapter(view));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards taps before the album callback has filled keys.
				if (keys != null) {
					lists = photos.get(keys.get(position));
					adapter.notifyDataSetChanged();
					viewpage.setCurrentItem(1);
				}
			}
		});
		mohu = (ImageView) findViewById(R.id.mohu);
		// An empty listener makes the overlay consume touches, so views under the blurred backdrop
		// can't be tapped while a dialog is up.
		mohu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swallows clicks on the blur overlay
			}
		});
		btn_tomake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: with 9 required and 6 chosen, rest is 3 and the dialog asks for 3 more.
				if (selectedImgs.size() == maxPicNum) {
					Intent intent = new Intent();
					// The cast holds because selectedImgs is always created as an ArrayList.
					intent.putStringArrayListExtra("selected",
							(ArrayList<String>) selectedImgs);
					intent.setClass(SelectPictureActivity.this,
							ProductionCenterActivity.class);
					startActivityForResult(intent, 0);
					finish();
				} else {
					int rest = maxPicNum - selectedImgs.size();
					String message = "制作共需要" + maxPicNum + "张，您还需再选" + rest + "张";
					showDialog(message, 1);
				}
			}
		});
		tv_totalcount.setText(config.getConfig("picnum"));
		// Parsed after the text is set; a non-numeric "picnum" value throws NumberFormatException
		// here.
		maxPicNum = Integer.parseInt(config.getConfig("picnum"));
		loader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);

		width = outSize.x;

		lists = new ArrayList<String>();
		selectedImgs = new ArrayList<String>();
		// Runs after lists and selectedImgs exist, since the callback may use them.
		initPhoto();

		mHorizontialListView = (HorizontialListView) findViewById(R.id.hvlistview);
		mHorizontalListViewAdapter = new HorizontalListViewAdapter(
				getApplicationContext());
		mHorizontialListView.setAdapter(mHorizontalListViewAdapter);
		mHorizontialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removes by strip position, then refreshes the strip, the grid's overlay marks
				// and the counter so all three agree.
				selectedImgs.remove(position);
				mHorizontalListViewAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				tv_selectcount.setText(selectedImgs.size() + "");
			}
		});
	}

	@Override
	public void onBackPressed() {
		// From the photo grid, back returns to the album list instead of leaving the activity.
		if (viewpage != null && viewpage.getCurrentItem() != 0) {
			viewpage.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 初始化相册数据
	 */
	private void initPhoto() {
		// 首先判断是否有sd卡
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without mounted storage, photos stays null and no adapters are set, so the grid and
			// album list stay empty.
			Toast.makeText(this, "当前存储卡不可用!", Toast.LENGTH_SHORT).show();
		} else {
			// 获取用来管理相册数据
			new PhotoFromSDCard().getPhotos(this,
					new PhotoFromSDCard.OnPostListener() {
						@Override
						public void photoPaths(Map<String, List<String>> result) {
							photos = result;
							data2View();
						}

					});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 3 from the next screen is passed on to this activity's caller and
		// closes this screen too.
		switch (resultCode) {
		case 3:
			setResult(3);
			finish();
			break;
		}
	}

	private void showMyDialog(String message, final int state) {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(getApplicationContext(), R.layout.view_dialog,
				null);
		Button button = (Button) view.findViewById(R.id.btn_confirm);
		TextView tv_photoover = (TextView) view.findViewById(R.id.tv_photoover);
		tv_photoover.setText(message);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the bitmap as well as hiding the overlay releases the blurred
				// screenshot.
				mohu.setImageBitmap(null);
				mohu.setVisibility(View.GONE);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	private void showDialog(String message, final int state) {
		mohu.setVisibility(View.VISIBLE);
		// The screenshot is taken after the overlay is made visible, then blurred with radius 3
		// and shown behind the dialog.
		Bitmap takeScreenShot = CommonUtils.takeScreenShot(this);
		Bitmap bitmap = CommonUtils.doBlur(takeScreenShot, 3, false);
		mohu.setImageBitmap(bitmap);
		showMyDialog(message, state);
	}

	protected void data2View() {
		// Copies the key set into a list so album rows can be addressed by position.
		Set<String> keySet = photos.keySet();
		keys = new ArrayList<String>();
		for (String k : keySet) {
			keys.add(k);
		}
		// The first album is shown by default. With an empty map, no adapter is set and the grid
		// stays blank.
		if (keys != null && keys.size() != 0) {
			lists = photos.get(keys.get(0));
			adapter = new Adapter(this);
			mGridView.setAdapter(adapter);

			mListView.setAdapter(new SelectPictureListViewAdapter(this, keys,
					photos, options));
		}
	}

	public void closeWindow(View view) {
		// Goes through onBackPressed so the grid page steps back to the album list first.
		onBackPressed();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	class Adapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the outer lists field on every call, so an album switch only needs a
			// reassignment plus notify.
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
			Log.i("", "positon" + position);
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item_detail,
						parent, false);
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				android.view.ViewGroup.LayoutParams params = holder.iv_photo
						.getLayoutParams();
				params.height = width / 4;
				params.width = width / 4;
				holder.iv_photo.setLayoutParams(params);
				holder.rl_selectimg = (RelativeLayout) convertView
						.findViewById(R.id.rl_selectimg);
				android.view.ViewGroup.LayoutParams params2 = holder.rl_selectimg
						.getLayoutParams();
				params2.height = width / 4;
				params2.width = width / 4;
				holder.rl_selectimg.setLayoutParams(params2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Trimmed so the same path compares equal in selectedImgs for toggling and for
			// restoring the selected mark.
			final String imgpath = lists.get(position).trim();
			holder.iv_photo.setTag(imgpath);
			holder.iv_photo.setImageResource(R.drawable.moren);
			// Recycled rows may carry another photo's selected mark; it is hidden first and shown
			// again below only when this path is selected.
			holder.rl_selectimg.setVisibility(View.GONE);
			// A new listener per bind captures this row's path and holder, so a recycled view
			// never toggles the path it showed before.
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A second tap on a selected photo deselects it; this branch runs even when
					// the limit is reached.
					if (selectedImgs.contains(imgpath)) {
						selectedImgs.remove(imgpath);
						holder.rl_selectimg.setVisibility(View.GONE);
						tv_selectcount.setText(selectedImgs.size() + "");
						mHorizontalListViewAdapter.notifyDataSetChanged();
						return;
					}
					// Example: with maxPicNum 9 and 9 chosen, tapping a new photo leaves the
					// selection unchanged and shows the "only 9 needed" dialog.
					if (selectedImgs.size() < maxPicNum) {
						selectedImgs.add(imgpath);
						holder.rl_selectimg.setVisibility(View.VISIBLE);
						tv_selectcount.setText(selectedImgs.size() + "");
						mHorizontalListViewAdapter.notifyDataSetChanged();
					} else {
						String message = "仅需" + maxPicNum + "张照片即可。";
						showDialog(message, 0);
						return;
					}
				}
			});

			if (selectedImgs.contains(imgpath)) {
				holder.rl_selectimg.setVisibility(View.VISIBLE);
			}
			loader.displayImage("file://" + imgpath, holder.iv_photo, options);
			return convertView;
		}

		class ViewHolder {
			ImageView iv_photo;
			RelativeLayout rl_selectimg;
		}
	}
}
