/*
 * Binds a FAQAdapter.ViewHolder's question and answer text views from the row view in its
 * constructor and clears both in unbind; a second unbind throws because target is already null.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class FAQAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FAQAdapter.ViewHolder target;

  public FAQAdapter$ViewHolder_ViewBinding(FAQAdapter.ViewHolder target, View source) {
    // Each lookup requires the id to be present in the row layout with TextView type.
    this.target = target;

    target.question = Utils.findRequiredViewAsType(source, R.id.question, "field 'question'", TextView.class);
    target.answer = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answer'", TextView.class);
  }

  @Override
  public void unbind() {
    FAQAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.question = null;
    target.answer = null;
  }
}
