/*
 * Connects SaveWorkActivity's annotated fields to the views in its layout and sends taps on the
 * info, save and order buttons to its single onClick method, which switches on the view id. The
 * constructor fills the fields and attaches the listeners. unbind clears both and can run only
 * once.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

import king.dominic.jlibrary.View.GalleryView;

public class SaveWorkActivity_ViewBinding implements Unbinder {
  private SaveWorkActivity target;

  /**
   * Button views are kept so unbind can detach their listeners.
   */
  private View viewInfoButton;

  private View viewOrderButton;

  private View viewSaveButton;

  public SaveWorkActivity_ViewBinding(final SaveWorkActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is of another type, naming the
    // field in the message.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvAttrs = Utils.findRequiredViewAsType(source, R.id.tv_attrs, "field 'tvAttrs'", TextView.class);
    target.tvNameCount = Utils.findRequiredViewAsType(source, R.id.tv_name_count, "field 'tvNameCount'", TextView.class);
    target.etNamingWork = Utils.findRequiredViewAsType(source, R.id.et_naming_work, "field 'etNamingWork'", EditText.class);
    target.gvPhotos = Utils.findRequiredViewAsType(source, R.id.gv_photos, "field 'gvPhotos'", GalleryView.class);
    target.bottom = Utils.findRequiredViewAsType(source, R.id.bottom, "field 'bottom'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_info_button, "method 'onClick'");
    viewInfoButton = view;
    // After one click, clicks on any debouncing listener are ignored until a runnable it posts to
    // the view has run, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_save_button, "method 'onClick'");
    viewSaveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_order_button, "method 'onClick'");
    viewOrderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SaveWorkActivity target = this.target;
    // A second call fails at once; target is cleared next so this check holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
    target.tvAttrs = null;
    target.tvNameCount = null;
    target.etNamingWork = null;
    target.gvPhotos = null;
    target.bottom = null;

    // Removing the listeners stops the views from keeping the activity reachable.
    viewInfoButton.setOnClickListener(null);
    viewInfoButton = null;
    viewSaveButton.setOnClickListener(null);
    viewSaveButton = null;
    viewOrderButton.setOnClickListener(null);
    viewOrderButton = null;
  }
}
