/*
 * Lets the user pick photos from one local folder and keeps the choice across visits. onCreate
 * filters the path list stored under "localPicList" down to files whose parent directory equals
 * the "folder" extra, shows them in a grid, and rebuilds the strip of chosen thumbnails from the
 * saved "selected" value. Grid taps add a path to selected and a thumbnail to the strip, and
 * tapping a strip thumbnail or its close icon removes both, while shuliu mirrors the count shown
 * in two text views. finish() writes selected back to config, and the confirm button also
 * broadcasts it before finishing.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telroria.ttmy.service.TelroriaService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.ApiForJs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PictureShareOrderActivity extends TelroriaBaseActivity {

	public LinearLayout linearLayout;
	public TextView textView;
	public TextView mSelectedPicCountTv;
	public TextView mSelectedPicMaxCountTv;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private HashMap<Integer, ImageView> mViewMap;
	private ServiceConnection serConn;
	public int width;
	public int height;
	public int y = 0;
	/**
	 * Number of thumbnails in the strip; every add or remove adjusts it and rewrites both counter
	 * views.
	 */
	public int shuliu = 0;
	public ArrayList<String> lists;
	public GridView gridView;
	private TelroriaConfig config;
	/**
	 * Chosen file paths in tap order; its toString() form is what gets broadcast and saved, and
	 * onCreate parses that same form back.
	 */
	public ArrayList<String> selected;
	public String path2;
	private ITelroriaService telroriaService = null;
	public String filterFoler;
	private String dir_id;
	public String sPathString;
	ProgressDialog mProgressDialog;
	public String path;
	public String mPicnum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_share_order);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels; grid cells and strip thumbnails are width / 3 square, so a
		// 1080-pixel screen gives 360-pixel cells.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		config = new TelroriaConfig(PictureShareOrderActivity.this);
		final String folder = getIntent().getStringExtra("folder");
		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		textView = (TextView) findViewById(R.id.textView2);
		mSelectedPicCountTv = (TextView) findViewById(R.id.TextView01);
		ApiForJs api = new ApiForJs(PictureShareOrderActivity.this, null);
		// Reads the picnum value that ProductActivity stores from the product detail response.
		mPicnum = api.getConfig("picnum");
		dir_id = new TelroriaConfig(PictureShareOrderActivity.this)
				.getConfig("cloudFolderid");
		Button button = (Button) findViewById(R.id.btn_sure);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// selected is assigned at the end of onCreate, so it exists before any click can
				// arrive. An empty selection only shows a short toast (a duration of 0 is
				// LENGTH_SHORT) asking for a photo.
				if (selected.size() <= 0) {
					Toast.makeText(PictureShareOrderActivity.this, "请选择照片", 0)
							.show();
				} else {
					// Broadcasts the selection in ArrayList string form, such as "[/a/1.jpg,
					// /a/2.jpg]", with a marker naming the screen to close; the finish() call
					// below then saves the same string to config.
					Intent bcIntent = new Intent("com.telroria.ttmy.USER_ACTION");
					bcIntent.putExtra("finish", ",PicFolderShareOrderActivity,");
					bcIntent.putExtra("selected", selected.toString());
					PictureShareOrderActivity.this.sendBroadcast(bcIntent);
					Toast.makeText(getApplicationContext(), "照片选择成功！",
							Toast.LENGTH_LONG).show();
					PictureShareOrderActivity.this.finish();
				}
			}
		});
		String localPicStr = new TelroriaConfig(PictureShareOrderActivity.this)
				.getConfig("localPicList");
		// The stored list is in ArrayList.toString() form, so the brackets are dropped and
		// splitting on commas leaves pieces with a leading space, which are trimmed when added.
		String[] list = localPicStr.replace("[", "").replace("]", "").split(",");
		lists = new ArrayList<String>();
		for (int i = 0; i < list.length; i++) {
			String sPath = list[i];
			
			// Keeps a path only if its parent directory name equals the folder extra:
			// "/sdcard/DCIM/Camera/a.jpg" splits to "", "sdcard", "DCIM", "Camera", "a.jpg", and
			// index length - 2 is "Camera". Paths without a slash are skipped, and a missing
			// folder extra throws inside the try, so nothing is listed.
			String[] stmpStrings = sPath.split("/");
			if(stmpStrings.length >= 2){
				try{
				if(folder.equals(stmpStrings[stmpStrings.length - 2])){
					lists.add(list[i].trim());
				}
				}catch (Exception e) {
				}
			}

		}
		loader = ImageLoader.getInstance();
		// Grid and strip share these options: one placeholder drawable while loading, for an empty
		// URI and on failure, memory and disk caching, EXIF-aware orientation, and RGB_565
		// bitmaps, which take half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		gridView = (GridView) findViewById(R.id.gridView1);
		Adapter adapter = new Adapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(gvItemClickListener);
		selected = new ArrayList<String>();

		try {
			ApiForJs apiForJs = new ApiForJs(getApplicationContext(), null);
			String selectedS = apiForJs.getConfig("selected");
			// Undoes the toString() written by finish(). Quotes and brackets are stripped, each
			// piece is trimmed, and empty pieces are skipped, so "[]" gives an empty selection.
			String[] aTmp = selectedS.replace("\"", "").replace("[", "").replace("]", "").split(",");
			for (int i = 0; i < aTmp.length; i++) {
				if(aTmp[i].trim().equals("") || aTmp[i].equals(",")){
					
					continue;
				}
				selected.add(aTmp[i].trim());
			}
			Log.i("pictureActivity", selected.toString());
			// If reading or parsing the saved value throws, the catch leaves selected with
			// whatever was added before the failure and the strip is not rebuilt.
			showSelected();
		} catch (Exception e) {
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.picture_share_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private AdapterView.OnItemClickListener gvItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			path2 = lists.get(position);
			path2 = path2.trim();
			// each thumbnail removes its own path, not whatever path2 holds later
			final String picPath = path2;
			int haveOne = 0;
			int childs = linearLayout.getChildCount();
			// haveOne stays 0, so this branch runs on every tap: tapping the same picture twice
			// adds a second thumbnail and a second copy of its path, and each removal takes out
			// one copy.
			if (haveOne == 0 || childs == 0) {
				shuliu++;
				FrameLayout framelayout = new FrameLayout(
						getApplicationContext());
				ImageView imageView = new ImageView(getApplicationContext());
				// Strip thumbnails use the same width / 3 square as the grid cells, and FIT_XY
				// stretches the image to fill it.
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width / 3, width / 3);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(lp);
				loader.displayImage("file://" + path2, imageView, options);

				ImageView imageView2 = new ImageView(getApplicationContext());
				imageView2.setBackgroundResource(R.drawable.close1);
				// The close icon is a fixed 30 by 30 pixel view centred over the thumbnail.
				FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(30, 30);
				imglp.gravity = Gravity.CENTER;
				// Both the close icon and the thumbnail remove the entry: List.remove(Object)
				// drops the first matching path, and v.getParent() is the FrameLayout built here,
				// so the whole cell leaves the strip.
				imageView2.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:" + "close clicked");
						selected.remove(picPath);
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(Integer.toString(shuliu));
						mSelectedPicCountTv.setText(Integer.toString(shuliu));
					}
				});
				imageView.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:" + "close clicked");
						selected.remove(picPath);
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(Integer.toString(shuliu));
						mSelectedPicCountTv.setText(Integer.toString(shuliu));

					}

				});
				framelayout.addView(imageView);
				framelayout.addView(imageView2, imglp);
				framelayout.setTag(path2);
				linearLayout.addView(framelayout);
				// The path is added to selected right after its cell joins the strip, so shuliu,
				// the strip and selected move together.
				selected.add(path2);
				textView.setText(Integer.toString(shuliu));
				mSelectedPicCountTv.setText(Integer.toString(shuliu));
			}

		}
	};

	/**
	 * Feeds the filtered lists to the grid, one square image per path, and reuses inflated cells
	 * through a ViewHolder kept as the cell's tag.
	 */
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
			Log.i("", "positon" + position);

			ViewHolder holder = new ViewHolder();
			// A new holder is made on every call but replaced by the stored one when convertView
			// is recycled; only freshly inflated cells are sized to width / 3, and recycled cells
			// keep that size.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gridviewimage, null,
						false);
				holder.img = (ImageView) convertView
						.findViewById(R.id.imageView1);
				android.view.ViewGroup.LayoutParams lp = holder.img
						.getLayoutParams();
				lp.height = width / 3;
				lp.width = width / 3;
				holder.img.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String imgpath = lists.get(position).trim();
			// The image view is tagged with the path it was last bound to.
			holder.img.setTag(imgpath);
			loader.displayImage("file://" + imgpath, holder.img, options);
			return convertView;
		}

		class ViewHolder {
			TextView price;
			ImageView img;
		}
	}

	/**
	 * Rebuilds the strip from selected, clearing it first so repeated calls do not duplicate
	 * cells, and resets shuliu to the list size. The saved paths can come from folders other than
	 * the one shown in the grid. A failure while building one cell is logged and the loop goes on,
	 * so shuliu can then be larger than the number of cells shown.
	 */
	private void showSelected() {
		shuliu = selected.size();
		linearLayout.removeAllViews();
		textView.setText(Integer.toString(shuliu));
		mSelectedPicCountTv.setText(Integer.toString(shuliu));

		for (int i = 0; i <selected.size(); i++) {

			try {
				final String picUrl = selected.get(i);
				FrameLayout framelayout = new FrameLayout(
						getApplicationContext());
				ImageView imageView = new ImageView(getApplicationContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width / 3, width / 3);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(lp);
				loader.displayImage("file://" + picUrl, imageView, options);

				ImageView imageView2 = new ImageView(getApplicationContext());
				imageView2.setBackgroundResource(R.drawable.close1);
				FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(30, 30);
				imglp.gravity = Gravity.CENTER;
				imageView2.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:" + "close clicked");
						selected.remove(picUrl);
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(Integer.toString(shuliu));
						mSelectedPicCountTv.setText(Integer.toString(shuliu));
					}
				});
				imageView.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:" + "close clicked");
						selected.remove(picUrl);
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(Integer.toString(shuliu));
						mSelectedPicCountTv.setText(Integer.toString(shuliu));
					}

				});
				framelayout.addView(imageView);
				framelayout.addView(imageView2, imglp);
				framelayout.setTag(picUrl);
				linearLayout.addView(framelayout);

			} catch (Exception e) {
				Log.i("", "result selected error:" + e.toString());
			}

		}
	}

	/**
	 * Fetches an upload token on the calling thread and starts TelroriaService with it and
	 * servicetype 6; getUploadToken returns null rather than throwing on failure, so the service
	 * is started with a null token in that case.
	 */
	public void calService() {

		try {
			Log.i("", "service begin call serice:");
			try {
				String token = getUploadToken();
				Intent svrIntent = new Intent(PictureShareOrderActivity.this,
						TelroriaService.class);
				svrIntent.putExtra("token", token);
				svrIntent.putExtra("servicetype", 6);
				startService(svrIntent);
			} catch (Exception e) {
				Log.i("", "result service:" + e.toString());
			}

			Log.i("", "service finish call serice:");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns "" for an empty body and null on any failure. The JSON is parsed once the whole body
	 * has been read.
	 */
	public String getUploadToken() {
		// A new client is made on each call, and its connection manager is shut down in finally on
		// both success and failure.
		HttpClient client = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		String url = "http://app.photobook.example/app/Upload/get_qiniu_token";
		String token = "";
		HttpGet myget = new HttpGet(url);
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// Lines are joined without separators, which leaves JSON intact; a non-empty body
			// without a "token" key throws JSONException and the method returns null.
			String s = reader.readLine();
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			reader.close();
			if (builder.length() > 0) {
				JSONObject jsonObject = new JSONObject(builder.toString());
				token = jsonObject.getString("token");
			}
			return token;
		} catch (Exception e) {
			Log.i("url response", "false");
			e.printStackTrace();
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Saves the selection and sets RESULT_OK, then the finish() it calls saves it and sets the
	 * result once more.
	 */
	public void closeWindow(View view) {
		Intent intent = new Intent();
		config.setConfig("selected", selected.toString());
		setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		config.setConfig("selected", selected.toString());
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

}
