/*
 * Connects WorkListActivity's layout to its fields and its onClick handler. The constructor looks
 * up the required list, edit and submit-order views, stores them in the activity, and wires all
 * three click targets to target.onClick through debouncing listeners. unbind drops the target,
 * clears those fields, and removes each listener.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MyListView;

public class WorkListActivity_ViewBinding implements Unbinder {
  private WorkListActivity target;

  /**
   * Kept so that unbind can detach the listener; the share view has no activity field of its own.
   */
  private View editView;

  private View submitOrderView;

  private View shareView;

  public WorkListActivity_ViewBinding(final WorkListActivity target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", MyListView.class);
    // Any required view missing from source throws, and the quoted description names the field or
    // method in the error.
    view = Utils.findRequiredView(source, R.id.ll_edit, "field 'llEdit' and method 'onClick'");
    target.llEdit = Utils.castView(view, R.id.ll_edit, "field 'llEdit'", LinearLayout.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
   });
    view = Utils.findRequiredView(source, R.id.ll_submit_order, "field 'llSubmitOrder' and method 'onClick'");
    target.llSubmitOrder = Utils.castView(view, R.id.ll_submit_order, "field 'llSubmitOrder'", LinearLayout.class);
    submitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
   });
    view = Utils.findRequiredView(source, R.id.ll_share, "method 'onClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
   });
  }

  @Override
  public void unbind() {
    WorkListActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.llEdit = null;
    target.llSubmitOrder = null;

    editView.setOnClickListener(null);
    editView = null;
    submitOrderView.setOnClickListener(null);
    submitOrderView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
