package com.telroria.ttmy.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Plain holder for one image being uploaded; it has no logic of its own.
 */
public class ImageBean {
	public String tag;// 上传图片唯一tag标记
	public String config;// 压缩图片配置
	public String imageurl;// 本地图片地址
	public String pagelocalpath;// 选中页本地保存地址
	public String pageid;// 选中页ID
	public String qiniuKey;// 七牛key上传成功后返回
	public int position;// 位置
	public ImageView imageView;// 本地ImageView

	public Bitmap bitmap;
}
