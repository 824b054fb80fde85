/*
 * Shows a web page from the Intent's "url" extra, with the "title" extra as the heading, a
 * SplashView overlay and an ApiForJs bridge named "api". Because finish is overridden, every path
 * that closes through finish reports RESULT_OK to the caller.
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

import com.telroria.ttmy.util.ApiForJs;

public class CommentActivity extends Activity {

	private WebView webView;
	private TextView tv_top_common_title;
	private FrameLayout frameLayout;
	private SplashView splashView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		frameLayout =(FrameLayout) findViewById(R.id.fl);
		splashView = new SplashView(this);
		frameLayout.addView(splashView);
		webView = (WebView) findViewById(R.id.wb_common);
		webView.addJavascriptInterface(new ApiForJs(this,webView,this,splashView), "api");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		Intent mIntent = getIntent();
		// Like the cloud photo list screen, this requires the Intent to carry extras; without them
		// getExtras() is null.
		String Url = (String) mIntent.getExtras().get("url");
		String Title = (String) mIntent.getExtras().get("title");
		tv_top_common_title = (TextView) findViewById(R.id.txt_common_title);
		tv_top_common_title.setText(Title);
		webView.loadUrl(Url);
		
	}

	public void closeWindow(View view) {
		setResult(RESULT_OK);
		this.finish();
	}
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
	}
}
