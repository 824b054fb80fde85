/*
 * Wires a CouponListAdapter.ViewHolder to its row layout: the constructor fills the holder's image
 * field from the inflated row view, and unbind later releases it so the holder no longer points at
 * that view.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class CouponListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CouponListAdapter.ViewHolder target;

  public CouponListAdapter$ViewHolder_ViewBinding(CouponListAdapter.ViewHolder target,
                                                  View source) {
    this.target = target;

    target.coupon = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'coupon'", ImageView.class);
  }

  @Override
  public void unbind() {
    CouponListAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coupon = null;
  }
}
