/*
 * ButterKnife binding for CouponFragment. The constructor fills the two view fields and sends
 * clicks on the add and delete views to onClick; unbind undoes all of it. A required lookup fails
 * with the quoted description if the layout lacks that id.
 */
package com.telroria.ttmy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class CouponFragment_ViewBinding implements Unbinder {
  private CouponFragment target;

  private View addCouponView;

  private View deleteCouponView;

  @UiThread
  public CouponFragment_ViewBinding(final CouponFragment target, View source) {
    this.target = target;

    View view;
    target.etCouponCode = Utils.findRequiredViewAsType(source, R.id.et_coupon_code, "field 'etCouponCode'", EditText.class);
    target.lvCouponList = Utils.findRequiredViewAsType(source, R.id.lv_coupon_list, "field 'lvCouponList'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tv_add_coupon, "method 'onClick'");
    addCouponView = view;
    // The debouncing listener drops clicks that come in rapid succession before passing the click
    // to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_delete, "method 'onClick'");
    deleteCouponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CouponFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCouponCode = null;
    target.lvCouponList = null;

    // The click views are kept as fields so their listeners can be removed here.
    addCouponView.setOnClickListener(null);
    addCouponView = null;
    deleteCouponView.setOnClickListener(null);
    deleteCouponView = null;
  }
}
