/*
 * Serves two flows chosen by the password_activity_type extra: type 1 calls the presenter's
 * resetPassword and requests its SMS code after a picture-code dialog, and type 2 calls register
 * and sendRegisterCode. As a UserView it supplies the phone number, password and codes to
 * LoginPresenter and receives results through showCodeSent, showToast, onSendCodeFailed and
 * onLoginSuccess. A 60-second countdown, driven by a Handler and started by showCodeSent, blocks
 * new code requests until it reaches zero.
 */
package com.telroria.ttmy.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telroria.ttmy.R;
import com.telroria.ttmy.callback.UserView;
import com.telroria.ttmy.presenter.LoginPresenter;
import com.telroria.ttmy.view.MySwipeRefreshLayout;
import com.telroria.ttmy.view.SlideSwitch;

public class PasswordActivity extends BaseActivity implements UserView {

    @BindView(R.id.et_phone_number)
    EditText etPhoneNumber;
    @BindView(R.id.et_verification_code)
    EditText etVerificationCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_modify_login)
    TextView tvModifyLogin;
    @BindView(R.id.ss_password)
    SlideSwitch ssPassword;
    @BindView(R.id.tv_get_verification_code)
    TextView tvGetVerificationCode;

    private int type;
    private LoginPresenter presenter;
    private Dialog pictureCodeDialog;
    private EditText pictureCodeInput;
    private ImageView pictureCodeImage;
    private Handler handler;
    /**
     * Milliseconds left before another code may be requested; 0 or less allows requests.
     */
    private volatile int countdown = 0;

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Decrements before it displays, so the first tick after showCodeSent shows 59; when
            // it reaches 0 the button label is restored and no further tick is posted.
            countdown -= 1000;
            tvGetVerificationCode.setText(countdown / 1000 + "s重新发送");
            if (countdown > 0) {
                handler.postDelayed(countdownTask, 1000);
            } else {
                tvGetVerificationCode.setText(R.string.get_verification_code);
            }
        }
    };

    private void initTitleBar(String title) {
        topMenu.setLeftIcon(R.mipmap.back);
        topMenu.setCenterIcon(title);
        topMenu.setRightIconVisibility(View.INVISIBLE);
        topMenu.setOnLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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
        return etVerificationCode.getText().toString();
    }

    private void initPasswordSwitch() {
        ssPassword.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void open() {
                // Each input-type change is followed by setSelection to put the cursor back at the
                // end of the text.
                etPassword.setInputType(145);
                etPassword.setSelection(etPassword.length());
            }

            @Override
            public void close() {
                etPassword.setInputType(129);
                etPassword.setSelection(etPassword.length());
            }
        });
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_modify_login:
                // The refresh indicator started here is stopped by the showToast overrides.
                startRefresh();
                if (type == 1) {
                    presenter.resetPassword();
                }
                if (type == 2) {
                    presenter.register();
                }
                break;
            case R.id.tv_get_verification_code:
                // In reset mode the code button goes through askResetCode, which does nothing while
                // a countdown is running.
                if (type == 1) {
                    askResetCode();
                }
                if (type == 2) {
                    requestSmsCode();
                }
                break;
        }
    }

    private void requestSmsCode() {
        // Skipped while the countdown runs.
        if (countdown <= 0) {
            presenter.sendRegisterCode();
        }
    }

    @Override
    public void showToast(int textId) {
        stopRefresh();
        Toast.makeText(getApplicationContext(), textId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        stopRefresh();
        super.showToast(text);
    }

    @Override
    public void onLoginSuccess() {
        // Returns result code 10000 to the caller.
        setResult(10000);
        finish();
    }

    @Override
    public String getPhoneNumber() {
        return etPhoneNumber.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getRefreshLayout(new int[]{Color.RED});
        ((MySwipeRefreshLayout)refreshLayout).setCircleTouchable(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("activity_title");
        String btn = intent.getStringExtra("password_activity_button");
        type = intent.getIntExtra("password_activity_type", 0);
        // The type must be supplied: 0, the default when the extra is missing, aborts with an
        // exception.
        if (type == 0) {
            throw new RuntimeException("PasswordActivity type error!");
        }
        tvModifyLogin.setText(btn);

        initTitleBar(title);
        initPasswordSwitch();
        presenter = new LoginPresenter(this);
        // countdownTask posts itself to this Handler, so it must exist before showCodeSent runs.
        handler = new Handler();
    }

    @Override
    public boolean askResetCode() {
        // Returns false without asking the presenter while the countdown runs.
        if(countdown <= 0) {
            return presenter.askPictureCode();
        }
        return false;
    }

    @Override
    public void onSendCodeFailed() {
        // Clearing the countdown allows code requests again after a failed send.
        countdown = 0;
    }

    @Override
    protected void onDestroy() {
        // Removes a pending tick so the task does not update views after destruction.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public String getPictureCode() {
        // Null until the dialog has been built once.
        return pictureCodeInput == null ? null : pictureCodeInput.getText().toString();
    }

    @Override
    public void showPictureCodeDialog() {
        // The dialog is built once and reused, and each showing loads a fresh captcha. OK closes
        // it and then asks the presenter to send the reset code.
        if (pictureCodeDialog == null) {
            pictureCodeDialog = new Dialog(this, R.style.dialog);

            View view = View.inflate(this, R.layout.dialog_picture_code, null);

            pictureCodeImage = (ImageView) view.findViewById(R.id.picture_code);
            TextView tvChange = (TextView) view.findViewById(R.id.change_picture_code);
            TextView tvCancel = (TextView) view.findViewById(R.id.cancel);
            TextView tvOk = (TextView) view.findViewById(R.id.ok);

            tvChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    presenter.loadCaptcha(pictureCodeImage);
                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pictureCodeDialog.cancel();
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pictureCodeDialog.cancel();
                    presenter.sendResetCode();
                }
            });
            pictureCodeInput = (EditText) view.findViewById(R.id.et_picture_code);
            pictureCodeDialog.setContentView(view);
            pictureCodeDialog.show();

            presenter.loadCaptcha(pictureCodeImage);
        } else {
            presenter.loadCaptcha(pictureCodeImage);
            pictureCodeDialog.show();
        }
    }

    @Override
    public void showCodeSent() {
        // 60000 ms; the first tick runs one second later.
        countdown = 1000 * 60;
        handler.postDelayed(countdownTask, 1000);
    }
}
