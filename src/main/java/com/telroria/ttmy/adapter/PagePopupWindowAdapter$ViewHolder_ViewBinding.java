/*
 * Binds a PagePopupWindowAdapter row holder: the icon must be an ImageView, while the cover and
 * selection-frame views are looked up as plain Views. A missing id makes the lookup fail.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class PagePopupWindowAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PagePopupWindowAdapter.ViewHolder holder;

  public PagePopupWindowAdapter$ViewHolder_ViewBinding(PagePopupWindowAdapter.ViewHolder holder,
      View source) {
    this.holder = holder;

    holder.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    holder.viewCover = Utils.findRequiredView(source, R.id.view_cover, "field 'viewCover'");
    holder.viewSelected = Utils.findRequiredView(source, R.id.view_selected, "field 'viewSelected'");
  }

  @Override
  public void unbind() {
    // Only the holder reference is cleared.
    this.holder = null;
  }
}
