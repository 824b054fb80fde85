/*
 * Gives web screens a base activity that keeps one WebView per page path and shows the refresh
 * indicator while a page loads. It tears down every cached WebView when the activity is destroyed.
 * getWebView creates views lazily on first request, and onDestroy detaches the window's views
 * before destroying each cached one.
 */
package com.telroria.ttmy.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telroria.ttmy.view.MySwipeRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class WebBaseActivity extends BaseActivity {
	// web views cached by the path they were created for
	private Map<String,WebView> webViews;
	/**
	 * Hides, empties and destroys one WebView; after this the instance must not be used again.
	 */
	protected  void destroyWebView(WebView webView){
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setVisibility(View.GONE);
		webView.removeAllViews();
		webView.destroy();
	}
	protected WebView getWebView(String httpPath) {
		if(webViews==null){
			webViews = new HashMap<>();
		}
		WebView wv;
		// A path seen before returns the same instance, so every caller asking for that path
		// shares its page state and client; a null path also works as a key.
		if(webViews.containsKey(httpPath)){
			wv=webViews.get(httpPath);
		}else{
			wv=new WebView(this);
			// The client ties page loading to the refresh indicator: a page start shows it and a
			// page finish hides it.
			wv.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, final String url) {
					stopRefresh();
					super.onPageFinished(view,url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					startRefresh();
					super.onPageStarted(view, url, favicon);
				}
			});
			webViews.put(httpPath,wv);
		}
		return wv;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One red indicator colour; the layout is then cast to MySwipeRefreshLayout, so
		// refreshLayout must be of that type.
		getRefreshLayout(new int[]{Color.RED});
		((MySwipeRefreshLayout)refreshLayout).setCircleTouchable(false);
	}

	@Override
	protected void onDestroy() {
		((ViewGroup)getWindow().getDecorView()).removeAllViews();
		// The window's views were removed just above, so each WebView is already detached when
		// destroy runs.
		if(webViews!=null){
			WebView wv;
			for(Map.Entry<String,WebView> entry : webViews.entrySet()){
				wv=entry.getValue();
				destroyWebView(wv);
			}
		}
		super.onDestroy();
	}
}
