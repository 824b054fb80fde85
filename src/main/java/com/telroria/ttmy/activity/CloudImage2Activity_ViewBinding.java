/*
 * Fills the pager and counter fields from the layout root and routes clicks on the back view to
 * the activity's onClick. ButterKnife's debouncing listener ignores a click that arrives before
 * the one just handled has been reset. backView keeps the view that has the listener, and unbind
 * only drops the activity reference. Each lookup throws an exception naming the field or method if
 * the id is missing.
 */
package com.telroria.ttmy.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class CloudImage2Activity_ViewBinding implements Unbinder {
  private CloudImage2Activity target;

  private View backView;

  public CloudImage2Activity_ViewBinding(final CloudImage2Activity target, View source) {
    this.target = target;

    View view;
    target.tvPageIndex = Utils.findRequiredViewAsType(source, R.id.tv_page_index, "field 'tvPageIndex'", TextView.class);
    target.gvImage = Utils.findRequiredViewAsType(source, R.id.gv_image, "field 'gvImage'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    this.target = null;
  }
}
