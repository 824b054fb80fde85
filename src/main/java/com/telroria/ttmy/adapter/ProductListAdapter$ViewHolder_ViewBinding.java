/*
 * Binds a ProductListAdapter row holder: two SpecialEffectsImageView images and four TextViews, a
 * title and a price for each side, looked up by id in the inflated row. unbind clears the holder
 * reference first, then sets each bound field back to null so the holder no longer refers to the
 * row's views.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.SpecialEffectsImageView;

public class ProductListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ProductListAdapter.ViewHolder holder;

  public ProductListAdapter$ViewHolder_ViewBinding(ProductListAdapter.ViewHolder holder, View view) {
    this.holder = holder;

    // Each lookup fails if the id is missing or the view is not of the given type, and the string
    // names the field in that error.
    holder.ivProductListLeft = Utils.findRequiredViewAsType(view, R.id.iv_product_list_left, "field 'ivProductListLeft'", SpecialEffectsImageView.class);
    holder.tvProductListLeft1 = Utils.findRequiredViewAsType(view, R.id.tv_product_list_left1, "field 'tvProductListLeft1'", TextView.class);
    holder.tvProductListLeft2 = Utils.findRequiredViewAsType(view, R.id.tv_product_list_left2, "field 'tvProductListLeft2'", TextView.class);
    holder.ivProductListRight = Utils.findRequiredViewAsType(view, R.id.iv_product_list_right, "field 'ivProductListRight'", SpecialEffectsImageView.class);
    holder.tvProductListRight1 = Utils.findRequiredViewAsType(view, R.id.tv_product_list_right1, "field 'tvProductListRight1'", TextView.class);
    holder.tvProductListRight2 = Utils.findRequiredViewAsType(view, R.id.tv_product_list_right2, "field 'tvProductListRight2'", TextView.class);
  }

  @Override
  public void unbind() {
    ProductListAdapter.ViewHolder holder = this.holder;
    this.holder = null;

    holder.ivProductListLeft = null;
    holder.tvProductListLeft1 = null;
    holder.tvProductListLeft2 = null;
    holder.ivProductListRight = null;
    holder.tvProductListRight1 = null;
    holder.tvProductListRight2 = null;
  }
}
