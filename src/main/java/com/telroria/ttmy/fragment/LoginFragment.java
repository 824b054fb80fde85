/*
 * Runs the phone-and-password login screen. initView inflates and binds the layout, creates the
 * LoginPresenter with this fragment as its view, and reads the login type from the arguments.
 * Tapping login, or the keyboard's done action in the password box, shows the refresh spinner and
 * asks the presenter to log in; the getters hand it the two field values. Replies that reach
 * showToast or onLoginSuccess stop the spinner. The forgot-password and register links open
 * PasswordActivity and pass the same login type on.
 */
package com.telroria.ttmy.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.activity.MainActivity;
import com.telroria.ttmy.activity.PasswordActivity;
import com.telroria.ttmy.callback.UserView;
import com.telroria.ttmy.presenter.LoginPresenter;
import com.telroria.ttmy.view.MySwipeRefreshLayout;

/**
 * Login screen. As the presenter's UserView it supplies only phone number and password; the other
 * getters return null.
 */
public class LoginFragment extends BaseFragment implements UserView {

    private LoginPresenter presenter;
    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;//账号
    @BindView(R.id.et_password)
    EditText etPassword;//密码
    /**
     * Null when the fragment has no arguments or they lack "LOGIN_TYPE"; only the value
     * "LOGIN_ACTIVITY" changes what onLoginSuccess does.
     */
    private String loginType;
    /**
     * Created in initView on the thread that builds the view, so posted login tasks run on that
     * thread's looper.
     */
    private Handler handler;
    private Runnable loginTask = new Runnable() {
        @Override
        public void run() {
            //点击键盘右下角的回车键   模拟后执行登录操作
            login();
        }
    };

    private void readLoginType() {
        if (getArguments() != null) {
            loginType = getArguments().getString("LOGIN_TYPE");
        }
    }

    //登录
    private void login() {
        // The spinner starts before the request so that a reply through showToast or
        // onLoginSuccess has something to stop.
        startRefreshing();
        presenter.login();
    }

    //打开忘记密码
    private void openForgotPassword() {
        Intent intent = new Intent(getActivity(), PasswordActivity.class);
        intent.putExtra("activity_title", getString(R.string.forgot_password2));
        // Type 1 is sent for forgot-password and type 2 for register; both use request code 100.
        intent.putExtra("password_activity_type", 1);
        intent.putExtra("password_activity_button", getString(R.string.modify_login));
        intent.putExtra("LOGIN_TYPE", loginType);
        startActivityForResult(intent, 100);
    }

    //打开注册页面
    private void openRegister() {
        Intent intent = new Intent(getActivity(), PasswordActivity.class);
        intent.putExtra("password_activity_type", 2);
        intent.putExtra("activity_title", getString(R.string.register));
        intent.putExtra("password_activity_button", getString(R.string.register_login));
        intent.putExtra("LOGIN_TYPE", loginType);
        startActivityForResult(intent, 100);
    }


    @Override
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    @Override
    public void showToast(String text) {
        // Any message ends the loading state begun in login(), and the resource-id overload
        // reaches this method too.
        stopRefreshDelayed();
        super.showToast(text);
    }

    @Override
    protected void initView() {
        // Must run before the cast on the next line, which needs swipeRefreshLayout to be a
        // MySwipeRefreshLayout so its circle can be made untouchable.
        initSwipeRefresh(new int[]{Color.RED});
        ((MySwipeRefreshLayout) swipeRefreshLayout).setCircleTouchable(false);
        View view = inflateContent(R.layout.fragment_login);
        ButterKnife.bind(this, view);
        presenter = new LoginPresenter(this);

        readLoginType();

        handler = new Handler();

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    // Posting defers login() until after this callback returns and the keyboard
                    // has been asked to hide; returning true consumes the done action, and other
                    // actions fall through to default handling.
                    handler.post(loginTask);
                    return true;
                }
                return false;
            }
        });
    }

    public void hideKeyboard() {
        // peekDecorView gives null if the window has no decor yet, and then nothing is hidden.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public String getPhoneNumber() {
        return etPhoneNumber.getText().toString();
    }

    @Override
    public boolean askResetCode() {
        return false;
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public String getNewPassword() {
        return null;
    }

    @Override
    public String getPasswordConfirmation() {
        return null;
    }

    @Override
    public String getVerificationCode() {
        return null;
    }

    @Override
    public String getPictureCode() {
        return null;
    }

    @Override
    public void onLoginSuccess() {
        stopRefreshDelayed();
        // Only a host opened with "LOGIN_ACTIVITY" is finished with result code 109117; any other
        // or missing type requires the host to be a MainActivity, which shows its home page.
        if (loginType != null && loginType.equals("LOGIN_ACTIVITY")) {
            getActivity().setResult(109117);
            getActivity().finish();
        } else {
            ((MainActivity) getActivity()).showHomePage();
        }
    }

    @OnClick({R.id.tv_forgot_password, R.id.tv_login, R.id.tv_register})
    public void onClick(View v) {
        // All three links share this handler and are told apart by view id; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_forgot_password://忘记密码
                openForgotPassword();
                break;
            case R.id.tv_login://登录
                login();
                break;
            case R.id.tv_register://注册
                openRegister();
                break;
        }
    }

    @Override
    public void onPasswordChanged() {

    }

    @Override
    public void onRegisterSuccess() {

    }

    @Override
    public void showCodeSent() {

    }
}
