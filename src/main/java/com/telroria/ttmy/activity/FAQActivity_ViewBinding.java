/*
 * Binds the required ListView with id list into FAQActivity.list, and unbind sets it to null.
 * Because unbind also clears target, calling it a second time throws IllegalStateException.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class FAQActivity_ViewBinding implements Unbinder
{
	private FAQActivity target;

	public FAQActivity_ViewBinding(FAQActivity target, View source)
	{
		this.target = target;
		target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
	}

	public void unbind()
	{
		FAQActivity target = this.target;
		if(target == null)
		{
			throw new IllegalStateException("Bindings already cleared.");
		}
		else
		{
			this.target = null;
			target.list = null;
		}
	}
}
