/*
 * Receives a response body; isNew is false when it comes from a stored copy.
 */
package king.dominic.jlibrary.http;

public interface JsonCallback {
	void getJson(String json, boolean isNew);
}
