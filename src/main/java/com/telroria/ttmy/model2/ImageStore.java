package com.telroria.ttmy.model2;

import android.widget.ImageView;

public interface ImageStore {

	public void showImage(ImageView iv, String key);

	public void updateValue(String key, String value);

	public void updateValueWithTag(String key, String value, String tag);
	
	public void replaceValue(String oldKey, String newKey, String newValue);

	public void removeKey(String key);

	void putValue(String key, String value);

	void putValueWithTag(String key, String value, String tag);

}
