/*
 * Chained option holder whose package-private fields VolleyImageLoader reads directly. A width or
 * height of 0 means no size was given, and an emptyRes or errorRes of 0 means no placeholder
 * image.
 */
package king.dominic.jlibrary.http;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class DisplayOptions {
	int width = 0;
	int height = 0;
	
	@SuppressWarnings("unused")
	boolean fade = true;
	
	int emptyRes;
	int errorRes;
	
	/**
	 * The default transformer hands the bitmap back unchanged.
	 */
	BitmapProcessor transformer = new BitmapProcessor() {
		
		@Override
		public Bitmap process(Bitmap bitmap, ImageView view) {
			return bitmap;
		}
	};
	
	public DisplayOptions setTransformer(BitmapProcessor transformer) {
		this.transformer = transformer;
		return this;
	}
	
	public DisplayOptions setWidth(int width) {
		this.width = width;
		return this;
	}
	
	public DisplayOptions setHeight(int height) {
		this.height = height;
		return this;
	}
	
	public DisplayOptions setErrorRes(int errorRes) {
		this.errorRes = errorRes;
		return this;
	}
	
	public DisplayOptions setEmptyRes(int emptyRes) {
		this.emptyRes = emptyRes;
		return this;
	}
}
