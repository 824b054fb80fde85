/*
 * Connects a WebViewActivity to the views under a given root. Nine activity fields receive their
 * views by id, and six of those views also get a listener forwarding to the activity's shared
 * onClick. The six clickable views are kept here so unbind can detach their listeners, and unbind
 * may run only once.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the binding has been released.
   */
  private WebViewActivity target;

  /**
   * Each of these six duplicates an activity field and is kept so its listener can be removed
   * after unbind has nulled those fields.
   */
  private View okView;

  private View selectMobanView;

  private View previewView;

  private View shareView;

  private View editView;

  private View submitOrderView;

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    // Reused for each clickable id: found, cast into its field, stored, then given a listener.
    View view;
    // Required lookups fail with the quoted description if the id is missing or the view has
    // another class, so the activity's layout must contain all nine ids with matching types.
    target.flContent = Utils.findRequiredViewAsType(source, R.id.fl_web_view_content, "field 'flContent'", FrameLayout.class);
    target.llProductInfo = Utils.findRequiredViewAsType(source, R.id.ll_product_info, "field 'llProductInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'tvOk' and method 'onClick'");
    target.tvOk = Utils.castView(view, R.id.tv_ok, "field 'tvOk'", TextView.class);
    okView = view;
    // The debouncing wrapper filters rapid repeat clicks, then WebViewActivity.onClick picks the
    // action by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_select_moban, "field 'tvSelectMoban' and method 'onClick'");
    target.tvSelectMoban = Utils.castView(view, R.id.tv_select_moban, "field 'tvSelectMoban'", TextView.class);
    selectMobanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llOrderInfo = Utils.findRequiredViewAsType(source, R.id.ll_order_info, "field 'llOrderInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_preview, "field 'llPreview' and method 'onClick'");
    target.llPreview = Utils.castView(view, R.id.ll_preview, "field 'llPreview'", LinearLayout.class);
    previewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_share, "field 'llShare' and method 'onClick'");
    target.llShare = Utils.castView(view, R.id.ll_share, "field 'llShare'", LinearLayout.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_edit, "field 'llEdit' and method 'onClick'");
    target.llEdit = Utils.castView(view, R.id.ll_edit, "field 'llEdit'", LinearLayout.class);
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_submit_order, "field 'llSubmitOrder' and method 'onClick'");
    target.llSubmitOrder = Utils.castView(view, R.id.ll_submit_order, "field 'llSubmitOrder'", LinearLayout.class);
    submitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of repeating the cleanup.
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to its views.
    target.flContent = null;
    target.llProductInfo = null;
    target.tvOk = null;
    target.tvSelectMoban = null;
    target.llOrderInfo = null;
    target.llPreview = null;
    target.llShare = null;
    target.llEdit = null;
    target.llSubmitOrder = null;

    // Every listener captures the activity, so each is removed before the stored view reference is
    // dropped.
    okView.setOnClickListener(null);
    okView = null;
    selectMobanView.setOnClickListener(null);
    selectMobanView = null;
    previewView.setOnClickListener(null);
    previewView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    editView.setOnClickListener(null);
    editView = null;
    submitOrderView.setOnClickListener(null);
    submitOrderView = null;
  }
}
