/*
 * Butter Knife binding for PasswordActivity: the constructor fills six view fields and routes
 * clicks on the modify-login and get-code views to the activity's onClick through debouncing
 * listeners. unbind nulls the fields, removes both listeners and may run only once.
 */
package com.telroria.ttmy.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telroria.ttmy.R;
import com.telroria.ttmy.view.SlideSwitch;

public class PasswordActivity_ViewBinding implements Unbinder {
  private PasswordActivity target;

  private View modifyLoginView;

  private View getVerificationCodeView;

  public PasswordActivity_ViewBinding(final PasswordActivity target, View source) {
    this.target = target;

    View view;
    target.etPhoneNumber = Utils.findRequiredViewAsType(source, R.id.et_phone_number, "field 'etPhoneNumber'", EditText.class);
    target.etVerificationCode = Utils.findRequiredViewAsType(source, R.id.et_verification_code, "field 'etVerificationCode'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    // This view is both a field and a click source, so it is looked up once, cast into
    // tvModifyLogin and also kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_modify_login, "field 'tvModifyLogin' and method 'onClick'");
    target.tvModifyLogin = Utils.castView(view, R.id.tv_modify_login, "field 'tvModifyLogin'", TextView.class);
    modifyLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.ssPassword = Utils.findRequiredViewAsType(source, R.id.ss_password, "field 'ssPassword'", SlideSwitch.class);
    // Handled like tvModifyLogin: one lookup fills the field and also registers the click.
    view = Utils.findRequiredView(source, R.id.tv_get_verification_code, "field 'tvGetVerificationCode' and method 'onClick'");
    target.tvGetVerificationCode = Utils.castView(view, R.id.tv_get_verification_code, "field 'tvGetVerificationCode'", TextView.class);
    getVerificationCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    PasswordActivity target = this.target;
    // A second unbind throws instead of acting on views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNumber = null;
    target.etVerificationCode = null;
    target.etPassword = null;
    target.tvModifyLogin = null;
    target.ssPassword = null;
    target.tvGetVerificationCode = null;

    // The listeners are removed before the references are dropped, so the views no longer call
    // into the activity.
    modifyLoginView.setOnClickListener(null);
    modifyLoginView = null;
    getVerificationCodeView.setOnClickListener(null);
    getVerificationCodeView = null;
  }
}
