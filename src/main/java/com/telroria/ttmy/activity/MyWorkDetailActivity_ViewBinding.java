/*
 * Binds MyWorkDetailActivity's gallery view and page-index label to their views, and on unbind
 * nulls both so the activity stops holding them. A second unbind call throws
 * IllegalStateException, because the first one clears the stored target.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.GalleryView;

public class MyWorkDetailActivity_ViewBinding implements Unbinder {
  private MyWorkDetailActivity target;

  public MyWorkDetailActivity_ViewBinding(MyWorkDetailActivity target, View source) {
    this.target = target;

    target.gvMyWork = Utils.findRequiredViewAsType(source, R.id.gv_my_work, "field 'gvMyWork'", GalleryView.class);
    target.tvMyWorkIndex = Utils.findRequiredViewAsType(source, R.id.tv_my_work_index, "field 'tvMyWorkIndex'", TextView.class);
  }

  @Override
  public void unbind() {
    MyWorkDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvMyWork = null;
    target.tvMyWorkIndex = null;
  }
}
