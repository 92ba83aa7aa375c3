/*
 * Runs the forgotten-password reset: phone number, SMS code, new password and confirmation, with
 * calls sent to RetrievePassWordPresent. "Get code" checks the phone locally and asks the
 * presenter to send a code. On success isForgetCodeSuccess keeps the returned cookie and starts a
 * 60-second countdown that locks the get-code view. The submit button, enabled only when all four
 * fields have text, sends that cookie with the form values. The screen closes only when the
 * success message is exactly "密码找回成功".
 */
package com.project.sosee.module.me.view.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.MatchesUtils;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.main.present.RetrievePassWordPresent;

import java.util.List;

public class RetrievePassWordActivity extends BaseActivity<RetrievePassWordPresent> {

    ImageView iv_retrieve_back;
    EditText et_retrieve_phone;
    TextView tv_retrieve_getCode;
    EditText et_retrieve_code;
    EditText et_retrieve_password;
    EditText et_retrieve_edit_confirm;
    Button btn_retrieve_register;

    /**
     * The cookie comes from the first element returned by a successful code request and is sent
     * back with the reset request. It is null if no code request has succeeded.
     */
    String mStrCookie;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The same watcher is attached to all four fields, so every field is re-read on each
            // change, whichever one fired.
            String phone = et_retrieve_phone.getText().toString();
            String code = et_retrieve_code.getText().toString();
            String pwd = et_retrieve_password.getText().toString();
            String confirm = et_retrieve_edit_confirm.getText().toString();
            // All four fields must be non-empty; clearing any one of them dims and disables the
            // button again.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(confirm)) {
                btn_retrieve_register.setAlpha(1.0f);
                btn_retrieve_register.setEnabled(true);
            } else {
                btn_retrieve_register.setAlpha(0.4f);
                btn_retrieve_register.setEnabled(false);
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        btn_retrieve_register.setAlpha(0.4f);
        btn_retrieve_register.setEnabled(false);
    }

    @Override
    public void bindUI(View rootView) {
        iv_retrieve_back = findViewById(R.id.iv_retrieve_back);
        et_retrieve_phone = findViewById(R.id.et_retrieve_phone);
        // Shows the phone text on one line, rendering any newline as a space.
        et_retrieve_phone.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        tv_retrieve_getCode = findViewById(R.id.tv_retrieve_getCode);
        et_retrieve_code = findViewById(R.id.et_retrieve_code);
        et_retrieve_password = findViewById(R.id.et_retrieve_password);
        et_retrieve_edit_confirm = findViewById(R.id.et_retrieve_edit_confirm);
        btn_retrieve_register = findViewById(R.id.btn_retrieve_register);
    }

    @Override
    public void setListener() {
        iv_retrieve_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_retrieve_getCode.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String mPhone = et_retrieve_phone.getText().toString();
                // The phone is checked for emptiness first and then for format; a failure toasts
                // and no request is sent.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.showShort(context, "请输入手机号");
                    return;
                }
                if (!MatchesUtils.isCheckPhone(mPhone)) {
                    ToastUtils.showShort(context, "请输入正确的手机号");
                    return;
                }
                getP().getUserForgetCode(mPhone);
            }
        });

        btn_retrieve_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mPhone = et_retrieve_phone.getText().toString();
                String mCode = et_retrieve_code.getText().toString();
                String pwd = et_retrieve_password.getText().toString();
                String confirm = et_retrieve_edit_confirm.getText().toString();
                // No local checks run here: the presenter receives the values exactly as typed,
                // with the cookie saved from the code request.
                getP().userFindPassWord(mStrCookie, mPhone, pwd, confirm, mCode);
            }
        });

        et_retrieve_phone.addTextChangedListener(textWatcher);
        et_retrieve_code.addTextChangedListener(textWatcher);
        et_retrieve_password.addTextChangedListener(textWatcher);
        et_retrieve_edit_confirm.addTextChangedListener(textWatcher);
    }

    /**
     * Set on every tick and cleared in onFinish. isForgetCodeSuccess reads it so that a second
     * successful request does not restart a countdown already in progress.
     */
    boolean downTimerRunning = false;
    /**
     * The countdown lasts 60 seconds and ticks once a second. Each tick shows the whole seconds
     * left through get_code_time_hint, for example 45000 ms gives 45 because long division
     * truncates.
     */
    private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            downTimerRunning = true;
            tv_retrieve_getCode.setText(getString(R.string.get_code_time_hint, millisUntilFinished / 1000));
            // The view stays disabled through every tick, so no new code can be requested until
            // onFinish restores the label and enables it.
            tv_retrieve_getCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            downTimerRunning = false;
            tv_retrieve_getCode.setText("获取验证码");
            tv_retrieve_getCode.setEnabled(true);
        }
    };

    public void isForgetCodeSuccess(List<String> strings) {
        // Only the first string is kept as the cookie; the list must contain at least one element.
        mStrCookie = strings.get(0);
        ToastUtils.showShort(context, "发送成功");
        if (!downTimerRunning) {
            downTimer.start();
        }
    }

    public void isForgetCodeFailure() {
        ToastUtils.showShort(context, "获取验证码失败");
    }

    public void alterPassWordSuccess(String msg) {
        ToastUtils.showShort(context, msg);
        // This is an exact string match: any other success message is only toasted and the screen
        // stays open.
        if (msg.equals("密码找回成功")) {
            onBackPressed();
        }
    }

    public void alterPassWordFail(String msg) {
        ToastUtils.showShort(context, msg);
    }

    public void isFailure(String msg) {
        ToastUtils.showShort(context, msg);
    }

    public void showNetworkError() {
        ToastUtils.showShort(context, "网络请求失败，请稍后再试");
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled first so that no later tick or finish callback writes to the
        // views of a destroyed activity.
        downTimer.cancel();
        super.onDestroy();
    }

    @Override
    public RetrievePassWordPresent newP() {
        return new RetrievePassWordPresent(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_retrieve_password;
    }
}
