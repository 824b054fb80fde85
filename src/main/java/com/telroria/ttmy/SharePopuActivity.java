/*
 * Shows a bottom share panel that grows open, offers two share targets, and shrinks away before
 * the activity finishes. Title, content, image and link come from the launching intent and are
 * handed unchanged to ShareSDKUtils. On the first window focus the panel animates open after 100
 * ms, and the buttons are wired only once that animation ends. isOpened limits the opening to one
 * run, and isFinish blocks further clicks and back presses once closing starts.
 */
package com.telroria.ttmy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telroria.ttmy.activity.BaseActivity;
import com.telroria.ttmy.util.ShareSDKUtils;
import com.umeng.socialize.utils.Log;

public class SharePopuActivity  extends BaseActivity{

	private ImageView wechat;
	private ImageView pengyouquan;
	private  TextView cancal;

	private Intent intent;
	private String title ;
	private String content ;
	private String shareImg;
	private String targeturl;
	private FrameLayout share_popu;/**弹出框layout*/
	private RelativeLayout share_popu_fly;
	private Point outSize;
	/**
	 * Set when closing starts; clicks, back and focus changes check it, so the close runs only
	 * once and the panel never reopens.
	 */
	private boolean isFinish = false;
	private boolean isOpened = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_popu);
		findViewById();

		intent = getIntent();
		title = intent.getStringExtra("title");/**分享的标题*/
		content = intent.getStringExtra("content");/**分享的内容*/
		shareImg = intent.getStringExtra("shareImg");
		targeturl =  intent.getStringExtra("targeturl");/**跳转的链接*/
		outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
	}

	private void findViewById() {
		share_popu = (FrameLayout)findViewById(R.id.share_popu);
		share_popu_fly = (RelativeLayout)findViewById(R.id.share_popu_fly);
		wechat = (ImageView)findViewById(R.id.wechat);
		pengyouquan = (ImageView)findViewById(R.id.pengyouquan);
		cancal = (TextView)findViewById(R.id.cancal);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Listeners are attached only in onAnimationEnd, so taps during the opening animation do
		// nothing.
		if(hasFocus && !isOpened && !isFinish){
			isOpened = true;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					objectAnimator(0.0f, 1.0f,new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							View.OnClickListener lis = new MyOnClickListener();
							cancal.setOnClickListener(lis);
							wechat.setOnClickListener(lis);
							pengyouquan.setOnClickListener(lis);
						}
					});
				}
			}, 100);
		}
	}

	/***
	 * 属性动画 Api 11 以上*/
	private void objectAnimator(float from,float to,Animator.AnimatorListener listener){
		// The update listener sets the panel height to 40% of the screen height times the animated
		// value, e.g. a 1920-pixel-high screen at value 0.5 gives 1920*0.4*0.5 = 384 pixels; 0 to
		// 1 opens and 1 to 0 closes, over 300 ms.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(share_popu_fly, "", from,to)
				.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)(outSize.y*0.4*value));
				share_popu_fly.setLayoutParams(param);
				share_popu.invalidate();
			}
		});
		animator.addListener(listener);
		animator.start();
	}
	private void closeActivity(){
		isFinish = true;
		// finish runs only after the shrink animation ends, so the panel is fully collapsed before
		// the activity goes.
		objectAnimator(1.0f, 0.0f,new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("jgm", "event>>>"+event.getAction());
		// Back never reaches super.onKeyDown: the first press starts the animated close, and later
		// presses during the close do nothing more.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!isFinish){
				closeActivity();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 分享按钮的点击事件*/
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Any tapped control, cancel included, closes the panel, and the two share buttons
			// start their share first; once closing has begun, taps do nothing.
			if(!isFinish){
				switch (v.getId()) {
				case R.id.wechat:
					
					new ShareSDKUtils(SharePopuActivity.this, false)
					.setShare(title, content, shareImg, targeturl)
					.shareWeiXin();/**分享到微信朋友*/
					break;
				case R.id.pengyouquan:

					new ShareSDKUtils(SharePopuActivity.this, false)
					.setShare(title, content, shareImg, targeturl)
					.sharePengYouCircle();/**分享到微信朋友圈*/
					break;
				default:
					break;
				}
				closeActivity();
			}
		
		}
	}
}
