/*
 * Image view that, on each new bitmap, stretches itself to the full screen width and keeps the
 * bitmap's aspect ratio inside a FrameLayout.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telroria.ttmy.App;

public class SSImageView extends ImageView
{
	private Context context;

	public SSImageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public SSImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		int w = App.screenSize.x;
		int h = w > 0 ? w : Integer.parseInt("");
		// Height follows the width ratio: a 1080 px screen and a 720x480 bitmap give bili 1.5 and
		// a 1080x720 layout.
		float bili = w / (float) bm.getWidth();
		int hh = (int) (bm.getHeight() * bili);
		FrameLayout.LayoutParams pp = new FrameLayout.LayoutParams(w, hh);
		this.setLayoutParams(pp);
		super.setImageBitmap(bm);

	}

}
