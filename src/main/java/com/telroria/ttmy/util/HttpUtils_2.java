package com.telroria.ttmy.util;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Form post (UTF-8, through C.post): the body the server answers, or null when the request fails. */
public class HttpUtils_2 {
	public static String submitPostData(String strUrl, Map<String, String> params, String encode) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet())
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		String body = C.post(strUrl, pairs);
		return body.isEmpty() ? null : body;
	}
}
