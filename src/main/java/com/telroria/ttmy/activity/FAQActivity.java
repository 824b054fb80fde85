/*
 * Fetches the list of common questions as JSON, turns each array element into an FAQBean with
 * Gson, and shows the results in the bound ListView. onCreate binds the views and sets the title
 * bar before it calls loadFaqs. The fetch callback fills faqList and then calls showFaqs, which
 * attaches a new adapter.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.adapter.FAQAdapter;
import com.telroria.ttmy.bean.FAQBean;
import com.telroria.ttmy.image.PermissionUtils;

import java.util.ArrayList;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class FAQActivity extends BaseActivity
{
	@BindView(R.id.list)
	ListView list;
	
	/**
	 * Only the fetch callback fills this list. loadFaqs runs once, from onCreate, so entries are
	 * appended to an empty list.
	 */
	ArrayList<FAQBean> faqList = new ArrayList<FAQBean>();
	
	private void loadFaqs()
	{
		VolleyImageLoader req = new VolleyImageLoader(App.requestQueue);
		String url = "http://www.photoprint.example/app/appapi/get_commonquestion/";
		
		req.fetchJson(url, new JsonCallback()
		{
			public void getJson(String response, boolean succeed)
			{
				// If isValidText rejects the response, nothing is parsed and the list never gets
				// an adapter. The succeed flag is not checked on this path.
				if(PermissionUtils.isValidText(response))
				{
					JsonArray arr = new JsonParser().parse(response).getAsJsonArray();
					Gson gson = new Gson();
					
					for(JsonElement j : arr)
					{
						FAQBean f = gson.fromJson(j, FAQBean.class);
						faqList.add(f);
					}
					
					showFaqs();
				}
			}
		});
	}
	
	private void showFaqs()
	{
		FAQAdapter adapter = new FAQAdapter(this, faqList);
		list.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_list);
		ButterKnife.bind(this);
		
		topMenu.setCenterIcon("常见问题");
		topMenu.setRightIconVisibility(4);
		
		loadFaqs();
	}
}
