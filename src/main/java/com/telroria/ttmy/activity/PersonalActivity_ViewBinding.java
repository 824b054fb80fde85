/*
 * ButterKnife binder for PersonalActivity. The constructor finds the avatar image and nickname
 * text and writes them into the activity's package-private fields. It also sends clicks from three
 * views to the single onClick, which dispatches by view id. Each listener is a
 * DebouncingOnClickListener, which ButterKnife uses to drop rapid repeat clicks. unbind clears the
 * fields and listeners and may be called only once.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class PersonalActivity_ViewBinding implements Unbinder {
  private PersonalActivity target;

  /**
   * The three button views are kept only so unbind can remove their listeners.
   */
  private View headIconButtonView;

  private View nickNameButtonView;

  private View changePasswordButtonView;

  public PersonalActivity_ViewBinding(final PersonalActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // field in the message.
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.nickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'nickName'", TextView.class);
    // The description names the target method for the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.head_icon_button, "method 'onClick'");
    headIconButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nick_name_button, "method 'onClick'");
    nickNameButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_password_button, "method 'onClick'");
    changePasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonalActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHead = null;
    target.nickName = null;

    headIconButtonView.setOnClickListener(null);
    headIconButtonView = null;
    nickNameButtonView.setOnClickListener(null);
    nickNameButtonView = null;
    changePasswordButtonView.setOnClickListener(null);
    changePasswordButtonView = null;
  }
}
