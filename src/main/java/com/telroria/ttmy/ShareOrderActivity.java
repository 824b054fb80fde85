/*
 * Lets the user attach photos and a text to an order and publish them as a share. Photo paths
 * arrive through broadcastReceiver, which appends them to selected and redraws the thumbnail strip
 * in showSelected. On share, a worker thread fetches an upload token with getUploadToken, shrinks
 * each selected image to a temporary PNG and uploads it with UploadManager. Every upload result is
 * posted to mHandler as message 1 (carrying the stored key) or message 2 (failure). mHandler joins
 * the keys into pics and, once as many keys as selected paths have arrived, posts the form on
 * another thread and handles its status on the UI thread.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.Orders;
import com.telroria.ttmy.util.C;
import com.telroria.ttmy.util.Log;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

public class ShareOrderActivity extends Activity implements View.OnClickListener {

	private Button btn_share;
	private Button btn_addphoto;
	private EditText et_context;

	private FrameLayout frameLayout;
	private ProgressDialog mProgressDialog;
	private TelroriaConfig config;
    /**
     * Screen size in pixels, read once in onCreate; it bounds the decode size of uploads, and the
     * width minus 60 sets the thumbnail strip width.
     */
    public int width;
    public int height;
    /**
     * Count of thumbnails currently shown: set to the list size in showSelected and lowered by one
     * whenever a tile is tapped away.
     */
    public int shuliu = 0;
    private String orderid;
    /**
     * Comma-separated upload keys built up by mHandler; reset to empty before each share attempt.
     */
    public String pics = "";
	private SplashView splashView ;
    private LinearLayout ll_contaner;
    public LinearLayout linearLayout;
    public TextView textView;
    public TextView textView1;
	
	/**
	 * Local image paths chosen for upload, in the order received; entries are added only by
	 * broadcastReceiver and removed by tapping a thumbnail. Duplicates are kept, and removal by
	 * value drops the first matching entry.
	 */
	ArrayList<String> selected;

    private int iPics = 0;
    /**
     * Successful uploads counted by mHandler in the current attempt; compared with selected.size()
     * to know when all keys are in.
     */
    private int iCount = 0;
    @Override
    protected void onDestroy() {
        super.onDestroy();;
        // Pairs with the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(broadcastReceiver);
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_order);
		mProgressDialog = new ProgressDialog(ShareOrderActivity.this);
		mProgressDialog.setMessage("正在准备数据...");
		mProgressDialog.show();
		IntentFilter filter = new IntentFilter(); 
        filter.addAction("com.telroria.ttmy.USER_ACTION");
		// Registered here and unregistered in onDestroy, so selection broadcasts are handled for
		// the whole lifetime of this screen, not only while it is resumed.
		registerReceiver(broadcastReceiver, filter);
		  selected = new ArrayList<String>();
		  linearLayout = (LinearLayout)findViewById(R.id.ll_contaner);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		width = wm.getDefaultDisplay().getWidth();
		 height = wm.getDefaultDisplay().getHeight();
		config = new TelroriaConfig(ShareOrderActivity.this);

		// The launching intent must carry extras with an "orderid" string; with no extras at all,
		// getExtras() returns null and this line throws.
		orderid = this.getIntent().getExtras().getString("orderid");
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		btn_addphoto = (Button) findViewById(R.id.btn_addphoto);
		btn_addphoto.setOnClickListener(this);

		et_context = (EditText) findViewById(R.id.et_context);
		et_context.setOnClickListener(this);
        mProgressDialog.dismiss();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.share_order, menu);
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

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		Intent intentAdd = null;
		switch (vId){
		// Both back controls just close the screen without setting a result.
		case R.id.iv_back :
		case R.id.btn_back:
		{
			this.finish();
		} 
		break;
		case R.id.btn_addphoto:
		{
 	    // This only opens the picker with request code 0; paths are added to selected solely in
 	    // broadcastReceiver.
 	    intentAdd = new Intent();
		intentAdd.setClass(this, PicFolderShareOrderActivity.class);
		startActivityForResult(intentAdd, 0);
		}
		break ;
		case R.id.btn_share:
		{
			String content = et_context.getText().toString().trim();
			// An empty trimmed text is rejected before an empty photo list, and neither case
			// starts any network work.
			if (content.length() == 0) {
				Toast.makeText(this, "您总得说几句吧", Toast.LENGTH_SHORT).show();
			} else if(selected.size() == 0){
				Toast.makeText(this, "您还没有选择照片哦",
						Toast.LENGTH_SHORT).show();
			} else{
			mProgressDialog.setMessage("正在上传晒单数据，请稍候...");
			mProgressDialog.show();
			// Counters are cleared before the worker starts, so a retry after a failed attempt
			// does not append to keys from the previous one.
			iCount = 0;
			pics = "";
		new Thread(new Runnable() { public void run() {
		// Fetched once per attempt and reused for every file; this blocking HTTP call is one
		// reason the loop runs off the main thread.
		String qiniuToken = getUploadToken();
		iPics  = selected.size();
		for(int i = 0;i<selected.size();i++){
			UploadManager uploadManager = new UploadManager();
			String SAVE_FILE_DIRECTORY = selected.get(i);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds (the returned bitmap is null), so
			// C.calculateInSampleSize can pick a downsampling factor against the screen size
			// before the real decode.
			options.inJustDecodeBounds = true;
			Bitmap bm = BitmapFactory.decodeFile(SAVE_FILE_DIRECTORY, options);
			options.inSampleSize = C.calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			// The second decode applies that factor and 4444 colour, which keeps the bitmap
			// written out smaller in memory.
			options.inPreferredConfig = Bitmap.Config.ARGB_4444 ;
			bm = BitmapFactory.decodeFile(SAVE_FILE_DIRECTORY,options);
			File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "tiantianmeiyintmp");//以SD卡路径+"/tiantianmeiyintmp"为临时目录，需要SD卡权限
			Log.i("22",appDir.toString());
			if (!appDir.exists()) {
				appDir.mkdir();//创建文件夹
			}
			// Each temporary file is named by the current time in milliseconds and written as PNG
			// into tiantianmeiyintmp.
			String fileName = System.currentTimeMillis() + ".png";
			File file = new File(appDir, fileName);//创建文件

			try {
				FileOutputStream fos = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);//将Bitmap类型的数据转化为png格式储存
				fos.flush();
				fos.close();
				// The upload path switches to the temporary file only after the write finishes; if
				// writing throws, SAVE_FILE_DIRECTORY keeps the original path and the original
				// file is uploaded instead.
				SAVE_FILE_DIRECTORY = appDir + "/" + fileName;
			} catch (FileNotFoundException e) {//找不到文件的异常捕获
				e.printStackTrace();
			} catch (IOException e) {//输入输出异常捕获
				e.printStackTrace();
			} finally {
				if (bm != null && bm.isRecycled()) {
					bm.recycle();
					System.gc();

				}
			}
			Log.i("fileName",SAVE_FILE_DIRECTORY);
			// No key is passed, so the stored name is read back from the response's "key" field;
			// each completion becomes one handler message, and messages arrive in completion order
			// rather than list order.
			uploadManager.put(SAVE_FILE_DIRECTORY, null, qiniuToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
					// A missing response body or a missing "key" both count as failure and send
					// message 2.
					if (jsonData != null) {
						try {
							String url = jsonData.getString("key");
							Message message = new Message();
							message.what = 1;
							message.obj = url;
							mHandler.sendMessage(message);
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
						
					}else{
						mHandler.sendEmptyMessage(2);
					}
				}
			}, null);
			}
		} }).start();

			Log.i("shareOrder","-==-"+content);
			
			}
		}
		break;
	}
	}
    /**
     * Rebuilds the whole strip from scratch, so earlier photos are redrawn along with new ones.
     * Each tile is a square of (width-60)/3 pixels, e.g. a 1080-pixel screen gives 1020/3 = 340.
     * The picture is stretched into that square, with a 30x30 close icon centred on top.
     */
    private void showSelected(ArrayList<String> selected){
        this.shuliu = selected.size();
        linearLayout.removeAllViews();
        int width = this.width-60;

        for(int i = 0; i < selected.size(); i++){
            try{
                final  String picUrl = selected.get(i);
                FrameLayout framelayout = new FrameLayout(getApplicationContext());
                ImageView imageView = new ImageView(getApplicationContext());
                // Any exception while building one tile is swallowed by the outer catch, so that
                // photo stays in selected but gets no tile.
                Bitmap img = config.getImgFromRemote(picUrl ,width/3);

                Bitmap imgOutput = Bitmap.createBitmap(width/3,width/3, Bitmap.Config.ARGB_4444);
                try {
                    Canvas canvas = new Canvas(imgOutput);
                    Rect area = new Rect(0, 0, imgOutput.getWidth(), imgOutput.getHeight());
                    // If drawing fails, the inner catch leaves the ImageView empty, yet the tile
                    // is still added and can be tapped away.
                    canvas.drawBitmap(img, null, area, null);
                    imageView.setImageBitmap(imgOutput);
                }catch (Exception ex){
                }finally {
                    if(img != null && img.isRecycled()){
                        img.recycle();
                        System.gc();
                    }
                    if(imgOutput != null && imgOutput.isRecycled()){
                        imgOutput.recycle();
                        System.gc();
                    }
                }
                ImageView imageView2 = new ImageView(getApplicationContext());
                imageView2.setBackgroundResource(R.drawable.close1);
                FrameLayout.LayoutParams imglp = new FrameLayout.LayoutParams(30,30);
                imglp.gravity = Gravity.CENTER;
                imageView2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping either the icon or the picture removes the first matching path
                        // from selected and the tile holding the tapped view, keeping list and
                        // strip in step.
                        selected.remove(picUrl);
                        linearLayout.removeView((FrameLayout)v.getParent());
                        shuliu = shuliu -1;
                    }
                });
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selected.remove(picUrl);
                        linearLayout.removeView((FrameLayout)v.getParent());
                        shuliu = shuliu -1;
                    }
                });
                framelayout.addView(imageView);
                framelayout.addView(imageView2,imglp);
                framelayout.setTag(picUrl);
                linearLayout.addView(framelayout);
            }catch(Exception e){

            }

        }


    }
	/**
	 * Created on the main thread along with the activity, so every message, including those sent
	 * from upload callbacks, is handled on the UI thread, and iCount and pics are only changed
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    //回调的解析

                    String url=msg.obj.toString();
					iCount++;
					// With three photos, the first two messages leave "k1,k2,", and the third
					// appends "k3" and, since iCount now equals 3, sends the form with pics
					// "k1,k2,k3".
					pics += url;
					Log.i("handler iCount",iCount+"----:"+selected.size());
					if (iCount < selected.size()) {
						pics += ",";
						Log.e("data", pics);
						break;
					} else {
    					Log.e("data", "照片已经全部传完成了！----:" + pics);

                        // Form fields: mid is the order id from the launching intent, uid comes
                        // from TelroriaConfig, type is "2" (ShareWorkActivity sends "1"), then the
                        // key list and the trimmed text as it stands at send time.
                        BasicNameValuePair bParams1 = new BasicNameValuePair("mid",ShareOrderActivity.this.orderid);
                        BasicNameValuePair bParams2 = new BasicNameValuePair("uid",ShareOrderActivity.this.config.getConfig("uid"));
                        BasicNameValuePair bParams3 = new BasicNameValuePair("type","2");
                        BasicNameValuePair bParams4 = new BasicNameValuePair("pics",pics);
                        BasicNameValuePair bParams5 = new BasicNameValuePair("content",et_context.getText().toString().trim());

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        nameValuePairs.add(bParams1);
                        nameValuePairs.add(bParams2);
                        nameValuePairs.add(bParams3);
                        nameValuePairs.add(bParams4);
                        nameValuePairs.add(bParams5);

						// C.post does network I/O, which Android forbids on the main thread, so it
						// runs on a new thread and returns through runOnUiThread for the toast,
						// dialog and finish.
						new Thread(new Runnable() { public void run() {
						String strResult = C.post("http://share-api.example/app/appapi/share",nameValuePairs);
						Log.e("data", "strResult" + strResult);

						runOnUiThread(new Runnable() { public void run() {
                    try{
                        JSONObject respJSON = new JSONObject(strResult);

                        String status = respJSON.get("status").toString();
                        Log.e("data", nameValuePairs.toString());
                        Log.i("result",strResult);

                        // Only status "1" counts as success: Orders is updated for this order id,
                        // result code 2 is returned to the caller and the screen closes. Any other
                        // status keeps the screen open with text and photos intact for another
                        // try.
                        if(status.equals("1")){
                            new Orders(getApplicationContext()).updateByOrderid("1","isshared",ShareOrderActivity.this.orderid);
                            Toast.makeText(getApplicationContext(), "晒单完成！", Toast.LENGTH_SHORT).show();
                            ShareOrderActivity.this.setResult(2);
                            ShareOrderActivity.this.finish();
                        }else{
                            Toast.makeText(getApplicationContext(), "晒单失败！", Toast.LENGTH_SHORT).show();
                        }
                        mProgressDialog.dismiss();
                    }catch(Exception e){
                        e.printStackTrace();
                        // A response that is not JSON or lacks "status" is reported through
                        // message 2, which shows the failure toast and dismisses the dialog.
                        mHandler.sendEmptyMessage(2);
                    }
						} }); } }).start();
                    break;
					}
                case 2:
                    Toast.makeText(getApplicationContext(), "晒单失败！", Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    break;
            }

			super.handleMessage(msg);
		}
	};

	/**
	 * Blocking GET for an upload token, so it must run off the main thread. The body is read only
	 * on HTTP 200 and its "token" field returned; if the request fails or the status is not 200,
	 * strResult stays null, the parse throws and is caught, and null is returned.
	 */
	public String getUploadToken(){
		String uriAPI = "http://share-api.example/app/Upload/get_qiniu_token";

		String strResult = null;// 服务器响应字符串，判断请求响应码200，并从中获取json数据
		HttpGet httpRequest = new HttpGet(uriAPI);

		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());// 服务器返回的JSON数据

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject object = new JSONObject(strResult);
			strResult = object.getString("token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;

	}

	/**
	 * The signature fits a layout android:onClick handler; it closes the screen with no result.
	 */
	public void closeWindow(View view) {
		this.finish();
	}

	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Expects a "selected" string shaped like a JSON array of paths. Quotes and brackets
			// are stripped and the rest is split on commas with optional spaces, so ["/a.jpg",
			// "/b.jpg"] yields /a.jpg and /b.jpg. New paths are appended to those already chosen,
			// then the strip is redrawn.
			if(intent.getExtras().containsKey("selected")){
				String[] aTmp = intent.getExtras().getString("selected").replace("\"", "").replace("[", "").replace("]", "").split(",\\s*");
				for(int i=0;i<aTmp.length;i++){
					Log.i("picfolder",aTmp[i]);
					selected.add(aTmp[i]);
				}
				showSelected(selected);
			}
		}
	};

	@Override
	protected void onPause() {
		// Page pause and resume are reported to StatService alongside the lifecycle calls.
		StatService.onPause(ShareOrderActivity.this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(ShareOrderActivity.this);
		super.onResume();
	}

}
