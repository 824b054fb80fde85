/*
 * Wires MyOrderFragment's views from an inflated layout. It looks up each required id, stores the
 * typed views in the fragment's fields, and sends clicks on the five tab containers to the
 * fragment's onClick. The five clickable views are also kept here, so unbind can detach their
 * listeners and drop every reference to the views and to the fragment.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.JViewPager;

public class MyOrderFragment_ViewBinding implements Unbinder {
  private MyOrderFragment target;

  /**
   * The tab views are held apart from the fragment's fields because unbind nulls those fields
   * before it detaches the listeners from these views.
   */
  private View viewAll;

  private View viewWaitForPay;

  private View viewPrinting;

  private View viewWaitForDelivery;

  private View viewReceiptGoods;

  public MyOrderFragment_ViewBinding(final MyOrderFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from source or the view has another type.
    // The quoted text only names the field in that error.
    target.noLogin = Utils.findRequiredViewAsType(source, R.id.on_login, "field 'noLogin'", LinearLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.order_content, "field 'content'", LinearLayout.class);
    View view;
    // This view is both a field and a click source, so it is found once and then cast. The
    // description names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.ll_order_all, "field 'llOrderAll' and method 'onClick'");
    target.llOrderAll = Utils.castView(view, R.id.ll_order_all, "field 'llOrderAll'", LinearLayout.class);
    viewAll = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks before it forwards the
    // view to the fragment's onClick, which switches on the view's id.
    viewAll.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.ll_order_wait_for_pay, "field 'llOrderWaitForPay' and method 'onClick'");
    target.llOrderWaitForPay = Utils.castView(view, R.id.ll_order_wait_for_pay, "field 'llOrderWaitForPay'", LinearLayout.class);
    viewWaitForPay = view;
    viewWaitForPay.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.ll_order_printing, "field 'llOrderPrinting' and method 'onClick'");
    target.llOrderPrinting = Utils.castView(view, R.id.ll_order_printing, "field 'llOrderPrinting'", LinearLayout.class);
    viewPrinting = view;
    viewPrinting.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.ll_order_wait_for_delivery, "field 'llOrderWaitForDelivery' and method 'onClick'");
    target.llOrderWaitForDelivery = Utils.castView(view, R.id.ll_order_wait_for_delivery, "field 'llOrderWaitForDelivery'", LinearLayout.class);
    viewWaitForDelivery = view;
    viewWaitForDelivery.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    view = Utils.findRequiredView(source, R.id.ll_order_receipt_goods, "field 'llOrderReceiptGoods' and method 'onClick'");
    target.llOrderReceiptGoods = Utils.castView(view, R.id.ll_order_receipt_goods, "field 'llOrderReceiptGoods'", LinearLayout.class);
    viewReceiptGoods = view;
    viewReceiptGoods.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }

    });
    target.ivRedLine = Utils.findRequiredViewAsType(source, R.id.iv_red_line, "field 'ivRedLine'", ImageView.class);
    target.jvpMyOrder = Utils.findRequiredViewAsType(source, R.id.jvp_my_order, "field 'jvpMyOrder'", JViewPager.class);
  }

  @Override
  public void unbind() {
    // The target is moved into a local and the field is cleared first. The resets below use the
    // local.
    MyOrderFragment target = this.target;
    this.target = null;

    target.noLogin = null;
    target.content = null;
    target.llOrderAll = null;
    target.llOrderWaitForPay = null;
    target.llOrderPrinting = null;
    target.llOrderWaitForDelivery = null;
    target.llOrderReceiptGoods = null;
    target.ivRedLine = null;
    target.jvpMyOrder = null;

    // Removing the anonymous listeners stops the tab views from keeping the fragment reachable
    // through them.
    viewAll.setOnClickListener(null);
    viewAll = null;
    viewWaitForPay.setOnClickListener(null);
    viewWaitForPay = null;
    viewPrinting.setOnClickListener(null);
    viewPrinting = null;
    viewWaitForDelivery.setOnClickListener(null);
    viewWaitForDelivery = null;
    viewReceiptGoods.setOnClickListener(null);
    viewReceiptGoods = null;
  }
}
