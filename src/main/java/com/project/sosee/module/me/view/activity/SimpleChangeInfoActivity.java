/*
 * Lets the user edit one profile text field: the nickname when the intent's "type" extra is 1, and
 * the signature for any other value, prefilled from the "value" extra. On confirm it wraps the
 * non-empty text in a one-key JSON object and sends it, with the cached uid and token, through the
 * presenter. The success callback then writes the same text to the user cache and finishes with
 * result code 888. The submitted text is held in mChange, so the callback stores exactly what was
 * sent even if the field is edited meanwhile.
 */
package com.project.sosee.module.me.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.me.present.ChangeInfoPresent;
import com.project.sosee.utils.UserCacheUtils;

import java.util.HashMap;
import java.util.Map;

public class SimpleChangeInfoActivity extends BaseActivity<ChangeInfoPresent> {

    ImageView iv_change_info_back;
    TextView tv_change_info_title;
    EditText et_change_info;
    Button btn_change_info;

    // 1 : 昵称 2: 签名
    int type = 1;
    /**
     * Last submitted text, set on each confirm click and read by userUpdateSuccess; it is null
     * until the first submission.
     */
    String mChange;

    @Override
    public void bindUI(View rootView) {
        iv_change_info_back = findViewById(R.id.iv_change_info_back);
        tv_change_info_title = findViewById(R.id.tv_change_info_title);
        et_change_info = findViewById(R.id.et_change_info);
        btn_change_info = findViewById(R.id.btn_change_info);

        String value = getIntent().getStringExtra("value");
        // Defaults to 1, so a missing extra opens the nickname editor; any value other than 1
        // selects the signature branch here and in the click and success handlers.
        type = getIntent().getIntExtra("type", 1);

        if (type == 1) {
            tv_change_info_title.setText("昵称修改");
        } else {
            tv_change_info_title.setText("签名修改");
        }
        et_change_info.setText(value);
    }

    @Override
    public void setListener() {
        iv_change_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btn_change_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChange = et_change_info.getText().toString();
                if (TextUtils.isEmpty(mChange)) {
                    ToastUtils.showShort(context, "请输入后确定");
                } else {
                    // 开始请求更新昵称或签名
                    Map<String, String> userInfoMap = new HashMap<>();
                    if (type == 1) {
                        userInfoMap.put("user_nicename", mChange);
                    } else {
                        userInfoMap.put("signature", mChange);
                    }
                    // For example, a nickname "Tom" becomes {"user_nicename":"Tom"}; only that one
                    // key is sent per request.
                    String userInfoJson = JSON.toJSONString(userInfoMap);
                    String userUid = UserCacheUtils.getUserUid();
                    String userToken = UserCacheUtils.getUserToken();
                    getP().userUpdateFields(userUid, userToken, userInfoJson);
                }
            }
        });

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Chooses the cache setter by the same type as the request, so the cached field matches the
     * server field that was updated.
     */
    public void userUpdateSuccess() {
        boolean saved;
        if (type == 1) {
            saved = UserCacheUtils.setUserNickName(mChange);
        } else {
            saved = UserCacheUtils.setUserSignatures(mChange);
        }
        if (saved) {
            ToastUtils.showCenterToast(context, "修改成功", false);
        }

        // The result code 888 is set even when the cache write returned false; only the toast
        // depends on saved.
        setResult(888);
        finish();
    }

    public void userUpdateFailure(String msg) {
        ToastUtils.showShort(context, msg);
    }

    public void showNetworkError() {
        ToastUtils.showShort(context, "网络请求失败，请稍后再试");
    }

    @Override
    public ChangeInfoPresent newP() {
        return new ChangeInfoPresent(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_change_info;
    }

}
