/*
 * Connects a SubmitOrderActivity to the views under a given root. Nineteen activity fields receive
 * their views by id. Eight clickable views, some of which also fill a field, each get a listener
 * that forwards to the activity's single onClick. The eight clickable views are kept in this
 * object because unbind must reach them again to detach their listeners. The constructor needs the
 * layout to exist already, and unbind may run only once, since a second call throws.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class SubmitOrderActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind sets it to null, and that null is what marks the binding as already
   * released.
   */
  private SubmitOrderActivity target;

  /**
   * Same view as target.rlAddress, kept here so unbind can still detach its click listener after
   * the activity's field has been cleared.
   */
  private View addressView;

  private View addRemarksView;

  /**
   * The coupon row has no activity field, so this reference is the only way unbind can reach it.
   */
  private View couponView;

  /**
   * Like couponView, the submit button and the four count buttons below are bound for clicks only
   * and are reachable only through these fields.
   */
  private View submitOrderView;

  private View reduceGoodsCountView;

  private View addGoodsCountView;

  private View reduceMybCountView;

  private View addMybCountView;

  public SubmitOrderActivity_ViewBinding(final SubmitOrderActivity target, View source) {
    this.target = target;

    // Reused for every clickable id: found once, cast into the activity field when one exists,
    // stored for unbind, then given a listener.
    View view;
    // Each required lookup fails with the quoted field description when the root lacks the id or
    // the view has another class, so the layout and the activity's field types must match.
    target.tvConsignee = Utils.findRequiredViewAsType(source, R.id.tv_consignee, "field 'tvConsignee'", TextView.class);
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.tv_phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_address, "field 'rlAddress' and method 'onClick'");
    target.rlAddress = Utils.castView(view, R.id.rl_address, "field 'rlAddress'", RelativeLayout.class);
    addressView = view;
    // All eight listeners call the same target.onClick, which has to tell the views apart by id;
    // the debouncing base class filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvStandardPage = Utils.findRequiredViewAsType(source, R.id.tv_standard_page, "field 'tvStandardPage'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    target.tvGoodsCount = Utils.findRequiredViewAsType(source, R.id.tv_goods_count, "field 'tvGoodsCount'", TextView.class);
    target.tvCarriage = Utils.findRequiredViewAsType(source, R.id.tv_carriage, "field 'tvCarriage'", TextView.class);
    target.tvSubtotal = Utils.findRequiredViewAsType(source, R.id.tv_subtotal, "field 'tvSubtotal'", TextView.class);
    target.meiyinbi = Utils.findRequiredViewAsType(source, R.id.meiyinbi, "field 'meiyinbi'", TextView.class);
    target.tvMybCount = Utils.findRequiredViewAsType(source, R.id.tv_myb_count, "field 'tvMybCount'", TextView.class);
    target.remarks = Utils.findRequiredViewAsType(source, R.id.remarks, "field 'remarks'", TextView.class);
    // The remark input is bound as an editable field only; the separate add-remarks text below is
    // the clickable control.
    target.etAddRemarks = Utils.findRequiredViewAsType(source, R.id.et_add_remarks, "field 'etAddRemarks'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_add_remarks, "field 'tvAddRemarks' and method 'onClick'");
    target.tvAddRemarks = Utils.castView(view, R.id.tv_add_remarks, "field 'tvAddRemarks'", TextView.class);
    addRemarksView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvSubtotal2 = Utils.findRequiredViewAsType(source, R.id.tv_subtotal2, "field 'tvSubtotal2'", TextView.class);
    target.tvStandardProcess = Utils.findRequiredViewAsType(source, R.id.tv_standard_process, "field 'tvStandardProcess'", TextView.class);
    target.tvCouponCount = Utils.findRequiredViewAsType(source, R.id.tv_coupon_count, "field 'tvCouponCount'", TextView.class);
    // Looked up with a method-only description because nothing on the activity stores this view.
    view = Utils.findRequiredView(source, R.id.rl_coupon, "method 'onClick'");
    couponView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_submit_order, "method 'onClick'");
    submitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reduce_goods_count, "method 'onClick'");
    reduceGoodsCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_goods_count, "method 'onClick'");
    addGoodsCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_reduce_myb_count, "method 'onClick'");
    reduceMybCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_myb_count, "method 'onClick'");
    addMybCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Reading and clearing target first makes a second unbind throw instead of nulling the fields
    // again.
    SubmitOrderActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields lets the views be released even while the activity
    // object lives on.
    target.tvConsignee = null;
    target.tvPhoneNumber = null;
    target.tvAddress = null;
    target.rlAddress = null;
    target.ivImage = null;
    target.tvTitle = null;
    target.tvStandardPage = null;
    target.tvPrice = null;
    target.tvGoodsCount = null;
    target.tvCarriage = null;
    target.tvSubtotal = null;
    target.meiyinbi = null;
    target.tvMybCount = null;
    target.remarks = null;
    target.etAddRemarks = null;
    target.tvAddRemarks = null;
    target.tvSubtotal2 = null;
    target.tvStandardProcess = null;
    target.tvCouponCount = null;

    // Each listener captures the activity, so it is removed from its view before the view
    // reference is dropped; otherwise a surviving view would still reach the activity.
    addressView.setOnClickListener(null);
    addressView = null;
    addRemarksView.setOnClickListener(null);
    addRemarksView = null;
    couponView.setOnClickListener(null);
    couponView = null;
    submitOrderView.setOnClickListener(null);
    submitOrderView = null;
    reduceGoodsCountView.setOnClickListener(null);
    reduceGoodsCountView = null;
    addGoodsCountView.setOnClickListener(null);
    addGoodsCountView = null;
    reduceMybCountView.setOnClickListener(null);
    reduceMybCountView = null;
    addMybCountView.setOnClickListener(null);
    addMybCountView = null;
  }
}
