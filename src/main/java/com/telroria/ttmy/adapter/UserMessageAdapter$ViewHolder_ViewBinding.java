/*
 * Binds a message row's time and detail text views to a UserMessageAdapter.ViewHolder, and throws
 * an exception if either id is missing or its view has another type; unbind clears both fields.
 */
package com.telroria.ttmy.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class UserMessageAdapter$ViewHolder_ViewBinding implements Unbinder {
	private UserMessageAdapter.ViewHolder target;

	public UserMessageAdapter$ViewHolder_ViewBinding( UserMessageAdapter.ViewHolder target, View source ) {
		this.target = target;

		target.tvTime = Utils.findRequiredViewAsType( source, R.id.tv_time, "field 'tvTime'", TextView.class );
		target.tvDetail = Utils.findRequiredViewAsType( source, R.id.tv_detail, "field 'tvDetail'", TextView.class );
	}

	@Override
	@CallSuper
	public void unbind() {
		UserMessageAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;

		target.tvTime = null;
		target.tvDetail = null;
	}
}
