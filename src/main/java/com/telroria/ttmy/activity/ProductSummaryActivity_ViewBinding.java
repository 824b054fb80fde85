/*
 * ButterKnife binding that finds the TabLayout and ViewPager by id and assigns them to
 * ProductSummaryActivity's fields, with unbind clearing them again.
 */
package com.telroria.ttmy.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class ProductSummaryActivity_ViewBinding implements Unbinder {
  private ProductSummaryActivity target;

  public ProductSummaryActivity_ViewBinding(ProductSummaryActivity target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ProductSummaryActivity target = this.target;
    // The stored activity reference is cleared before its two view fields are nulled.
    this.target = null;

    target.tabs = null;
    target.pager = null;
  }
}
