/*
 * Binds the required ListView lv_message into MessageActivity.lvMessage, which setupList later
 * gives its adapter. unbind clears it and target, so a second unbind throws IllegalStateException.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MessageActivity_ViewBinding implements Unbinder
{
	private MessageActivity target;

	public MessageActivity_ViewBinding(MessageActivity target, View source)
	{
		this.target = target;
		target.lvMessage = Utils.findRequiredViewAsType(source, R.id.lv_message, "field 'lvMessage'", ListView.class);
	}

	public void unbind()
	{
		MessageActivity target = this.target;
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			this.target = null;
			target.lvMessage = null;
		}
	}
}
