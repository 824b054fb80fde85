/*
 * Wires ModifyPasswordActivity's three password fields to their views, connects the modify button
 * to the activity's onClick, and undoes both on unbind. The button uses a
 * DebouncingOnClickListener, so rapid repeated taps do not all reach onClick.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;

public class ModifyPasswordActivity_ViewBinding implements Unbinder {
  private ModifyPasswordActivity target;

  /**
   * The button is kept so unbind can detach its listener, which refers to the activity.
   */
  private View modifyPasswordView;

  public ModifyPasswordActivity_ViewBinding(final ModifyPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.etOriginalPassword = Utils.findRequiredViewAsType(source, R.id.et_original_password, "field 'etOriginalPassword'", EditText.class);
    target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
    target.etConfirmPassword = Utils.findRequiredViewAsType(source, R.id.et_confirm_password, "field 'etConfirmPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_modify_password, "method 'onClick'");
    modifyPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ModifyPasswordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etOriginalPassword = null;
    target.etNewPassword = null;
    target.etConfirmPassword = null;

    // Removing the listener before dropping the reference stops the button from calling into an
    // unbound activity.
    modifyPasswordView.setOnClickListener(null);
    modifyPasswordView = null;
  }
}
