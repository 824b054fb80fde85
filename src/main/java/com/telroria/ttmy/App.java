/*
 * Application subclass that sets up process-wide services before any screen runs and keeps shared
 * state in static fields that other classes read directly. attachBaseContext installs MultiDex
 * first. onCreate then builds the Volley queue and bitmap cache, the image loader and the screen
 * size, and initialises the messaging, push and analytics libraries. It ends by reading the build
 * channel from manifest meta-data, so the static fields hold null or defaults until onCreate has
 * finished.
 */
package com.telroria.ttmy;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.telroria.ttmy.image.PermissionUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import io.rong.imkit.RongIM;

import java.io.File;

import king.dominic.jlibrary.http.BitmapCache;
import king.dominic.jlibrary.config.Config;

public class App extends Application {
	/**
	 * channelName is only set at the end of onCreate. Before that, or when the meta-data key is
	 * absent, TextUtils.equals with null gives false.
	 */
	public static boolean isBaiduChannel(){
		return TextUtils.equals(App.channelName, "baidu");
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Done in attachBaseContext so that classes in secondary dex files can load before
		// onCreate uses them.
		MultiDex.install(this);
	}

	public static boolean categoriesLoaded = false;
	public static String channelName;
	public static String imToken;
	public static RequestQueue requestQueue;
	public static BitmapCache imageCache;
	public static Point screenSize;
	/**
	 * These directory paths are fixed when the class loads, from the external storage root at that
	 * moment.
	 */
	public static final String userDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/tiantianmeiyin/.user/";
	public static final String pictureDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator
			+ "tiantianmeiyin"
			+ File.separator
			+ ".picture"
			+ File.separator;
	public static final String fontDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/tiantianmeiyin/.font/";

	public static boolean isEnabled = true;
	public static String versionName = "";
	public static int versionCode = 0;
	public static String sessionToken = "";
	/**
	 * imageCache is assigned in onCreate, so this must not be called before that.
	 */
	public static void clearImageCache() {
		imageCache.clear();
	}	
	@Override
	public void onCreate() {
		super.onCreate();
		PlatformConfig.setWeixin("", "");
		//init volley
		requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley"), 100 * 1024 * 1024),
				new BasicNetwork(new HurlStack()));
		requestQueue.start();
		imageCache = new BitmapCache(10 * 1024 * 1024);//申请10兆内存
		//init universal-image-loader (the older screens show pictures with it)
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
				com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		//the screen size that the picture views scale to (the older screens are no BaseActivity, which also sets it)
		screenSize = new Point(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		//init king
		Config.init(this);
		versionName = PermissionUtils.getVersionName(this);
		versionCode = PermissionUtils.getVersionCode(this);
		//init rong
		RongIM.init(this);
		//init jpush
		JPushInterface.setDebugMode(true); 	// 设置开启日志
		JPushInterface.init(this);
		//umeng
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		this.readChannelName();
	}
	private void readChannelName() {
		ApplicationInfo appInfo;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			App.channelName = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
