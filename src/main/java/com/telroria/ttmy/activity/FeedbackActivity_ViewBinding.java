/*
 * Wires FeedbackActivity to its layout. The required EditText goes into etFeedbackEdit, and the
 * tv_feedback_send view gets a ButterKnife debouncing listener that calls target.onClick.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class FeedbackActivity_ViewBinding implements Unbinder
{
	private FeedbackActivity target;
	private View sendView;

	public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source)
	{
		this.target = target;
		target.etFeedbackEdit = Utils.findRequiredViewAsType(source, R.id.et_feedback_edit, "field 'etFeedbackEdit'", EditText.class);
		
		sendView = Utils.findRequiredView(source, R.id.tv_feedback_send, "method 'onClick'");
		sendView.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View v)
			{
				target.onClick();
			}
		});
	}

	public void unbind()
	{
		FeedbackActivity target = this.target;
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			this.target = null;
			target.etFeedbackEdit = null;
			// The listener is removed before the view reference is dropped, so the view no longer
			// holds the anonymous listener and the activity it captured. A second unbind throws
			// because target is already null.
			sendView.setOnClickListener(null);
			sendView = null;
		}
	}
}
