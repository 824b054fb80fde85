/*
 * Binds ProductCenterActivity's views by id and sends clicks from six of them to its onClick, each
 * wrapped in a ButterKnife DebouncingOnClickListener, which drops rapid repeat clicks. The
 * constructor sets the activity's fields and keeps the clickable views, and unbind reverses this
 * by clearing the fields and removing the listeners. unbind can be called only once; a second call
 * throws IllegalStateException.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MYTextPopupView;

public class ProductCenterActivity_ViewBinding implements Unbinder {
  private ProductCenterActivity target;

  private View viewLlBackground;

  private View viewLlMoBan;

  private View viewLlShading;

  private View viewIvBack;

  private View viewIvSave;

  private View viewIvPreview;

  /**
   * findRequiredView throws when an id is missing from the layout, and the description string
   * names the field or method in that error.
   */
  public ProductCenterActivity_ViewBinding(final ProductCenterActivity target, View source) {
    this.target = target;

    View view;
    target.tvPageIndex = Utils.findRequiredViewAsType(source, R.id.tv_page_index, "field 'tvPageIndex'", TextView.class);
    target.productBounds = Utils.findRequiredViewAsType(source, R.id.product_bounds, "field 'productBounds'", LinearLayout.class);
    target.textPopup = Utils.findRequiredViewAsType(source, R.id.text_popup, "field 'textPopup'", MYTextPopupView.class);
    target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
    target.tvProgressText = Utils.findRequiredViewAsType(source, R.id.tv_progress_text, "field 'tvProgressText'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // The three tab views are both fields and click targets, so each is found once, cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.ll_mo_ban, "field 'llMoBan' and method 'onClick'");
    target.llMoBan = Utils.castView(view, R.id.ll_mo_ban, "field 'llMoBan'", LinearLayout.class);
    viewLlMoBan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_background, "field 'llBackground' and method 'onClick'");
    target.llBackground = Utils.castView(view, R.id.ll_background, "field 'llBackground'", LinearLayout.class);
    viewLlBackground = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_shading, "field 'llShading' and method 'onClick'");
    target.llShading = Utils.castView(view, R.id.ll_shading, "field 'llShading'", LinearLayout.class);
    viewLlShading = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cover = Utils.findRequiredView(source, R.id.cover, "field 'cover'");
    // back, save and preview have no field in the activity; they are kept only so that unbind can
    // remove their listeners.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_save, "method 'onClick'");
    viewIvSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_preview, "method 'onClick'");
    viewIvPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductCenterActivity target = this.target;
    // A cleared target marks an earlier unbind, so a repeat call fails here before anything else
    // changes.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPageIndex = null;
    target.productBounds = null;
    target.textPopup = null;
    target.tvProgress = null;
    target.tvProgressText = null;
    target.progressBar = null;
    target.llBottom = null;
    target.llMoBan = null;
    target.llBackground = null;
    target.llShading = null;
    target.cover = null;

    // Removing the listeners stops a late click from calling onClick on an activity whose fields
    // are now null.
    viewLlMoBan.setOnClickListener(null);
    viewLlMoBan = null;
    viewLlBackground.setOnClickListener(null);
    viewLlBackground = null;
    viewLlShading.setOnClickListener(null);
    viewLlShading = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
    viewIvSave.setOnClickListener(null);
    viewIvSave = null;
    viewIvPreview.setOnClickListener(null);
    viewIvPreview = null;
  }
}
