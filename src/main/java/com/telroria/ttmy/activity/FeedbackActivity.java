/*
 * Sends the text typed in the feedback field to the server and reports the outcome. A click on the
 * bound send view runs onClick, which checks the length, posts uid and content, and ignores
 * further taps until the callback returns. On an exact success reply, a dialog opens that closes
 * the activity when dismissed.
 */
package com.telroria.ttmy.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;

import java.util.HashMap;
import java.util.Map;

import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class FeedbackActivity extends BaseActivity
{
	@BindView(R.id.et_feedback_edit)
	EditText etFeedbackEdit;
	private VolleyImageLoader requester;

	@OnClick
	public void onClick()
	{
		if(sending)
		{
			// Length is counted after trimming, so "hello world" (11 characters) is refused and
			// "hello world!" (12) passes. The untrimmed text is what gets sent.
			if(etFeedbackEdit.getText().toString().trim().length() < 12)
			{
				showToast(getString(R.string.feedback_commit_min_length_12));
				return;
			}
			
			Map<String, String> params = new HashMap<>();
			params.put("uid", App.sessionToken);
			params.put("content", etFeedbackEdit.getText().toString());
			
			// Cleared before the request, so taps during the round trip fail the check above. The
			// callback sets it back first, whatever the outcome.
			sending = false;
			
			requester.fetchJsonWithHeaders("http://www.photoprint.example/app/appapi/message",
					new JsonCallback()
					{
						public void getJson(String response, boolean succeed)
						{
							sending = true;
							
							if(succeed)
							{
								// Success needs the body to equal {"status":1} character for
								// character. Any other body, even one with extra spaces, shows the
								// send-failure toast.
								if(response.equals("{\"status\":1}"))
								{
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
											FeedbackActivity.this.finish();
										}
									};
									
									showDialog(R.string.feedback_commit_success, R.string.i_know, listener);
								}
								else
								{
									showToast(getString(R.string.send_fail));
								}
							}
							else
							{
								showToast(getString(R.string.no_internet));
							}
						}
					}, params);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ButterKnife.bind(this);
		
		topMenu.setLeftIcon(R.mipmap.back);
		topMenu.setCenterIcon(getResources().getString(R.string.feedback));
		topMenu.setRightIconVisibility(4);
		topMenu.setOnLeftButtonListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				FeedbackActivity.this.finish();
			}
		});
		
		requester = new VolleyImageLoader(App.requestQueue);
	}
	
	/**
	 * True while no feedback request is in flight.
	 */
	private boolean sending = true;
}
