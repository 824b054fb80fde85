/*
 * Shows the bundled page goodCamera.html in a WebView and exposes an ApiForJs object to its
 * scripts as "api", passing null where the other screens pass a splash view; closeWindow simply
 * finishes the screen.
 */
package com.telroria.ttmy;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.telroria.ttmy.util.ApiForJs;

public class CloudPhotoFolderActivity extends TelroriaBaseActivity{
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shoot_friend_meet);
		webView = (WebView) findViewById(R.id.wb_sheyouhui);
		webView.addJavascriptInterface(new ApiForJs(this,webView,this,null), "api");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/goodCamera.html");
	}
	public void closeWindow(View view){
		this.finish();
	}
}
