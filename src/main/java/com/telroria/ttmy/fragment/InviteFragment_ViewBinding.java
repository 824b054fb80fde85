/*
 * ButterKnife binding for InviteFragment. The constructor fills the two count text views and sends
 * clicks on the two share views to onClick; unbind clears all of them. A required lookup fails
 * with the quoted description if an id is missing from the layout.
 */
package com.telroria.ttmy.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class InviteFragment_ViewBinding implements Unbinder {
  private InviteFragment target;

  private View weixinFriendView;

  private View friendCircleView;

  @UiThread
  public InviteFragment_ViewBinding(final InviteFragment target, View source) {
    this.target = target;

    View view;
    target.tvMeiyinbiCount = Utils.findRequiredViewAsType(source, R.id.tv_meiyinbi_count, "field 'tvMeiyinbiCount'", TextView.class);
    target.tvInviteCount = Utils.findRequiredViewAsType(source, R.id.tv_invite_count, "field 'tvInviteCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_weixin_friend, "method 'onClick'");
    weixinFriendView = view;
    // Debouncing drops rapid repeat clicks before passing the click to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_friend_circle, "method 'onClick'");
    friendCircleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFragment target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMeiyinbiCount = null;
    target.tvInviteCount = null;

    // The listeners are removed so these views no longer call back into the fragment.
    weixinFriendView.setOnClickListener(null);
    weixinFriendView = null;
    friendCircleView.setOnClickListener(null);
    friendCircleView = null;
  }
}
