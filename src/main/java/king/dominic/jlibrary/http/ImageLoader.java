package king.dominic.jlibrary.http;

import android.widget.ImageView;

import java.util.Map;

/**
 * Loads images into views and fetches JSON strings, delivering results asynchronously.
 */
public interface ImageLoader {
	/** display image,if it is from network then it is cached automatically
	 * */
	void display(String url,ImageView imageView,DisplayOptions options);
	void fetchJson(String url,JsonCallback callback);
	void fetchJsonWithHeaders(String url, JsonCallback callback, Map<String,String> params);
	void fetchJsonWithParams(String url, JsonCallback callback, Map<String,String> params, Map<String,String> headers);
}
