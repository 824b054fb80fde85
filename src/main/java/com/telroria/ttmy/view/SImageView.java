/*
 * Image view that, on each new bitmap, sizes itself as a half-screen-wide tile with margins inside
 * a LinearLayout.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telroria.ttmy.App;

public class SImageView extends ImageView
{
	public SImageView(Context context)
	{
		super(context);
	}

	public SImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{

		// bili fits the bitmap to half the screen width, and w is a margin of 1/60 of it: a 1080
		// px screen and a 540x810 bitmap give bili 1, w 18, size 504x774, side margins 18 and a
		// top margin of 36.
		float bili = App.screenSize.x / (float) bm.getWidth() / 2.0f;
		int w = (int) (App.screenSize.x / 60.0f);
		int ww = (int) (App.screenSize.x / 2.0f - w - w);
		int hh = (int) (bm.getHeight() * bili - w - w);
		LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(ww, hh);
		pp.leftMargin = w;
		pp.rightMargin = w;
		pp.topMargin = w + w;
		this.setLayoutParams(pp);
		super.setImageBitmap(bm);

	}

}
