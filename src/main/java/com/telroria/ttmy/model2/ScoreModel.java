/*
 * Fetches the session user's score record and passes its list, together with a map of total and
 * score, to a DataCallback along with isNew and the raw text. The parsed MYBList stays in
 * scoreList.
 */
package com.telroria.ttmy.model2;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.bean.MYBList;
import com.telroria.ttmy.callback2.DataCallback;

import java.util.HashMap;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class ScoreModel {

	private final VolleyImageLoader client = new VolleyImageLoader(App.requestQueue, App.imageCache);
	private MYBList scoreList;

	public void loadScore(final DataCallback callback) {
		Map<String, String> params = new HashMap<>();
		params.put("uid", App.sessionToken);
		client.fetchJsonWithHeaders("https://www.photoprint.example/app/user/myscore/uid/", new JsonCallback() {
			@Override
			public void getJson(String json, boolean isNew) {
				// Empty or literal null text delivers null data and null totals along with the raw
				// text.
				if (json == null || json.equals("") || json.equals("null")) {
					callback.onResult(null, null, isNew, json);
					return;
				}
				Gson gson = new Gson();
				scoreList = gson.fromJson(json, MYBList.class);
				// A raw map keyed by total and score, passed as the callback's second argument.
				Map totals = new HashMap<>();
				totals.put("total", scoreList.getTotal());
				totals.put("score", scoreList.getScore());
				callback.onResult(scoreList.getList(), totals, isNew, json);
			}
		}, params);
	}
	
}
