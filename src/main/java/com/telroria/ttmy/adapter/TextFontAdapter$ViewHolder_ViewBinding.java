/*
 * Binds the four views of a font row to a TextFontAdapter.ViewHolder by id, and clears them again
 * on unbind. Each lookup throws an exception if its id is missing or its view has another type;
 * the field text passed with each lookup names the field in that error.
 */
package com.telroria.ttmy.adapter;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class TextFontAdapter$ViewHolder_ViewBinding implements Unbinder {
	private TextFontAdapter.ViewHolder target;

	public TextFontAdapter$ViewHolder_ViewBinding( TextFontAdapter.ViewHolder target, View source ) {
		this.target = target;

		target.ivSelect = Utils.findRequiredViewAsType( source, R.id.iv_select, "field 'ivSelect'", ImageView.class );
		target.ivIcon = Utils.findRequiredViewAsType( source, R.id.iv_icon, "field 'ivIcon'", ImageView.class );
		target.tvFontSize = Utils.findRequiredViewAsType( source, R.id.tv_font_size, "field 'tvFontSize'", TextView.class );
		target.ivDown = Utils.findRequiredViewAsType( source, R.id.iv_down, "field 'ivDown'", ImageView.class );
	}

	@Override
	@CallSuper
	public void unbind() {
		TextFontAdapter.ViewHolder target = this.target;
		if (target == null) throw new IllegalStateException( "Bindings already cleared." );
		this.target = null;

		target.ivSelect = null;
		target.ivIcon = null;
		target.tvFontSize = null;
		target.ivDown = null;
	}
}
