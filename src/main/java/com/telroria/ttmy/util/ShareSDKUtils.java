/*
 * Wraps one Umeng ShareAction, bound to an activity, that shares a title, text, image and link.
 * showShareDefault loads that content and opens the share board. setShare only loads the content,
 * so that shareWeiXin or sharePengYouCircle can send it straight to one platform; for that reason
 * setShare must be called first. Both paths report through umShareListener, which shows a toast
 * with the platform and whether sharing succeeded, failed or was cancelled.
 */
package com.telroria.ttmy.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareSDKUtils {
	private Activity activity;
	private ShareAction shareAction;

	private final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE};

	/**
	 * With hasDefault true the share board lists only the two platforms in displaylist; with false
	 * no display list is set at all.
	 */
	public ShareSDKUtils(Activity activity,boolean hasDefault) {
		super();
		this.activity = activity;
		if(hasDefault)
		{
			shareAction = new ShareAction(activity).setDisplayList( displaylist );
		}else
		{
			shareAction = new ShareAction(activity);
		}

	}
	/**
	 * Taps on the board go to shareBoardlistener, which only writes a debug log line.
	 */
	public void showShareDefault(String title, String content, String shareImg, String targeturl)
	{
		UMImage image = new UMImage(activity, shareImg);

		shareAction
				.withText(content)
				.withTitle(title)
				.withTargetUrl(targeturl)
				.withMedia(image)
				.setListenerList(umShareListener, umShareListener)
				.setShareboardclickCallback(shareBoardlistener)
				.open();
	}
	/**
	 * Returns this so a platform call can be chained straight after it, as in
	 * setShare(...).shareWeiXin().
	 */
	public ShareSDKUtils setShare(String title, String content, String shareImg, String targeturl)
	{
		UMImage image = new UMImage(activity, shareImg);

		shareAction
				.setCallback(umShareListener)
				.withText(content)
				.withTitle(title)
				.withTargetUrl(targeturl)
				.withMedia(image);

		return this;
	}
	public void shareWeiXin()
	{
		shareAction.setPlatform( SHARE_MEDIA.WEIXIN ).share();
	}
	public void sharePengYouCircle()
	{
		shareAction.setPlatform( SHARE_MEDIA.WEIXIN_CIRCLE ).share();
	}
	/**
	 * Returns the ShareAction, not this, so any further chained calls act on the library object
	 * rather than on this helper.
	 */
	public ShareAction addContent(String content)
	{
		return shareAction.withText(content);
	}
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();

		}
	};
	private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform arg0, SHARE_MEDIA arg1) {
			Log.d("jgm","onclick(SnsPlatform arg0, SHARE_MEDIA arg1)");
		}
	};

}
