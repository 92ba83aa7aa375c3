/*
 * Runs phone registration in two steps. A code request checks the phone number and asks the
 * presenter for a verification code; on success it stores the first returned cookie and starts a
 * 60-second countdown that locks the code button. The register button stays disabled until all
 * four fields are non-empty, then sends phone, password, confirmation, code and the stored cookie
 * to the presenter. A successful registration saves the returned user to the cache and leaves the
 * screen, while failures only show a toast.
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
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.present.UserRegisterPresent;
import com.project.sosee.utils.UserCacheUtils;

import java.util.List;

public class UserRegisterActivity extends BaseActivity<UserRegisterPresent> {

    ImageView iv_register_back;
    EditText et_register_phone;
    TextView tv_register_getCode;
    EditText et_register_code;
    EditText et_register_password;
    EditText et_register_edit_confirm;
    Button btn_register_register;


    /**
     * Cookie from the last successful code request, passed with the register call; it stays null
     * if no code has been obtained, and each new successful code request replaces it.
     */
    String mStrCookie;


    @Override
    public void bindUI(View rootView) {
        iv_register_back = findViewById(R.id.iv_register_back);
        et_register_phone = findViewById(R.id.et_register_phone);
        // Displays the phone number on a single line, showing any newline as a space.
        et_register_phone.setTransformationMethod(SingleLineTransformationMethod.getInstance());

        tv_register_getCode = findViewById(R.id.tv_register_getCode);
        et_register_code = findViewById(R.id.et_register_code);
        et_register_password = findViewById(R.id.et_register_password);
        et_register_edit_confirm =
                findViewById(R.id.et_register_edit_confirm);
        btn_register_register = findViewById(R.id.btn_register_register);
    }

    @Override
    public void setListener() {

        // 返回
        iv_register_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegisterActivity.this.finish();
            }
        });

        // 获取验证码
        tv_register_getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_register_phone.getText().toString();
                // Both checks return early, so no request goes out for an empty or badly formed
                // number.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showCenterToast(context, "请输入手机号", false);
                    return;
                }
                if (!MatchesUtils.isCheckPhone(phone)) {
                    ToastUtils.showCenterToast(context, "请输入正确的手机号", false);
                    return;
                }
                getP().getUserRegisterCode(phone);
            }
        });

        // 注册
        btn_register_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = et_register_phone.getText().toString();
                String code = et_register_code.getText().toString();
                String pass = et_register_password.getText().toString();
                String edit = et_register_edit_confirm.getText().toString();
                // This handler does not itself compare pass and edit or check the phone format;
                // the button is only enabled once all four fields are non-empty.
                getP().userRegister(mStrCookie, phone, pass, edit, code);

            }
        });

        // One shared watcher on all four fields re-checks every field on each edit, so clearing
        // any single field disables the button again.
        et_register_phone.addTextChangedListener(textWatcher);
        et_register_code.addTextChangedListener(textWatcher);
        et_register_password.addTextChangedListener(textWatcher);
        et_register_edit_confirm.addTextChangedListener(textWatcher);

    }

    /**
     * Created at construction, before bindUI runs, but it reads the views only when text changes,
     * and by then the fields are bound.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = et_register_phone.getText().toString();
            String code = et_register_code.getText().toString();
            String pass = et_register_password.getText().toString();
            String edit = et_register_edit_confirm.getText().toString();

            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) ||
                    TextUtils.isEmpty(pass) || TextUtils.isEmpty(edit)) {

                // Alpha 0.4 dims the disabled button so its state is visible; 1 restores full
                // opacity.
                btn_register_register.setAlpha(.4f);
                btn_register_register.setEnabled(false);
            } else {
                btn_register_register.setAlpha(1);
                btn_register_register.setEnabled(true);
            }
        }
    };

    @Override
    public void initData(Bundle savedInstanceState) {
        // The watcher fires only on edits, so the button must start disabled here while the form
        // is still empty.
        btn_register_register.setAlpha(.4f);
        btn_register_register.setEnabled(false);

    }

    @Override
    public UserRegisterPresent newP() {
        return new UserRegisterPresent(context);
    }

    /**
     * 获取验证码成功
     *
     * @param cookie cookie
     */
    public void isRegisterCodeSuccess(List<String> cookie) {
        // Keeps only the first cookie, so the list must hold at least one entry.
        mStrCookie = cookie.get(0);

        ToastUtils.showShort(context, "发送成功");

        // Prevents restarting a countdown that is already running, which would reset it to 60
        // seconds.
        if (!downTimerRunning)
            downTimer.start();
    }

    /**
     * 获取验证码失败
     */
    public void isRegisterCodeFailure() {
        ToastUtils.showShort(context, "获取验证码失败");
    }

    /**
     * 注册成功
     *
     * @param userCacheEntity 实体类
     */
    public void registerSuccess(UserCacheEntity userCacheEntity) {
        // Leaves the screen even when the cache save fails; only the success toast depends on the
        // save.
        if (UserCacheUtils.saveUserEntity(userCacheEntity)) {
            ToastUtils.showShort(context, "注册成功");
        }
        onBackPressed();
    }

    /**
     * 注册失败
     *
     * @param msg 原因
     */
    public void registerFail(String msg) {
        ToastUtils.showShort(context, msg);
    }

    /**
     * 请求失败
     *
     * @param msg 原因
     */
    public void isFailure(String msg) {
        ToastUtils.showShort(context, msg);
    }

    /**
     * 网络访问失败
     */
    public void showNetworkError() {
        ToastUtils.showShort(context, "网络请求失败，请稍后再试");
    }

    /**
     * Set in onTick rather than at start; Android's CountDownTimer calls onTick right after start,
     * so the flag turns true almost at once.
     */
    boolean downTimerRunning = false;
    /**
     * Counts down 60000 ms in 1000 ms steps. The label shows whole seconds left, so 42700 ms
     * remaining shows 42. The code button stays disabled until onFinish restores its text and
     * re-enables it.
     */
    private CountDownTimer downTimer = new CountDownTimer(60000, 1000) {
        //millisUntilFinished 还剩多长时间
        @Override
        public void onTick(long millisUntilFinished) {
            downTimerRunning = true;
            tv_register_getCode.setText(getString(R.string.get_code_time_hint,
                    millisUntilFinished / 1000));
            tv_register_getCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            downTimerRunning = false;
            tv_register_getCode.setText("获取验证码");
            tv_register_getCode.setEnabled(true);
        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the views of a destroyed activity.
        downTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_register;
    }

}
