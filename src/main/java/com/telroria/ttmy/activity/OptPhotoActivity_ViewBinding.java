/*
 * Butter Knife binding for OptPhotoActivity: the constructor looks up four required views into the
 * activity's fields and routes clicks on the mobile, cloud and choose views to its onClick through
 * debouncing listeners. unbind clears those fields and listeners and may be called only once.
 */
package com.telroria.ttmy.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class OptPhotoActivity_ViewBinding implements Unbinder {
  private OptPhotoActivity target;

  /**
   * Each click view is kept so that unbind can remove its listener.
   */
  private View mobilePhotoView;

  private View cloudDiskView;

  private View chooseView;

  public OptPhotoActivity_ViewBinding(final OptPhotoActivity target, View source) {
    this.target = target;

    View view;
    // Throws, naming the field in the message, when the view is absent or has another type.
    target.ivPageLine = Utils.findRequiredViewAsType(source, R.id.iv_page_line, "field 'ivPageLine'", ImageView.class);
    target.tvPhotoCount = Utils.findRequiredViewAsType(source, R.id.tv_photo_count, "field 'tvPhotoCount'", TextView.class);
    target.rlSelectedList = Utils.findRequiredViewAsType(source, R.id.rl_selected_list, "field 'rlSelectedList'", RecyclerView.class);
    target.vpOptPhoto = Utils.findRequiredViewAsType(source, R.id.vp_opt_photo, "field 'vpOptPhoto'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_mobile_photo, "method 'onClick'");
    mobilePhotoView = view;
    // DebouncingOnClickListener filters rapid repeat clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_cloud_disk, "method 'onClick'");
    cloudDiskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_choose, "method 'onClick'");
    chooseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    OptPhotoActivity target = this.target;
    // A second unbind throws instead of acting on views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPageLine = null;
    target.tvPhotoCount = null;
    target.rlSelectedList = null;
    target.vpOptPhoto = null;

    // The listeners are removed before the references are dropped, so the views no longer call
    // into the activity.
    mobilePhotoView.setOnClickListener(null);
    mobilePhotoView = null;
    cloudDiskView.setOnClickListener(null);
    cloudDiskView = null;
    chooseView.setOnClickListener(null);
    chooseView = null;
  }
}
