/*
 * Opens a web page whose address and heading come from the starting Intent, with a SplashView laid
 * over the content and an ApiForJs bridge named "api". The splash view is handed to that bridge.
 * Pause and resume are reported to StatService.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.util.ApiForJs;

/**
 * 云相册商品列表页
 * 
 */
public class CloudPhotoListActivity extends Activity {
	private WebView webView;
	private TextView tv_top_common_title;
private FrameLayout frameLayout;
private SplashView splashView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cloud_photo_list);
		frameLayout =(FrameLayout) findViewById(R.id.fl);
		splashView = new SplashView(this);
		// The splash view is added before the bridge is created, so ApiForJs receives a view that
		// is already attached.
		frameLayout.addView(splashView);
		
		webView = (WebView) findViewById(R.id.wb_common);
		webView.addJavascriptInterface(new ApiForJs(
				this, webView, this,splashView), "api");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		Intent mIntent = getIntent();
		// Precondition: the caller must supply extras "url" and "title", because getExtras()
		// returns null when the Intent has none.
		String Url = (String) mIntent.getExtras().get("url");
		String Title = (String) mIntent.getExtras().get("title");
		tv_top_common_title = (TextView) findViewById(R.id.txt_common_title);
		tv_top_common_title.setText(Title);
		// Loading comes last so the "api" object and JavaScript are already set up when the page's
		// scripts run.
		webView.loadUrl(Url);
		
	}

	public void closeWindow(View view) {
		this.finish();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);//百度统计API
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onResume(this);//百度统计API
		super.onResume();
	}
}
