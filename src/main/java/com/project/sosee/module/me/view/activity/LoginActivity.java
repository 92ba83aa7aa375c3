/*
 * Runs the phone-and-password login screen and hands validated credentials to LoginPresent through
 * getP().userLogin. One shared text watcher keeps the login button dimmed and disabled until both
 * fields hold text. A tap is refused unless the privacy checkbox is ticked, and then passes
 * through an ordered chain of checks. The presenter's results arrive through showNetworkError,
 * isSuccess and isFail. On success the user entity is cached, result code 999 is set and the
 * screen closes. privacyTextview builds the consent line, whose two links open H5Activity pages.
 */
package com.project.sosee.module.me.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.MatchesUtils;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.present.LoginPresent;
import com.project.sosee.utils.UserCacheUtils;

public class LoginActivity extends BaseActivity<LoginPresent> {

    TextView tv_login_forgot;
    TextView tv_login_reg;
    Button btn_login;
    EditText et_login_phone;
    EditText et_login_pwd;

    ImageView iv_login_back;
    TextView tv_login_privacy_hint;
    CheckBox chb_login_privacy;

    /**
     * One watcher serves both input fields, so it ignores its Editable argument and re-reads both
     * fields on every change; a change in either field re-evaluates the pair.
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
            String phone = et_login_phone.getText().toString();
            String pwd = et_login_pwd.getText().toString();
            // Both fields must be non-empty to enable the button. For example, phone "13800000000"
            // with an empty password gives alpha 0.4 and a disabled button; typing one password
            // character flips it to alpha 1.0 and enabled.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                btn_login.setAlpha(1.0f);
                btn_login.setEnabled(true);
            } else {
                btn_login.setAlpha(0.4f);
                btn_login.setEnabled(false);
            }
        }
    };

    @Override
    public void bindUI(View rootView) {
        // privacyTextview writes into tv_login_privacy_hint, so the view must be found before that
        // call or it would dereference a null field.
        tv_login_privacy_hint = findViewById(R.id.tv_login_privacy_hint);
        privacyTextview();
        tv_login_forgot = findViewById(R.id.tv_login_forgot);
        tv_login_reg = findViewById(R.id.tv_login_reg);
        btn_login = findViewById(R.id.btn_login);
        chb_login_privacy = findViewById(R.id.chb_login_privacy);
        et_login_phone = findViewById(R.id.et_login_phone);
        // SingleLineTransformationMethod shows the phone text on one line, rendering any newline
        // as a space.
        et_login_phone.setTransformationMethod(SingleLineTransformationMethod.getInstance());
        et_login_pwd = findViewById(R.id.et_login_pwd);
        iv_login_back = findViewById(R.id.iv_login_back);
    }

    @Override
    public void setListener() {
        et_login_phone.addTextChangedListener(textWatcher);
        et_login_pwd.addTextChangedListener(textWatcher);
        iv_login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon delegates to onBackPressed, so it behaves exactly like the system
                // back key.
                onBackPressed();
            }
        });
        //忘记密码
        tv_login_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RetrievePassWordActivity.class);
                startActivity(intent);
            }
        });
        //快速注册
        tv_login_reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserRegisterActivity.class);
                startActivity(intent);
            }
        });
        //登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The consent checkbox is the outer gate: when it is unticked, only the "please
                // tick the privacy terms and service agreement" toast appears and no field is
                // checked.
                if (chb_login_privacy.isChecked()) {
                    String mPhone = et_login_phone.getText().toString();
                    String mPassWord = et_login_pwd.getText().toString();
                    // The checks run in a fixed order: empty phone, phone format, empty password,
                    // then the password rule (the toast asks for at least six characters that are
                    // not all digits). The first failure toasts and returns, so the user sees one
                    // message per tap.
                    if (TextUtils.isEmpty(mPhone)) {
                        ToastUtils.showCenterToast(context, "请输入手机号", false);
                        return;
                    }
                    if (!MatchesUtils.isCheckPhone(mPhone)) {
                        ToastUtils.showCenterToast(context, "请输入正确的手机号", false);
                        return;
                    }
                    if (TextUtils.isEmpty(mPassWord)) {
                        ToastUtils.showCenterToast(context, "请输入密码", false);
                        return;
                    }
                    if (!MatchesUtils.passWordMatches(mPassWord)) {
                        ToastUtils.showCenterToast(context, "请输入至少六位非全数字密码", false);
                        return;
                    }
                    // This line is reached only when the box is ticked and all four checks have
                    // passed.
                    getP().userLogin(mPhone, mPassWord);
                } else {
                    ToastUtils.showCenterToast(context, "请勾选隐私条款和服务协议后操作", false);
                }
            }
        });
    }

    /**
     * The consent text is built by appending pieces and taking each span's start from the builder
     * length before the append. "我已阅读并同意" is 7 chars, so 《隐私政策》 spans 7 to 13; "及" sits at 13;
     * 《服务协议》 spans 14 to 20.
     */
    private void privacyTextview() {
        SpannableStringBuilder builder = new SpannableStringBuilder("我已阅读并同意");
        int agreeLength = builder.length();
        // SPAN_EXCLUSIVE_INCLUSIVE lets the end of this black span grow as text is appended at the
        // end, so it stretches over everything added later, including "及".
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, agreeLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //隐私政策
        int privacyStart = builder.length();
        builder.append("《隐私政策》");
        // Tapping this span opens H5Activity, passing the page address in "url" and the title in
        // "WebTitle". updateDrawState paints the link text red and removes the default underline.
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, H5Activity.class);
                intent.putExtra("url", "https://video.app.example/portal/page/index?id=49");
                intent.putExtra("WebTitle", "隐私政策");
                startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF1A1A"));
                ds.setUnderlineText(false);
            }
        }, privacyStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("及");

        //服务协议
        int agreementStart = builder.length();
        builder.append("《服务协议》");
        builder.setSpan(new ClickableSpan() {
            @Override public void onClick(View widget) {
                Intent intent = new Intent(LoginActivity.this, H5Activity.class);
                intent.putExtra("url", "https://h.work.example/portal/page/index?id=50");
                intent.putExtra("WebTitle", "服务协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#FF1A1A"));
                ds.setUnderlineText(false);
            }
        }, agreementStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans. The
        // fully transparent highlight color hides the box drawn behind a link while it is pressed.
        tv_login_privacy_hint.setMovementMethod(LinkMovementMethod.getInstance());
        tv_login_privacy_hint.setHighlightColor(Color.parseColor("#00000000"));
        tv_login_privacy_hint.setText(builder);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The button starts in the same dimmed, disabled state the watcher gives empty fields.
        btn_login.setAlpha(0.4f);
        btn_login.setEnabled(false);
    }

    @Override
    public LoginPresent newP() {
        return new LoginPresent(context);
    }

    public void showNetworkError() {
        ToastUtils.showCenterToast(context, "网络请求失败，请稍后再试", false);
    }

    /**
     * A null entity skips the cache write, but the result code is still set and the screen still
     * closes.
     */
    public void isSuccess(UserCacheEntity userCacheEntity) {
        if (userCacheEntity != null) {
            UserCacheUtils.saveUserEntity(userCacheEntity);
        }
        // Result code 999 goes to whichever activity started this one for a result.
        setResult(999);
        finish();
    }

    public void isFail(String msg) {
        ToastUtils.showShort(context, msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_login;
    }
}
