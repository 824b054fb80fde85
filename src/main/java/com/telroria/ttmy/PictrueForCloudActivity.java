/*
 * Shows a grid of local photos from one folder, lets the user collect picks in a horizontal strip,
 * and uploads the picks to Qiniu before registering each one with a web API. onCreate reads the
 * stored photo list and the earlier selection from TelroriaConfig, builds both adapters, and wires
 * the sure button. Pressing sure fetches an upload token, then a background thread starts one
 * upload per selected path, and each callback normally posts a Message to mHandler. mHandler
 * counts the replies and dismisses the progress dialog once the count reaches the selection size.
 * finish and closeWindow write the selection back to config so the next onCreate can restore it.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.service.TelroriaService;
import com.telroria.ttmy.adapter.HorizontalListViewAdapter;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PictrueForCloudActivity extends TelroriaBaseActivity{

	private HashMap<Integer, ImageView> mViewMap;
	
	private TelroriaConfig config ;
	
	/**
	 * Number of upload replies mHandler has handled; reset to 0 before each batch so the
	 * completion check starts fresh.
	 */
	private int count;
	private ProgressDialog mProgressDialog;
	public String path;
	public String path2;
	public String sPathString;
	public String filterFoler;
	public int width;
	public int height;
	public int y=0;
	/**
	 * Cloud folder id read from config key "cloudFolderid" and sent with every registered picture.
	 */
	private String dir_id;
	/**
	 * Displayed selection count, kept in step with selected by the add and remove handlers and set
	 * to selected.size() after restoring.
	 */
	public int shuliu=0;
	public String[] picurls;
	
	public GridView gridView;

	/**
	 * 已选照片数组 
	 */
	public ArrayList<String> selected ;

	public String mPicnum;
	private ImageLoader loader; 
    private DisplayImageOptions options;
    
    private HorizontalListView mHorizontialListView;
    
    private HorizontalListViewAdapter mHorizontalListViewAdapter;
    
    public TextView textView ;
    
    public TextView mSelectedPicCountTv;
    
    public TextView mSelectedPicMaxCountTv;
    
    
    /**
     * Trimmed absolute paths of local images whose parent folder name equals the "folder" extra;
     * this list backs the grid.
     */
    public ArrayList<String> lists;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pictrue_for_cloud);
		// This dialog is dismissed at the end of onCreate.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在打开相册...");
		mProgressDialog.show();
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth(); 
        height = wm.getDefaultDisplay().getHeight();
		config = new TelroriaConfig(this);
		// If this extra is null, folder.equals throws inside the filter loop, the exception is
		// swallowed, and lists stays empty.
		String folder=getIntent().getStringExtra("folder");
		textView= (TextView)findViewById(R.id.textView2);
		mSelectedPicCountTv = (TextView) findViewById(R.id.TextView01);
		config = new TelroriaConfig(this);
		mPicnum = config.getConfig("picnum");
		dir_id = config.getConfig("cloudFolderid");
		
		
		
		
		//sure button
		Button  button = (Button)findViewById(R.id.btn_sure);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only 1 to 5 picks start an upload; 0 picks and more than 5 picks each show their
				// own toast instead.
				if (selected.size() > 0 && selected.size() <= 5) {
					
					Log.i("","result selected:"+selected.toString());

					
					// Blocking HTTP call; the result is null when the request fails or the status
					// is not 200.
					final String token = getUploadToken();//获取七牛上传token值
					
					
					
					mProgressDialog = new ProgressDialog(PictrueForCloudActivity.this);
					mProgressDialog.setMessage("图片正在后台上传，请勿关闭本页面");
					mProgressDialog.show();

					
					
					count = 0;
					Thread thread = new Thread(new Runnable() {
												
						@Override
						public void run() {
							for (int i = 0; i < selected.size(); i++) {
								// Copied into a final so the callback can use it; pictureIndex + 1
								// becomes the 1-based picture number shown in the toast.
								final int pictureIndex = i;
								UploadManager uploadManager = new UploadManager();
								String filePath = selected.get(i);
								// The key passed is null, so the name registered afterwards is
								// read from the response's "key" field.
								uploadManager.put(filePath, null, token,
										new UpCompletionHandler() {

											@Override
											public void complete(String key,
													ResponseInfo info,
													JSONObject response) {

												try {
													// 向handler发消息
													Message msg = new Message();
													// A null response counts as a failed upload,
													// reported with arg1 = 0.
													if (response == null) {
														// 上传失败
														msg.arg1 = 0;
														msg.what = pictureIndex + 1;
														mHandler.sendMessage(msg);
													} else {
														// 上传成功
														String url = response
																.getString("key");
														// call webservice
														BasicNameValuePair param1 = new BasicNameValuePair(
																"dir_id",
																dir_id);
														BasicNameValuePair param2 = new BasicNameValuePair(
																"pic", url);

														List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
														paramPairs.add(param1);
														paramPairs.add(param2);

														// The server's JSON reply carries a "status" field,
														// and only "1" is reported to mHandler as success.
														String strResult = C
																.post("https://api.photocloud.example/app/user/uploadimg",
																		paramPairs);
														// 处理返回结果，结果为status值
														JSONObject resultJSONobj = new JSONObject(
																strResult);
														String status = resultJSONobj
																.getString("status");
														Log.i("status", status);
														if ("1".equals(status)) {
															msg.arg1 = 1;
															msg.what = pictureIndex + 1;

															mHandler.sendMessage(msg);
														} else {
															msg.arg1 = 0;
															msg.what = pictureIndex + 1;

															mHandler.sendMessage(msg);
														}
													}
												} catch (JSONException e) {
													// A JSONException skips sending the message for this
													// picture, so mHandler's count does not include it.
													e.printStackTrace();
												}

											}
										}, null);
							}
						}
					});
					
					thread.start();
				}else if(selected.size()==0){
					Toast.makeText(PictrueForCloudActivity.this, "未选择照片！",
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(PictrueForCloudActivity.this, "最多选择5张照片！",
							Toast.LENGTH_SHORT).show();
				}
				
				
			}//end of button click
		});

		
		
		String tmp=config.getConfig("localPicList");
		String[] aTmp=tmp.replace("[", "").replace("]", "").split(",");
		
		
		lists = new ArrayList<String>();
		
		for (int i = 0; i < aTmp.length; i++) {
			// The second-to-last segment is the parent folder: "/sdcard/DCIM/a.jpg" splits into
			// "", "sdcard", "DCIM", "a.jpg", giving "DCIM". Paths with fewer than two segments are
			// skipped.
			String [] tmp1=aTmp[i].split("/");
			if(tmp1.length>=2){
				String folder1 = tmp1[tmp1.length-2];
				try {
					if (folder.equals(folder1)) {
						lists.add(aTmp[i].trim());
					}
				} catch (Exception e) {
				}				
			}
		}
	

		
		loader = ImageLoader.getInstance(); 
		
		// The same placeholder drawable is shown while loading, for empty URIs and on failure;
		// RGB_565 uses two bytes per pixel to keep grid memory low.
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
		
		
	
		gridView= (GridView)this.findViewById(R.id.gridView1);
		Adapter adapter = new Adapter(this);
		
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(gvItemClickListener);
		
		
		selected = new ArrayList<String>();
		// load
		try {
			String data = config.getConfig("selected");
			Log.e("data",data);
			
			// The saved value is ArrayList.toString() output from finish(), e.g. "[/a/x.jpg,
			// /a/y.jpg]". Quotes and brackets are stripped, then it is split at each comma and
			// the spaces after it, so spaces inside a path stay.
			String[] aTmp1=data.replace("\"", "").replace("[", "")
					.replace("]", "").split(",\\s*");
			for (int i = 0; i < aTmp1.length; i++) {
				// Skips empty pieces; a saved "[]" becomes "", which splits into one empty string,
				// so the selection stays empty.
				if(!aTmp1[i].equals("")&& !aTmp1[i].equals(","))
				{
					selected.add(aTmp1[i]);					
				}
			}
			Log.i("pictureActivity", selected.toString());
			
			
			mHorizontialListView = (HorizontalListView) findViewById(R.id.hvlistview);
			
			mHorizontialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The strip adapter is built over selected, so the tapped position is also the
					// index to remove.
					selected.remove(arg2);
					mHorizontalListViewAdapter.notifyDataSetChanged();
					shuliu--;
					textView.setText(shuliu+"");
					mSelectedPicCountTv.setText(shuliu+"");
				}});
			mHorizontalListViewAdapter = new HorizontalListViewAdapter(
					getApplicationContext(), selected,width/3);
			mHorizontialListView.setAdapter(mHorizontalListViewAdapter);
			shuliu = selected.size();
			textView.setText(shuliu+"");
			mSelectedPicCountTv.setText(shuliu+""); 

		} catch (Exception e) {
		}

		
		
		// telroria service connection
		serConn = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i("",
						"CLIENT@@@  onServiceConnected()  ---Thread makeCenter "
								+ Thread.currentThread().getName());
				// 获得远程的binder对象，我们调用其方法
				telroriaService = ITelroriaService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared so later code can tell that the remote binder is gone.
				telroriaService = null;
			}
		};
		
		mProgressDialog.dismiss();
	}//end of create
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pictrue_for_cloud, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Each tap appends the path, so tapping the same photo twice adds it twice; the limit of 5 is
	 * enforced only when sure is pressed.
	 */
	private AdapterView.OnItemClickListener gvItemClickListener=new AdapterView.OnItemClickListener() {
				
		//itemclick
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				String curItemPicPath=lists.get(position).trim();	
				//selected ids
				shuliu++;
				selected.add(curItemPicPath);	
				//update ui
				textView.setText(shuliu+"");
				mSelectedPicCountTv.setText(shuliu+"");
				mHorizontalListViewAdapter.notifyDataSetChanged();

			
		
		}
	};


	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. For example,
	 * with 3 picks the dialog closes on the third reply, whether or not the uploads succeeded.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int flag = msg.what;

			int iSuccess = msg.arg1;
			count++;

			if (iSuccess == 1) {
				Toast.makeText(PictrueForCloudActivity.this,
						"第" + flag + "张图片上传完毕", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PictrueForCloudActivity.this,
						"第" + flag + "张图片上传失败", Toast.LENGTH_SHORT).show();
			}

			if (count >= selected.size()) {
				mProgressDialog.dismiss();
			}

		}
	};


	private ITelroriaService telroriaService = null;
	private ServiceConnection serConn;

	/**
	 * Starts TelroriaService with a fresh upload token and service type 5; repeated calls reach
	 * onStartCommand again without recreating the service.
	 */
	public void calService() {
		try {
			Log.i("", "service begin call serice:");
			try {

				// this kind of service call will auto call onstartcommand and
				// oncreate
				// if has already call service ,system automaticly skip the
				// onCreate and go to
				// onStartCommand directly
				Intent svrIntent = new Intent(this, TelroriaService.class);

				svrIntent.putExtra("token", this.getUploadToken());
				svrIntent.putExtra("servicetype", 5);

				startService(svrIntent);
			}

			catch (Exception e) {
				Log.i("", "result service:" + e.toString());
			}
			Log.i("", "service finish call serice:");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

    // 获取上传到七牛的token值
	public String getUploadToken() {
		// Returns null for a non-200 status or any exception. A 200 body is parsed for its "token"
		// field, and if parsing fails the raw body is returned instead.
		String uriAPI = "https://api.photocloud.example/app/Upload/get_qiniu_token";

		HttpGet httpRequest = new HttpGet(uriAPI);

		String strResult = null;
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (strResult == null) {
			return null;
		}
		// 解析结果，取出token；解析失败时返回原始结果
		try {
			JSONObject resultJSONobj;
			resultJSONobj = new JSONObject(strResult);
			strResult = resultJSONobj.getString("token");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return strResult;
	}
	
	/**
	 * Grid adapter over lists; every cell shows one local photo.
	 */
	class Adapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public Adapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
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
			Log.i("","positon"+ position);
			// A fresh holder is made on every call, but for a recycled view it is replaced by the
			// one stored in the tag.
			ViewHolder holder = new ViewHolder();
			
			if (convertView == null) 
            {
                
                convertView = mInflater.inflate(R.layout.gridviewimage,
                                                null,false);
                holder.img = (ImageView)convertView.findViewById(R.id.imageView1);
               
                ViewGroup.LayoutParams params = holder.img.getLayoutParams();
                // Square cells a third of the screen width, e.g. 1080 px gives 360 px.
                params.height=width/3;
                params.width = width/3;
                holder.img.setLayoutParams(params);
                
                convertView.setTag(holder);
                
            } 
            else 
            {
                holder = (ViewHolder)convertView.getTag();
            }
			
			String imgpath=lists.get(position);
			   
			holder.img.setTag(imgpath);	

			loader.displayImage("file://"+imgpath, holder.img, options);

			return convertView;
		}
		
		
		class ViewHolder{
			
			ImageView img;
			TextView price;
		}
	}
	
	public void closeWindow(View view) {
		Intent intent = new Intent();
		// Saved as ArrayList.toString(), the format the restore code in onCreate parses.
		config.setConfig("selected", selected.toString());
		setResult(RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Every way of leaving the page goes through here, so the selection is saved even on back
		// press.
		config.setConfig("selected", selected.toString());
		setResult(RESULT_OK, intent);
		super.finish();
	}  
	
    //关闭页时
    @Override  
    protected void onPause() {  
        // Baidu StatService needs onPause and onResume called in pairs to measure time spent on
        // this page.
        StatService.onPause(this);  
        super.onPause();  
    }  
    //关闭后重新加载时 
    @Override  
    protected void onResume() {  
    	StatService.onResume(this);  
        super.onResume();  
    }
	 
}
