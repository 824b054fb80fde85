package com.telroria.ttmy;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** The loading overlay that the older web screens lay over their page. */
public class SplashView extends FrameLayout {
	public SplashView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.WHITE);
		ProgressBar bar = new ProgressBar(activity);
		addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				android.view.Gravity.CENTER));
	}
}
