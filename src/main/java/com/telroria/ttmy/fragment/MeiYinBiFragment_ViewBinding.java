/*
 * Fills the five view fields of MeiYinBiFragment from its layout and sends clicks on the left
 * button to the fragment's onClick(). The left button's view is also kept here so unbind() can
 * remove that listener after the fields are nulled.
 */
package com.telroria.ttmy.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.MyListView;

public class MeiYinBiFragment_ViewBinding implements Unbinder {
  private MeiYinBiFragment target;

  private View leftButtonView;

  public MeiYinBiFragment_ViewBinding(final MeiYinBiFragment target, View source) {
    this.target = target;

    View view;
    target.tvMeiyinbiCount = Utils.findRequiredViewAsType(source, R.id.tv_meiyinbi_count, "field 'tvMeiyinbiCount'", TextView.class);
    // A single lookup feeds both the leftButton field and its click handler; if the id is missing,
    // binding fails with this description.
    view = Utils.findRequiredView(source, R.id.left_button, "field 'leftButton' and method 'onClick'");
    target.leftButton = Utils.castView(view, R.id.left_button, "field 'leftButton'", ImageView.class);
    leftButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    target.tvObtainMeiyinbi = Utils.findRequiredViewAsType(source, R.id.tv_obtain_meiyinbi, "field 'tvObtainMeiyinbi'", TextView.class);
    target.tvUseMeiyinbi = Utils.findRequiredViewAsType(source, R.id.tv_use_meiyinbi, "field 'tvUseMeiyinbi'", TextView.class);
    // Typed lookup: the view must be a MyListView, or binding fails.
    target.lvMeiyinbi = Utils.findRequiredViewAsType(source, R.id.lv_meiyinbi, "field 'lvMeiyinbi'", MyListView.class);
  }

  @Override
  public void unbind() {
    MeiYinBiFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMeiyinbiCount = null;
    target.leftButton = null;
    target.tvObtainMeiyinbi = null;
    target.tvUseMeiyinbi = null;
    target.lvMeiyinbi = null;

    // Only the left button got a listener, so it is the only one detached.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
  }
}
