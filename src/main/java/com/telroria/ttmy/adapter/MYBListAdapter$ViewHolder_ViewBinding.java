/*
 * Links a MYBListAdapter.ViewHolder to the content, day and amount text views of its row, found by
 * id and checked as TextView when the holder is constructed. unbind drops the reference to the
 * holder and nulls the three fields. Calling it twice throws, because target is already null at
 * the second call.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MYBListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MYBListAdapter.ViewHolder target;

  public MYBListAdapter$ViewHolder_ViewBinding(MYBListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvMeiyinbiListContent = Utils.findRequiredViewAsType(source, R.id.tv_meiyinbi_list_content, "field 'tvMeiyinbiListContent'", TextView.class);
    target.tvMeiyinbiListDay = Utils.findRequiredViewAsType(source, R.id.tv_meiyinbi_list_day, "field 'tvMeiyinbiListDay'", TextView.class);
    target.tvMeiyinbiListAmount = Utils.findRequiredViewAsType(source, R.id.tv_meiyinbi_list_amount, "field 'tvMeiyinbiListAmount'", TextView.class);
  }

  @Override
  public void unbind() {
    MYBListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMeiyinbiListContent = null;
    target.tvMeiyinbiListDay = null;
    target.tvMeiyinbiListAmount = null;
  }
}
