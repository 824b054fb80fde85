/*
 * ButterKnife binder for PreviewActivity. The constructor writes the top bar, info text and page
 * list into the activity's package-private fields. It sends the edit and save buttons to the
 * single onClick, which dispatches by view id, through DebouncingOnClickListener. unbind clears
 * the fields and the listeners, and a second call throws.
 */
package com.telroria.ttmy.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class PreviewActivity_ViewBinding implements Unbinder {
  private PreviewActivity target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View editButtonView;

  private View saveButtonView;

  public PreviewActivity_ViewBinding(final PreviewActivity target, View source) {
    this.target = target;

    View view;
    target.top = Utils.findRequiredViewAsType(source, R.id.top, "field 'top'", LinearLayout.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
    // A missing or wrongly typed view throws during binding, so the layout must contain all three
    // ids.
    target.rvPreview = Utils.findRequiredViewAsType(source, R.id.rv_preview, "field 'rvPreview'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_edit_button, "method 'onClick'");
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_save_button, "method 'onClick'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    // The null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.top = null;
    target.tvInfo = null;
    target.rvPreview = null;

    editButtonView.setOnClickListener(null);
    editButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
