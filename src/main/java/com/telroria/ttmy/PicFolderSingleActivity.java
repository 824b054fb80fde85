/*
 * Shows the same local picture folder list as the share-order screen, built from the localPicList
 * config, but for picking a single picture. A row click opens PictureSingleActivity for that
 * folder. When it returns RESULT_OK, the "picurl" extra is forwarded to this activity's caller
 * with result code 2 and the activity closes. StatService is notified on each pause and resume.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.PicFolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PicFolderSingleActivity extends Activity{

	private WebView webView;
	private ListView lv_picfolder;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Screen width in pixels. getView sizes folder images to width / 3.
	 */
	private int width;
	private int height;
	private List<PicFolder> picFolders;
	/**
	 * Folder names already added, so each parent directory gets one row.
	 */
	private List<String> StrPics;
	private FrameLayout frameLayout;
	private TelroriaConfig config;
    private SplashView splashView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_folder_single);
		config = new TelroriaConfig(this);
		
		StrPics = new ArrayList<String>();
		picFolders = new ArrayList<PicFolder>();

		lv_picfolder = (ListView)findViewById(R.id.listView1);
		// Splits the stored list at commas after stripping the brackets. Each entry's parent
		// directory name becomes a row, and that directory's first path becomes its thumbnail.
		String stmp = config.getConfig("localPicList").replace("[", "").replace("]", "");
		String[]  localfolders = stmp.split(",");
		for(int i=0;i<localfolders.length;i++)
		{
			String[] stmpStrings = localfolders[i].split("/");
			// Entries with no "/" are skipped, including the empty entry an empty config value
			// produces.
			if(stmpStrings.length<2)continue;
			if(StrPics.contains(stmpStrings[stmpStrings.length-2]))continue;
			StrPics.add(stmpStrings[stmpStrings.length-2]);
			PicFolder picFolder = new PicFolder();
			picFolder.floderName = stmpStrings[stmpStrings.length-2];
			// Trimmed because every entry after the first starts with the space left by ", ".
			picFolder.folderImg = localfolders[i].trim();
			picFolders.add(picFolder);
		}
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		loader = ImageLoader.getInstance();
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
		PicFolderAdapter adapter = new PicFolderAdapter(this);
		lv_picfolder.setAdapter(adapter);
	}

	class ViewHolder{
		 ImageView iv_folder;
		 TextView tv_folder;
		 RelativeLayout rl_folder;
	 }
	
	/**
	 * No result is set here, so the caller receives the default RESULT_CANCELED.
	 */
	public void closeWindow(View view) {
		this.finish();
	}
	public class PicFolderAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public PicFolderAdapter(Context mContext){
		 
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
			
			// New rows are inflated and sized once. Recycled rows reuse the holder from their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.picfolder, null,false);
				holder = new ViewHolder();
				holder.iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
				holder.tv_folder = (TextView) convertView.findViewById(R.id.tv_folder);
				ViewGroup.LayoutParams params = holder.iv_folder.getLayoutParams();
				// A 720-pixel-wide screen gives 240 by 240 pixel folder images.
				params.height = width / 3;
				params.width = width / 3;
				holder.iv_folder.setLayoutParams(params);
				holder.rl_folder = (RelativeLayout) convertView.findViewById(R.id.rl_folder);
				convertView.setTag(holder);
			} else {
			
				holder = (ViewHolder) convertView.getTag();
			}
			
			final PicFolder picFolder = picFolders.get(position);
			// A row with an empty path shows only its name.
			if (!"".equals(picFolder.folderImg)
					&& picFolder.folderImg != null) {
			
					String ImgPath = picFolder.folderImg;
					
					holder.iv_folder.setTag(ImgPath);
					
					loader.displayImage("file://" + ImgPath, holder.iv_folder, options);
			}
			
			holder.tv_folder.setText(picFolder.floderName);
		
			holder.rl_folder.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
						
					Intent intent = new Intent();
					intent.setClass(PicFolderSingleActivity.this, PictureSingleActivity.class);
					intent.putExtra("folder",picFolder.floderName);
					// Request code 0 is ignored. onActivityResult switches on the result code
					// only.
					startActivityForResult(intent,0);
				}
			});
			return convertView;
		}

	}
	
	
	/**
	* Passes the picked picture back to the caller.
	*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The picked path comes back as the "picurl" extra from the child activity.
			String picurl = data.getExtras().getString("picurl");
			
			Intent intent = new Intent();
			intent.putExtra("picurl", picurl);

			// Code 2 is used instead of RESULT_OK, so the caller can check for it directly.
			setResult(2, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// StatService is notified before the platform pause, and the same order is kept in
		// onResume.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
}
