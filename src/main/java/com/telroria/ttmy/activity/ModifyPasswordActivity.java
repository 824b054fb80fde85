/*
 * Shows a change-password form and acts as the UserView handed to LoginPresenter. Tapping the
 * modify button calls the presenter's changePassword. The form's original, new and confirmation
 * texts are exposed through the three password getters, and results come back through the toast
 * and callback methods. Phone, verification-code and picture-code getters return null here,
 * askResetCode returns false, and onLoginSuccess closes the screen.
 */
package com.telroria.ttmy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.callback.UserView;
import com.telroria.ttmy.presenter.LoginPresenter;

public class ModifyPasswordActivity extends BaseActivity implements UserView {

    private LoginPresenter presenter;

    @BindView(R.id.et_original_password)
    EditText etOriginalPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_confirm_password)
    EditText etConfirmPassword;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        ButterKnife.bind(this);

        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(getResources().getString(R.string.lock));
        topMenu.setRightIconVisibility(View.INVISIBLE);

        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        presenter = new LoginPresenter(this);
    }

    @OnClick(R.id.tv_modify_password)
    public void onClick(){
        presenter.changePassword();
    }

    @Override
    public void onPasswordChanged(){
    }

    @Override
    public void showToast(int resId){
        // The string resource is resolved here, so both toast variants end up in the base String
        // version.
        super.showToast(getString(resId));
    }

    @Override
    public void showToast(String msg){
        super.showToast(msg);
    }

    @Override
    public void showLoading(){

    }

    @Override
    public void hideLoading(){

    }

    /**
     * Returns false. It and the three null-returning getters below stand for inputs this form does
     * not collect.
     */
    @Override
    public boolean askResetCode(){
        return false;
    }

    @Override
    public String getPictureCode(){
        return null;
    }

    @Override
    public String getPhoneNumber(){
        return null;
    }

    @Override
    public String getVerificationCode(){
        return null;
    }

    @Override
    public String getNewPassword(){
        return etNewPassword.getText().toString();
    }

    @Override
    public String getPasswordConfirmation(){
        return etConfirmPassword.getText().toString();
    }

    @Override
    public String getPassword(){
        return etOriginalPassword.getText().toString();
    }

    @Override
    public void onLoginSuccess(){
        finish();
    }
}
