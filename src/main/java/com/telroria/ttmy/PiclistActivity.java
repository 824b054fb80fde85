/*
 * Hosts the picture list page from the app's assets in a WebView, with JavaScript on and an
 * ApiForJs bridge exposed as "api". Before loading the page it stores the "folder" extra through a
 * second ApiForJs instance. When a child activity returns RESULT_OK, it calls the page's
 * showSelected2 function. finish is overridden, so every exit reports RESULT_OK to the caller.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.util.ApiForJs;

@SuppressLint("ShowToast")
public class PiclistActivity extends Activity {


	private WebView webView;
	private FrameLayout frameLayout;
	private SplashView splashView;

	@SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_piclist);
		
		// A SplashView is added on top of the frame and handed to the bridge.
		frameLayout = (FrameLayout) findViewById(R.id.fl);        
        splashView = new SplashView(this);
        frameLayout.addView(splashView);
        
		webView = (WebView) findViewById(R.id.wb_piclist);
		
		// The page reaches this bridge as window.api. It needs the splash view, unlike the helper
		// instance below.
		webView.addJavascriptInterface(new ApiForJs(this, webView, this,splashView), "api");
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		String folder  = (String)this.getIntent().getExtras().get("folder");
		// This instance has no splash view and is used only to write the "folder" config. The
		// write happens before loadUrl starts loading the page.
		ApiForJs api = new ApiForJs(this, webView, this,null);
		api.setConfig("folder", folder);
		webView.loadUrl("file:///android_asset/piclist.html");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.piclist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	public void setSelected() {
		Toast.makeText(this, "dd", Toast.LENGTH_LONG).show();
	}
	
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
	public void closePic(View view) {
		this.finish();
	}
	
	
	/**
	* Refreshes the selection in the page after a child activity returns.
	*/
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Runs the page's showSelected2 function in the already loaded page, without reloading
			// it.
			webView.loadUrl("javascript:showSelected2();");
			break;
		default:
			// Any other result code only shows a long toast.
			Toast.makeText(this, "有返回2", Toast.LENGTH_LONG).show();
			break;
		}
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
}
