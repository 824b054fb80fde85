/*
 * Shows a fixed product-detail screen. Two views lead back to MainActivity, a comment list is
 * built from three parallel arrays, and a grid is filled by ImageAdapter. All list data is
 * hard-coded in the fields, and nothing is loaded or saved.
 */
package com.telroria.ttmy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mobstat.StatService;
import com.telroria.ttmy.adapter.ImageAdapter;
import com.telroria.ttmy.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TowProductionDetailsActvity extends Activity {
	private Button button;
	private ImageView imageView;
	/**
	 * imageview, evaluate and time are parallel arrays read with the same index; the loop runs to
	 * imageview.length, so the other two need at least that many entries.
	 */
	private int imageview[] = {R.drawable.tzpxq_1,R.drawable.tzpxq_2};
	private String[] evaluate = {"好!! 致我们逝去的青春","这个模板不错,我也要做这个台历"};
	private String[] time = {"2015-4-8 13:14","2016-4-8 13:14"};
	
	private GridView gallery;
	
	private ListView listView;
	
	private ArrayList<View> pageview;
	private ViewPager viewPager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tow_production_details);
		
		button=(Button) findViewById(R.id.zpxqButton_1);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TowProductionDetailsActvity.this, MainActivity.class);
				// CLEAR_TOP reuses a MainActivity already in the task and closes the activities
				// above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
        imageView=(ImageView) findViewById(R.id.zpxqimageView_1);
        imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(TowProductionDetailsActvity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		//评论晒图
		listView = (ListView) findViewById(R.id.listView1);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	    // Builds one map per row. For example, row 0 holds drawable tzpxq_1, the first comment and
	    // the first time string.
	    for (int i = 0; i < imageview.length; i++)
	    {
		   Map<String, Object> listItem = new HashMap<String, Object>();
		   listItem.put("imageview", imageview[i]);
		   listItem.put("evaluate", evaluate[i]);
		   listItem.put("time", time[i]);
		   listItems.add(listItem);
	    }
	     //创建一个simpleAdapter适配器
	     SimpleAdapter simpleAdapter = new SimpleAdapter(getApplicationContext(),
	    		 listItems,
			         R.layout.listview_item,
			         new String[]{"imageview", "evaluate","time"},
			         new int[] {R.id.btn_ok, R.id.tv_mobile_txt,R.id.textView2});
	     //绑定适配器
	     listView.setAdapter(simpleAdapter);
	     
	     
	 	ImageAdapter adapter = new ImageAdapter(getApplicationContext());
		gallery = (GridView)findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		// Fixes the grid at 11 columns, whatever the screen width.
		gallery.setNumColumns(11);
		
	

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			System.exit(0);}return true;
	}
	
	
	@Override
	protected void onPause() 
	{

	StatService.onPause(this);
	super.onPause();
	}


	@Override
	protected void onResume() 
	{

		StatService.onResume(this);
	super.onResume();
	}
	
}
