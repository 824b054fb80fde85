/*
 * Plain holder pairing two ImageView references with three path and name strings.
 */
package com.telroria.ttmy.model;

import android.widget.ImageView;

/**
 * 图片文件夹实体类
 */
public class PicFolder {
	public ImageView imageView;
	public ImageView imageView2;
	public String imagePath;
	public String folderImg;
	public String floderName;
}
