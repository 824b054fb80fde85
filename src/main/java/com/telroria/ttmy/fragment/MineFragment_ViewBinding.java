/*
 * Binds the six display views of MineFragment by typed lookup and gives each of eight menu buttons
 * a debounced click listener. All eight forward to the fragment's single onClick(View), which
 * tells them apart by id. The button views are not stored on the fragment; they are kept here only
 * so unbind() can remove their listeners. unbind() nulls the fragment's fields, detaches every
 * listener and clears this binding's target, so a second call throws.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class MineFragment_ViewBinding implements Unbinder {
  private MineFragment target;

  /**
   * One field per button that gets a listener; each is set in the constructor and nulled in
   * unbind().
   */
  private View userInfoButtonView;

  private View meiYinBiButtonView;

  private View receiptButtonView;

  private View cloudDiskButtonView;

  private View couponButtonView;

  private View inviteButtonView;

  private View customServiceButtonView;

  private View questionButtonView;

  public MineFragment_ViewBinding(final MineFragment target, View source) {
    this.target = target;

    View view;
    // Typed lookups fail with the quoted description if the id is missing from the layout or the
    // view has another type.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.head_icon, "field 'headIcon'", ImageView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickName'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'phoneNumber'", TextView.class);
    target.meiyinbi = Utils.findRequiredViewAsType(source, R.id.meiyinbi, "field 'meiyinbi'", TextView.class);
    target.coupon = Utils.findRequiredViewAsType(source, R.id.coupon, "field 'coupon'", TextView.class);
    // Button lookups name only the method, because these views are not fields of the fragment.
    view = Utils.findRequiredView(source, R.id.user_info_button, "method 'onClick'");
    userInfoButtonView = view;
    // The debouncing listener ignores further clicks until its debounce resets, so a quick double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Passing the view lets onClick switch on its id.
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mei_yin_bi_button, "method 'onClick'");
    meiYinBiButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.coupon_button, "method 'onClick'");
    couponButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.receipt_button, "method 'onClick'");
    receiptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cloud_disk_button, "method 'onClick'");
    cloudDiskButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_button, "method 'onClick'");
    inviteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.custom_service_button, "method 'onClick'");
    customServiceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.question_button, "method 'onClick'");
    questionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The help button goes through the same handler as the others.
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first means any later unbind() fails the check above.
    this.target = null;

    // Only the six typed fields live on the fragment, so only they are nulled there.
    target.headIcon = null;
    target.phone = null;
    target.nickName = null;
    target.phoneNumber = null;
    target.meiyinbi = null;
    target.coupon = null;

    // Each of the eight listeners is removed before its view reference is dropped.
    userInfoButtonView.setOnClickListener(null);
    userInfoButtonView = null;
    meiYinBiButtonView.setOnClickListener(null);
    meiYinBiButtonView = null;
    couponButtonView.setOnClickListener(null);
    couponButtonView = null;
    receiptButtonView.setOnClickListener(null);
    receiptButtonView = null;
    cloudDiskButtonView.setOnClickListener(null);
    cloudDiskButtonView = null;
    inviteButtonView.setOnClickListener(null);
    inviteButtonView = null;
    customServiceButtonView.setOnClickListener(null);
    customServiceButtonView = null;
    questionButtonView.setOnClickListener(null);
    questionButtonView = null;
  }
}
