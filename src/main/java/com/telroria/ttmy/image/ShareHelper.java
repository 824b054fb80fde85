/*
 * Builds one ShareAction carrying a title, text, target URL and optional image, then shares that
 * same content to WeChat chat or WeChat Moments.
 */
package com.telroria.ttmy.image;

import android.app.Activity;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareHelper {

	private final Activity activity;
	private final ShareAction sa;

	final SHARE_MEDIA[] platforms = new SHARE_MEDIA[]
			{ SHARE_MEDIA.WEIXIN, // 微信
					SHARE_MEDIA.WEIXIN_CIRCLE, // 微信朋友圈
					SHARE_MEDIA.SINA, // 新浪微博
					SHARE_MEDIA.QQ, // QQ好友
					SHARE_MEDIA.QZONE // QQ空间
			};

	public ShareHelper(Activity context, String title, String content, String iconUrl, String targetUrl) {
		this.activity = context;
		sa = new ShareAction(context);
		sa.withTitle(title).withText(content).withTargetUrl(targetUrl);
		// With a null iconUrl, the share carries no image.
		if (iconUrl != null) {
			UMImage image = new UMImage(context, iconUrl);
			sa.withMedia(image);
		}

	}

	/**
	 * Each call reuses the one configured action and changes only its platform before sharing.
	 */
	public void shareToWeixin() {
		sa.setPlatform(SHARE_MEDIA.WEIXIN).share();
	}

	public void shareToWeixinCircle() {
		sa.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
	}

}
