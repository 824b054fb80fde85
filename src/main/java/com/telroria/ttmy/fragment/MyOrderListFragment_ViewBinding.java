/*
 * Finds the required order list view in the inflated layout and assigns it to the fragment. unbind
 * releases the fragment and clears that field.
 */
package com.telroria.ttmy.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MyListView;

public class MyOrderListFragment_ViewBinding implements Unbinder {
  private MyOrderListFragment target;

  public MyOrderListFragment_ViewBinding(MyOrderListFragment target, View source) {
    this.target = target;

    target.lvMyOrderList = Utils.findRequiredViewAsType(source, R.id.lv_my_order_list, "field 'lvMyOrderList'", MyListView.class);
  }

  @Override
  public void unbind() {
    MyOrderListFragment target = this.target;
    this.target = null;

    target.lvMyOrderList = null;
  }
}
