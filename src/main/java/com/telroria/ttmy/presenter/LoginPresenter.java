/*
 * Validates login, registration and password forms read from a UserView and forwards them to an
 * AccountManager, turning its callback results back into view updates. The submitting flag acts as
 * a one-at-a-time gate: each submit method runs its checks, closes the gate and calls the model,
 * and the callback reopens it when a result or message arrives. Validators show a toast on the
 * first failure and the && chains stop there, so only one error appears per attempt. The public
 * methods read current field values from the view on each call.
 */
package com.telroria.ttmy.presenter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.model2.AccountManager;
import com.telroria.ttmy.model2.ImageStore;
import com.telroria.ttmy.callback.UserView;
import com.telroria.ttmy.callback2.MessageCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class LoginPresenter {
    private final UserView view;
    private final ImageStore model;

    /**
     * Starts open; while false, submits that pass validation are dropped without any message.
     */
    private volatile boolean submitting =true;

    public LoginPresenter(Object view) {
        this.view = (UserView) view;
        // The context is the view itself when it is a Context, otherwise a Fragment's activity,
        // else null.
        Context context = (view instanceof Fragment) ? ((Fragment) view).getActivity() : null;
        this.model = new AccountManager(
                (view instanceof Context) ? (Context) view : context,
                new MessageCallback() {
                    @Override
                    public void onResult(int messageId) {
                        // Every result reopens the gate, success or failure, so the user
                        // may submit again.
                        LoginPresenter.this.submitting = true;
                        if (messageId == R.string.send_verification_code_success) {
                            LoginPresenter.this.view.showCodeSent();
                        } else {
                            LoginPresenter.this.view.showToast(messageId);
                            // Each of these three login results also triggers onLoginSuccess,
                            // after the toast.
                            if (messageId == R.string.login_success || messageId == R.string.register_login_success || messageId == R.string.modify_login_success) {
                                LoginPresenter.this.view.onLoginSuccess();
                            }
                            if (messageId == R.string.send_code_fail) {
                                LoginPresenter.this.view.onSendCodeFailed();
                            }
                        }
                    }

                    @Override
                    public void showMessage(String message) {
                        // The fixed 未注册 message asks the view to offer a reset code and leaves the
                        // gate closed. Any other message reopens the gate and is shown as a toast
                        // unless it is empty.
                        if(message.equals("未注册")) {
                            LoginPresenter.this.view.askResetCode();
                        }else {
                            LoginPresenter.this.submitting = true;
                            if (!message.isEmpty()) {
                                LoginPresenter.this.view.showToast(message);
                            }
                        }
                    }
                });
    }

    private void submitRegister(String username, String password, String captcha) {
        // Validation runs before the gate check, so errors still toast while a request is pending.
        if (validatePhone(username) && validatePassword(password)&& submitting) {
            submitting=false;
            this.model.register(username, password, captcha);

        }
    }

    private boolean validatePhone(String username) {
        String phonePrefix = "1";
        String[] phonePrefixes = new String[]{"13", "14", "15", "17", "18"};
        // Accepts 11 characters, measured after trim, whose first two are 13, 14, 15, 17 or 18.
        // For example, 13812345678 passes, 16812345678 fails on the prefix and 1381234567 fails on
        // length.
        if (username.trim().length() != 11 || !username.startsWith(phonePrefix) || !new ArrayList<>(Arrays.asList(phonePrefixes)).contains(username.substring(0, 2))) {
            view.showToast(R.string.phone_number_error);
            return false;
        }

        return true;
    }

    private boolean validatePasswordMatch(String password_1, String password_2) {
        if (!password_1.equals(password_2)) {
            view.showToast(R.string.password_not_match);
            return false;
        } else {
            return true;
        }
    }




    /**
     * The reset-code request neither checks nor closes the submitting gate.
     */
    private void requestResetCode(String phone, String captcha) {
        this.model.sendResetCode(phone, captcha);
    }

    private void submitChangePassword(String password, String password_new, String password_new_confirm) {
        // Order decides the toast: a mismatch is reported before either password's length.
        if (validatePasswordMatch(password_new, password_new_confirm) && validatePassword(password) && validatePassword(password_new) && submitting) {
            submitting=false;
            // Uses the session token held in App rather than a value from the view.
            model.changePassword(App.sessionToken, password, password_new);
        }
    }

    private boolean validatePassword(String password) {
        // Six characters minimum: 12345 fails, 123456 passes.
        if (password.length() < 6) {
            view.showToast(R.string.password_too_short);
            return false;
        }
        return true;
    }

    private void submitPasswordLogin(String username, String password) {
        if (validatePhone(username) && validatePassword(password)&& submitting) {
            submitting=false;
            this.model.login(username, password);
        }
    }

    private void submitResetPassword(String phone, String password, String captcha) {
        if (validatePhone(phone)
                && validatePassword(password)
                && validateCodeNotEmpty(captcha)&& submitting) {
            submitting=false;
            this.model.resetPassword(phone, password, captcha);
        }
    }

    private boolean validateCodeNotEmpty(String code) {
        // Treats null and "" alike; whitespace-only codes pass.
        if (code == null || code.equals("")) {
            view.showToast(R.string.verification_code_empty);
            return false;
        }
        return true;
    }

    private boolean validatePictureCodeNotEmpty(String code) {
        // Shows the same toast as validateCodeNotEmpty; TextUtils.isEmpty covers null and zero
        // length.
        if (TextUtils.isEmpty(code)) {
            view.showToast(R.string.verification_code_empty);
            return false;
        }
        return true;
    }

    private void requestRegisterCode(String username) {
        this.model.sendRegisterCode(username);
    }

    public void loadCaptcha(ImageView img) {
        // The phone number is read from the view at call time and passed along with the target
        // image.
        this.model.showCaptcha(img, view.getPhoneNumber());
    }

    public boolean sendRegisterCode() {

        if (validatePhone(view.getPhoneNumber())) {
            // Closes the gate without checking it, so later submits wait until the send-code
            // callback reopens it.
            submitting=false;
            requestRegisterCode(view.getPhoneNumber());
            return true;
        }

        return false;
    }

    public boolean askPictureCode() {
        if (validatePhone(view.getPhoneNumber())) {
            this.view.showPictureCodeDialog();
            return true;
        }
        return false;
    }

    public void sendResetCode() {
        // Only the picture code is validated here; the phone is sent as read from the view.
        if (validatePictureCodeNotEmpty(view.getPictureCode())) {
            requestResetCode(view.getPhoneNumber(), view.getPictureCode());
        }
    }

    public void login() {
        submitPasswordLogin(view.getPhoneNumber(), view.getPassword());
    }

    public void register() {
        submitRegister(view.getPhoneNumber(), view.getPassword(), view.getVerificationCode());
    }

    public void changePassword() {
        submitChangePassword(view.getPassword(), view.getNewPassword(), view.getPasswordConfirmation());
    }

    public void resetPassword() {
        submitResetPassword(view.getPhoneNumber(), view.getPassword(), view.getVerificationCode());
    }

}
