/*
 * ButterKnife binding that finds the banner loop view and product list by id and assigns them to
 * ProductListActivity's fields; unbind clears them.
 */
package com.telroria.ttmy.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MyListView;

import king.dominic.jlibrary.View.LoopView;

public class ProductListActivity_ViewBinding implements Unbinder {
  private ProductListActivity target;

  public ProductListActivity_ViewBinding(ProductListActivity target, View source) {
    this.target = target;

    target.loopViewProductList = Utils.findRequiredViewAsType(source, R.id.loop_view_product_list, "field 'loopViewProductList'", LoopView.class);
    target.lvProductList = Utils.findRequiredViewAsType(source, R.id.lv_product_list, "field 'lvProductList'", MyListView.class);
  }

  @Override
  public void unbind() {
    ProductListActivity target = this.target;
    // The activity reference is dropped before its fields are nulled.
    this.target = null;

    target.loopViewProductList = null;
    target.lvProductList = null;
  }
}
