package com.telroria.ttmy.bean;

import com.telroria.ttmy.api.ImageUrls;

/**
 * A photo to lay into a mould: one from the phone's media store (path = local file) or one from the
 * cloud disk (path = its 300 px thumbnail URL, key = its key on the image server).
 */
public class MediaPhoto {
	private String path;
	private long size;
	private int height;
	private int width;
	private double latitude;
	private double longitude;
	private long taken;
	private String key;

	public MediaPhoto(String path, long size, int height, int width,
			double latitude, double longitude, long taken) {
		this.path = path;
		this.size = size;
		this.height = height;
		this.width = width;
		this.latitude = latitude;
		this.longitude = longitude;
		this.taken = taken;
	}

	public MediaPhoto(String path, int width, int height, String key) {
		this(path, 0, height, width, 0, 0, 0);
		this.key = key;
	}

	public static MediaPhoto create(CloudImage image) {
		return new MediaPhoto(ImageUrls.thumbnailUrl(image.getImg_key(), 300),
				parse(image.getWidth()), parse(image.getHeight()), image.getImg_key());
	}

	private static int parse(String number) {
		try {
			return (int) Float.parseFloat(number);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getKey() {
		return key;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public long getTaken() {
		return taken;
	}

	@Override
	public String toString() {
		return "MediaPhoto{path=" + path + ", key=" + key + ", " + width + "x" + height + "}";
	}
}
