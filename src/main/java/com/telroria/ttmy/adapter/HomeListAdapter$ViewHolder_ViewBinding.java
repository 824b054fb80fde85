/*
 * Fills a HomeListAdapter.ViewHolder with the six views of a two-cell row: an image, a title and a
 * frame for each of the left and right cells. unbind nulls all six again. ButterKnife.bind in the
 * holder's constructor reaches this class, and each lookup requires the id to exist in the row
 * layout with the stated view type.
 */
package com.telroria.ttmy.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class HomeListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HomeListAdapter.ViewHolder target;

  public HomeListAdapter$ViewHolder_ViewBinding(HomeListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
    target.tvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'tvLeft'", TextView.class);
    target.flLeft = Utils.findRequiredViewAsType(source, R.id.fl_left, "field 'flLeft'", FrameLayout.class);
    target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    target.tvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'tvRight'", TextView.class);
    target.flRight = Utils.findRequiredViewAsType(source, R.id.fl_right, "field 'flRight'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HomeListAdapter.ViewHolder target = this.target;
    // Clearing target first means this binding no longer references the holder once unbind
    // returns.
    this.target = null;

    target.ivLeft = null;
    target.tvLeft = null;
    target.flLeft = null;
    target.ivRight = null;
    target.tvRight = null;
    target.flRight = null;
  }
}
