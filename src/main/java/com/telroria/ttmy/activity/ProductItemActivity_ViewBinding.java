/*
 * Binds ProductItemActivity's annotated fields to views found by id in the given root view, and
 * routes clicks on the top banner and the start button to the activity's onClick. unbind reverses
 * this by nulling the fields and detaching both listeners.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.GalleryView;

public class ProductItemActivity_ViewBinding implements Unbinder {
  private ProductItemActivity target;

  /**
   * Kept so unbind can remove the click listener from this view later.
   */
  private View topView;

  private View startView;

  public ProductItemActivity_ViewBinding(final ProductItemActivity target, View source) {
    this.target = target;

    View view;
    target.tvPageCount = Utils.findRequiredViewAsType(source, R.id.tv_page_count, "field 'tvPageCount'", TextView.class);
    target.tvPhoto = Utils.findRequiredViewAsType(source, R.id.tv_photo, "field 'tvPhoto'", TextView.class);
    target.tvProductItemIndex = Utils.findRequiredViewAsType(source, R.id.tv_product_item_index, "field 'tvProductItemIndex'", TextView.class);
    target.tvProductItemCount = Utils.findRequiredViewAsType(source, R.id.tv_product_item_count, "field 'tvProductItemCount'", TextView.class);
    target.gvProductItem = Utils.findRequiredViewAsType(source, R.id.gv_product_item, "field 'gvProductItem'", GalleryView.class);
    view = Utils.findRequiredView(source, R.id.product_item_top, "method 'onClick'");
    topView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive while one is still being
    // handled, so a quick double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.start_product, "method 'onClick'");
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ProductItemActivity target = this.target;
    // The binding's reference to the activity is cleared before the fields are nulled, so it no
    // longer holds the activity.
    this.target = null;

    target.tvPageCount = null;
    target.tvPhoto = null;
    target.tvProductItemIndex = null;
    target.tvProductItemCount = null;
    target.gvProductItem = null;

    topView.setOnClickListener(null);
    topView = null;
    startView.setOnClickListener(null);
    startView = null;
  }
}
