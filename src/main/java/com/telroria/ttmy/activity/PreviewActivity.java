/*
 * Shows the cached page images of a work in a vertical list, with a banner about pages lacking
 * photos and photos of too low resolution. onCreate binds views and reads mould_name from Config,
 * then readIntentExtras passes the extras to showPhotoInfo and previewImage. previewImage collects
 * PageCache files whose names contain "page_", sorts them by the number after the last underscore
 * and gives them to PreviewAdapter. The edit and save buttons either report back to the caller or
 * go on to SaveWorkActivity, depending on the "activity" extra. onDestroy clears App.imageCache.
 */
package com.telroria.ttmy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.PreviewAdapter;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PageCache;
import king.dominic.jlibrary.config.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PreviewActivity extends BaseActivity {
	@BindView(R.id.top) LinearLayout top;
	@BindView(R.id.tv_info) TextView tvInfo;
	@BindView(R.id.rv_preview) RecyclerView rvPreview;

	private int activityType;
	private String mouldName;

	/**
	 * Returns without setting an adapter when the cache is empty or holds no page files, leaving
	 * the list blank.
	 */
	private void previewImage(String workId, float ratio) {	//预览图片
		File[] cacheFiles = PageCache.listCacheFiles();
		if (cacheFiles == null || cacheFiles.length == 0) {
			return;
		}
		ArrayList<String> imageList = new ArrayList<>();
		for (File cacheFile : cacheFiles) {	//遍历分页缓存图片并添加到imageList中
			if (cacheFile.getName().contains("page_")) {
				imageList.add("file://" + cacheFile.getAbsolutePath());
			}
		}
		if (imageList.isEmpty()) {
			return;
		}
		// Numeric order, so page_10 follows page_2; a name not ending in digits after its last
		// underscore makes parseInt throw.
		Collections.sort(imageList, pageComparator);//对分页缓存图片按照页码排序
		Logger.debug("updatePhoto", "updatePhoto: " + imageList);

		LinearLayoutManager rvManager = new LinearLayoutManager(PreviewActivity
				.this,  LinearLayoutManager.VERTICAL, false);	//list竖直滑动布局
		PreviewAdapter rvAdapter = new PreviewAdapter(PreviewActivity.this, imageList, ratio, mouldName);	//适配采用本地包装类PreviewAdapter,并设置适配参数

		rvPreview.setLayoutManager(rvManager);	//RecyclerView设置rv布局管理器
		rvPreview.setAdapter(rvAdapter);	//RecyclerView设置rv适配器
	}

	private void showPhotoInfo(ArrayList<Integer> noPhotoPage, int pixelLessCount) {	//显示缺照片页码信息
		// The banner shows only when some page lacks a photo or some photo is low-resolution;
		// otherwise the whole top bar is hidden.
		if ((noPhotoPage != null && !noPhotoPage.isEmpty()) || pixelLessCount != 0) {
			StringBuilder message = new StringBuilder();
			if (noPhotoPage != null && !noPhotoPage.isEmpty()) {
				message.append("");
				for (int page : noPhotoPage) {	//遍历缺照片页码
					// Page indexes are shown 1-based, so index 0 appears as 1.
					message.append(page + 1).append("");
				}
				message.deleteCharAt(message.length() - 1);	//清除末尾多余的字符
				message.append("页照片没有上传");

				if (pixelLessCount > 0) {
					message.append("");
				}
			}

			if (pixelLessCount > 0) {	//分辨率不足的照片数
				message.append(pixelLessCount).append("张照片分辨率不足");
			}

			tvInfo.setText(message.toString());	//提示在tvInfo上以TextView显示出来
		} else {	//不缺照片将顶层隐藏
			top.setVisibility(View.GONE);
		}
	}

	Comparator<String> pageComparator = new Comparator<String>() {
		@Override
		public int compare(String s1, String s2) {
			return comparePages(s1, s2);
		}

		private int comparePages(String s1, String s2) {	//实现按照图片页码排序的自定义排序比较
			// Negative, zero or positive by page number, as Comparator requires.
			return pageIndexOf(s1) - pageIndexOf(s2);
		}
	};

	private int pageIndexOf(String path) {	//取出路径末尾"_"之后的页码
		path = path.substring(path.lastIndexOf("_")+1, path.length());
		return Integer.parseInt(path);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {	//预览活动的创建
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);	//设置加载对应布局
		ButterKnife.bind(this);

		initTitleBar();	//初始化标题栏
		mouldName = Config.getInstance().getValue("mould_name");
		readIntentExtras();	//读取intent
	}

	private void initTitleBar(){		//初始化标题栏
		topMenu.setCenterIcon("");	//标题栏中间的图标文字
		topMenu.setRightIconVisibility(View.INVISIBLE);	//标题栏右边的图标隐藏
	}

	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		// Selects the buttons' behaviour: 1 reports back to the edit screen, 0 goes on to saving.
		activityType = extras.getInt("activity");
		ArrayList<Integer> noPhotoPage = extras.getIntegerArrayList("NoPhotoPage");
		int pixelLessCount = extras.getInt("PixelLessCount");
		String workId = extras.getString("workId");
		float ratio = extras.getFloat("");

		showPhotoInfo(noPhotoPage, pixelLessCount);
		previewImage(workId, ratio);		//预览图片
	}

	private void backToEdit() {
		// Only type 1 sets result code 100 for the caller; every type then closes this screen.
		switch (activityType) {
			case 1:
				setResult(100);
				break;
		}
		finish();
	}

	private void goToSave() {	//转到保存活动
		// Only type 0 opens SaveWorkActivity, passing this intent and all its extras along; every
		// type then closes this screen.
		switch (activityType) {
			case 0:
				Intent intent = getIntent();
				intent.setClass(this, SaveWorkActivity.class);
				startActivity(intent);
				break;
		}
		finish();
	}

	@OnClick
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_edit_button:
				backToEdit();
				break;
			case R.id.ll_save_button:
				goToSave();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared image cache filled while the pages were on screen.
		App.imageCache.clear();
	}
}
