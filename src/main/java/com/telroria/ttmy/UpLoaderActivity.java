/*
 * Shows an image supplied by the caller by decoding the "bitmap" byte-array extra and setting the
 * result as the uploader layout's background.
 */
package com.telroria.ttmy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UpLoaderActivity extends AnimationBaseActivity{
	private LinearLayout uploader;
	private TextView info;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploader);
		
		uploader=(LinearLayout)findViewById(R.id.uploader);
		info=(TextView)findViewById(R.id.tv_info);
        Intent intent=getIntent();
        // The caller must supply encoded image bytes; the whole array is decoded, starting at
        // offset 0.
        byte[] data=intent.getByteArrayExtra("bitmap");
        //显示到布局中
        uploader.setBackground(new BitmapDrawable(getResources(),BitmapFactory.decodeByteArray(data, 0, data.length)));
	}
}
