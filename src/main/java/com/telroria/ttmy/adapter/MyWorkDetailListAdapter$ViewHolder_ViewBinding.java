/*
 * Binds the two image views of a MyWorkDetailListAdapter row holder by looking up each id in the
 * inflated row, failing if a view is absent or is not an ImageView.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MyWorkDetailListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyWorkDetailListAdapter.ViewHolder holder;

  public MyWorkDetailListAdapter$ViewHolder_ViewBinding(MyWorkDetailListAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivLift = Utils.findRequiredViewAsType(source, R.id.iv_lift, "field 'ivLift'", ImageView.class);
    holder.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Only the holder reference is dropped; the holder's view fields stay set.
    this.holder = null;
  }
}
