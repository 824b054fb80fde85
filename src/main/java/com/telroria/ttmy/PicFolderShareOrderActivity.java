/*
 * Lists local picture folders built from the stored localPicList config, lets the user open a
 * folder's picture page, and gathers the paths picked there into a strip of thumbnails. onCreate
 * parses the config into PicFolder rows and clears the stored "selected" value. A row click starts
 * PictureShareOrderActivity. On RESULT_OK, onActivityResult reads "selected" back from config and
 * showSelected redraws the strip. Removing a thumbnail updates the in-memory list, the count label
 * and the stored value together. The confirm button broadcasts the selection as text and finishes.
 * calService starts TelroriaService with a token fetched by getUploadToken.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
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
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telroria.ttmy.service.TelroriaService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.PicFolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PicFolderShareOrderActivity extends TelroriaBaseActivity {

	private WebView webView;
	private ListView lv_picfolder;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels, set in onCreate. Every thumbnail is a square of width / 3.
	 */
	public int width;
	public int height;
	private List<PicFolder> picFolders;
	/**
	 * Folder names already turned into rows. onCreate checks it to add each name once.
	 */
	private List<String> StrPics;
	private FrameLayout frameLayout;
	private TelroriaConfig config;
	private ServiceConnection serConn;
	private ITelroriaService telroriaService = null;
	private SplashView splashView;
	public LinearLayout linearLayout;

	private String dir_id;
	/**
	 * Count shown in textView. showSelected sets it to selected.size(), and each removal lowers it
	 * by one, so the two stay equal.
	 */
	public int shuliu = 0;
	public TextView textView, textView1;

	/**
	 * Picked file paths in order. Its toString form, such as "[/a/b.jpg, /a/c.jpg]", is what gets
	 * stored in config and broadcast.
	 */
	ArrayList<String> selected;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_folder_share_order);
		config = new TelroriaConfig(this);

		linearLayout = (LinearLayout) findViewById(R.id.linearlayout);
		textView = (TextView) findViewById(R.id.textView2);
		textView1 = (TextView) findViewById(R.id.tv_mobile_txt);
		selected = new ArrayList<String>();

		StrPics = new ArrayList<String>();
		picFolders = new ArrayList<PicFolder>();

		lv_picfolder = (ListView) findViewById(R.id.listView1);
		// A value like "[/s/DCIM/a.jpg, /s/DCIM/b.jpg, /s/Pics/c.jpg]" loses its brackets and
		// splits at commas into three entries. These give the folders "DCIM" (thumbnail a.jpg) and
		// "Pics" (thumbnail c.jpg).
		String stmp = config.getConfig("localPicList")
				.replace("[", "").replace("]", "");
		String[] localfolders = stmp.split(",");
		for (int i = 0; i < localfolders.length; i++) {
			String[] stmpStrings = localfolders[i].split("/");
			// An entry with no "/" is skipped. This includes the single empty entry that an empty
			// config value splits into.
			if (stmpStrings.length < 2)
				continue;
			// Folders are keyed by the parent directory name alone. So /x/DCIM/1.jpg and
			// /y/DCIM/2.jpg share one row, and the first path seen wins.
			if (StrPics.contains(stmpStrings[stmpStrings.length - 2]))
				continue;
			StrPics.add(stmpStrings[stmpStrings.length - 2]);
			PicFolder picFolder = new PicFolder();
			picFolder.floderName = stmpStrings[stmpStrings.length - 2];
			// The first path seen becomes the folder thumbnail. It is trimmed because entries
			// after ", " begin with a space.
			picFolder.folderImg = localfolders[i].trim();
			picFolders.add(picFolder);
		}

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		loader = ImageLoader.getInstance();
		// The moren drawable stands in while loading, for an empty URI and on failure. RGB_565
		// stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.moren)
				.showImageForEmptyUri(R.drawable.moren)
				.showImageOnFail(R.drawable.moren)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		PicFolderAdapter adapter = new PicFolderAdapter(this);
		lv_picfolder.setAdapter(adapter);
		dir_id = new TelroriaConfig(this).getConfig("cloudFolderid");

		Button button = (Button) findViewById(R.id.btn_sure);
		button.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked, a toast is shown and the activity stays open.
				if (selected.size() <= 0) {
					Toast.makeText(PicFolderShareOrderActivity.this, "请选择照片",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent bcIntent = new Intent("com.telroria.ttmy.USER_ACTION");
					// The extra is the list's text form, for example "[/a/b.jpg, /a/c.jpg]", not
					// an array.
					bcIntent.putExtra("selected", selected.toString());
					sendBroadcast(bcIntent);

					Toast.makeText(getApplicationContext(), "照片选择成功！",
							Toast.LENGTH_SHORT).show();
					// The overridden finish sets RESULT_OK before closing.
					finish();
				}
			}
		});
		// Starts each visit with an empty stored selection, so onActivityResult only sees paths
		// stored after this activity opened.
		config.setConfig("selected", "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pic_folder_share_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * finish sets the same result again, so this behaves like calling finish directly.
	 */
	public void closeWindow(View view) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Kept in each row view's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView iv_folder;
		TextView tv_folder;
		RelativeLayout rl_folder;
	}

	public class PicFolderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PicFolderAdapter(Context mContext) {

			mInflater = LayoutInflater.from(mContext);

		}

		@Override
		public int getCount() {

			return picFolders.size();
		}

		@Override
		public Object getItem(int position) {

			return picFolders.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row is sized only when it is first inflated. Recycled rows keep their earlier
			// size.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.picfolder, null,
						false);
				holder = new ViewHolder();
				holder.iv_folder = (ImageView) convertView
						.findViewById(R.id.iv_folder);
				holder.tv_folder = (TextView) convertView
						.findViewById(R.id.tv_folder);
				ViewGroup.LayoutParams params = holder.iv_folder.getLayoutParams();
				// For a 1080-pixel-wide screen, the folder image is 360 by 360 pixels.
				params.height = width / 3;
				params.width = width / 3;
				holder.iv_folder.setLayoutParams(params);
				holder.rl_folder = (RelativeLayout) convertView
						.findViewById(R.id.rl_folder);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			final PicFolder picFolder = picFolders.get(position);
			// A row whose path is empty gets no image load, only its name.
			if (!"".equals(picFolder.folderImg)
					&& picFolder.folderImg != null) {

				String ImgPath = picFolder.folderImg;

				holder.iv_folder.setTag(ImgPath);

				loader.displayImage("file://" + ImgPath, holder.iv_folder,
						options);
			}

			holder.tv_folder.setText(picFolder.floderName);

			holder.rl_folder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(PicFolderShareOrderActivity.this,
							PictureShareOrderActivity.class);
					intent.putExtra("folder", picFolder.floderName);
					// Request code 0 is not checked in onActivityResult. Only the result code
					// matters.
					startActivityForResult(intent, 0);
				}
			});
			return convertView;
		}

	}

	/**
	 * Reloads the selected pictures from the config after the picture page returns.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The requestCode is ignored, and only RESULT_OK rebuilds the list. The stored value looks
		// like ["/a/b.jpg", "/a/c.jpg"]. Stripping quotes and brackets and splitting at commas
		// and the spaces after them gives two entries. An empty value gives an empty list. An
		// exception leaves the list cleared or partly filled, and the strip is not redrawn.
		switch (resultCode) {
		case RESULT_OK:

			try {
				String str = config.getConfig("selected");
				selected.clear();
				str = str.replace("\"", "").replace("[", "").replace("]", "");
				String[] aTmp = str.split(",\\s*");
				for (int i = 0; i < aTmp.length; i++) {
					Log.i("picfolder", aTmp[i]);
					if (aTmp[i].equals("") || aTmp[i].equals(",")) {

					} else {
						selected.add(aTmp[i]);

					}
				}
				showSelected();

			} catch (Exception ex) {
			}
			break;
		default:
			break;
		}
	}


	/**
	 * Rebuilds the whole strip from selected. Removing all children first keeps repeated calls
	 * from stacking duplicate thumbnails.
	 */
	private void showSelected() {
		shuliu = selected.size();
		linearLayout.removeAllViews();

		textView.setText(shuliu + "");
		for (int i = 0; i < selected.size(); i++) {
			try {
				final String picUrl = selected.get(i);
				final FrameLayout framelayout = new FrameLayout(
						getApplicationContext());
				ImageView imageView = new ImageView(getApplicationContext());
				imageView.setLayoutParams(new ViewGroup.LayoutParams(width / 3,
						width / 3));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				loader.displayImage("file://" + picUrl, imageView, options);

				final ImageView imageView2 = new ImageView(getApplicationContext());
				imageView2.setBackgroundResource(R.drawable.close1);
				// 30 by 30 raw pixels, not dp, centred over the thumbnail.
				FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(30, 30);
				imglp.gravity = Gravity.CENTER;
				// The close icon and the thumbnail do the same removal. Removing b from [a, b, c]
				// shows a count of 2 and stores "[a, c]", the form onActivityResult parses back.
				imageView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:close clicked");
						// remove(Object) drops only the first equal path, so with a duplicated
						// path one copy stays in the list.
						selected.remove(picUrl);
						// The clicked view's parent is the FrameLayout built for this path, so
						// only that thumbnail leaves the strip.
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(shuliu + "");
						config.setConfig("selected", selected.toString());
					}
				});
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("", "result linearLayout:close clicked");
						selected.remove(picUrl);
						linearLayout.removeView((FrameLayout) v.getParent());
						shuliu--;
						textView.setText(shuliu + "");
						config.setConfig("selected", selected.toString());
					}
				});

				framelayout.addView(imageView);
				framelayout.addView(imageView2, imglp);

				framelayout.setTag(picUrl);

				linearLayout.addView(framelayout);
			} catch (Exception ex) {
				Log.i("", "result selected error:" + ex.toString());
			}
		}
	}


	/**
	 * The token is fetched on this thread before startService, and a null or empty token is still
	 * passed. The service also gets servicetype 5.
	 */
	public void calService() {
		try {

			Log.i("", "service begin call serice:");
			try {
				Intent svrIntent = new Intent(this, TelroriaService.class);
				svrIntent.putExtra("token", getUploadToken());
				svrIntent.putExtra("servicetype", 5);
				startService(svrIntent);

			} catch (Exception ex) {
				Log.i("", "result service:" + ex.toString());

			}
			Log.i("", "service finish call serice:");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fetches the upload token with a blocking GET on the calling thread. The body is parsed as
	 * JSON once it has been read whole.
	 * Returns an empty string for an empty body and null on any network or JSON error.
	 */
	public String getUploadToken() {
		HttpClient client = new DefaultHttpClient();
		HttpGet myget = new HttpGet("http://photos.example/app/Upload/get_qiniu_token");
		StringBuilder builder = new StringBuilder();
		String token = "";
		try {
			HttpResponse response = client.execute(myget);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			for (String s = reader.readLine(); s != null; s = reader.readLine()) {
				builder.append(s);
			}
			reader.close();
			if (builder.length() > 0) {
				JSONObject json = new JSONObject(builder.toString());
				// A body without a "token" key throws JSONException, which lands in the catch and
				// yields null.
				token = json.getString("token");
			}

			return token;

		} catch (Exception e) {
			Log.i("url response", "false");
			e.printStackTrace();
			return null;
		} finally {
			// Runs on both the success path and the failure path, releasing the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}
}
