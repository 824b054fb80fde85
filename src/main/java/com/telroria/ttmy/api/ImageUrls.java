/*
 * Builds image-host URLs from a stored key: a thumbnail scaled to a given width, or a centre crop
 * of width by height.
 */
package com.telroria.ttmy.api;

public final class ImageUrls {
	
	public static String thumbnailUrl(String key, int size){
		return "http://images.example/" + key + "?imageView2/2/w/" + size;
	}
	
	public static String croppedUrl(String key, int width, int height){
		return "http://images.example/" + key + "?imageMogr2/gravity/Center/crop/" + width + "x" + height;
	}
}
