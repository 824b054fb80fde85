/*
 * Connects a MyOrderListAdapter.ViewHolder to its order row: the constructor looks up the order
 * image and seven text views by id, each required to exist with the stated type. unbind releases
 * the holder and nulls all eight fields. ButterKnife.bind in the holder constructor is the path
 * that reaches this class, so a field added to the holder needs a matching lookup here and a
 * matching null in unbind.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MyOrderListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyOrderListAdapter.ViewHolder target;

  public MyOrderListAdapter$ViewHolder_ViewBinding(MyOrderListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivMyOrderImage = Utils.findRequiredViewAsType(source, R.id.iv_my_order_image, "field 'ivMyOrderImage'", ImageView.class);
    target.tvMyOrderIcon = Utils.findRequiredViewAsType(source, R.id.tv_my_order_icon, "field 'tvMyOrderIcon'", TextView.class);
    target.tvMyOrderName = Utils.findRequiredViewAsType(source, R.id.tv_my_order_name, "field 'tvMyOrderName'", TextView.class);
    target.tvMyOrderTitle = Utils.findRequiredViewAsType(source, R.id.tv_my_order_title, "field 'tvMyOrderTitle'", TextView.class);
    target.tvMyOrderStandard = Utils.findRequiredViewAsType(source, R.id.tv_my_order_standard, "field 'tvMyOrderStandard'", TextView.class);
    target.tvMyOrderPage = Utils.findRequiredViewAsType(source, R.id.tv_my_order_page, "field 'tvMyOrderPage'", TextView.class);
    target.tvMyOrderTotal = Utils.findRequiredViewAsType(source, R.id.tv_my_order_total, "field 'tvMyOrderTotal'", TextView.class);
    target.tvMyOrderFare = Utils.findRequiredViewAsType(source, R.id.tv_my_order_fare, "field 'tvMyOrderFare'", TextView.class);
  }

  @Override
  public void unbind() {
    MyOrderListAdapter.ViewHolder target = this.target;
    // target is cleared before the fields so this binding holds no reference to the holder
    // afterward.
    this.target = null;

    target.ivMyOrderImage = null;
    target.tvMyOrderIcon = null;
    target.tvMyOrderName = null;
    target.tvMyOrderTitle = null;
    target.tvMyOrderStandard = null;
    target.tvMyOrderPage = null;
    target.tvMyOrderTotal = null;
    target.tvMyOrderFare = null;
  }
}
