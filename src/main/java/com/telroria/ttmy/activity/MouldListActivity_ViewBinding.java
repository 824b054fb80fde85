/*
 * Binds MouldListActivity's tab strip and view pager to their views and nulls both on unbind.
 * Unbinding twice throws IllegalStateException, because the first call clears the stored target.
 */
package com.telroria.ttmy.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MouldListActivity_ViewBinding implements Unbinder {
  private MouldListActivity target;

  public MouldListActivity_ViewBinding(MouldListActivity target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    // Copying the target into a local lets its fields be cleared after this.target is set to null.
    MouldListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabs = null;
    target.pager = null;
  }
}
