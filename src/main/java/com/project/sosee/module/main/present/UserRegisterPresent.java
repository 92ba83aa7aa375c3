/*
 * Runs registration for UserRegisterActivity in two steps. getUserRegisterCode posts the phone
 * and, when the answer's body reports success, hands the Set-Cookie values to the view.
 * userRegister then posts the phone, both password entries and the code together with that cookie.
 * It routes the answer by the outer ret first and the inner code second. Network errors from
 * either step go to showNetworkError.
 */
package com.project.sosee.module.main.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.model.VerificationCodeModel;
import com.project.sosee.module.me.view.activity.UserRegisterActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests the register code (its answer's Set-Cookie names the session that holds the code) and
 * registers with that cookie.
 */
public class UserRegisterPresent extends BasePresent<UserRegisterActivity> {
    Context mContext;

    public UserRegisterPresent(Context context) {
        mContext = context;
    }

    public void getUserRegisterCode(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        NetApi.getConstantService().UserGetCode(map).enqueue(new Callback<VerificationCodeModel>() {
            @Override
            public void onResponse(Call<VerificationCodeModel> call, Response<VerificationCodeModel> response) {
                VerificationCodeModel body = response.body();
                // A null body, as Retrofit gives for a non-2xx status, is handled like isSuccess()
                // false, so isRegisterCodeFailure covers both an HTTP error and a refusal in the
                // body.
                if (body != null && body.isSuccess()) {
                    // values() yields all Set-Cookie headers in order, or an empty list if there
                    // are none.
                    getView().isRegisterCodeSuccess(response.headers().values("Set-Cookie"));
                } else {
                    getView().isRegisterCodeFailure();
                }
            }

            @Override
            public void onFailure(Call<VerificationCodeModel> call, Throwable t) {
                getView().showNetworkError();
            }
        });
    }

    public void userRegister(String cookie, String phone, String password, String confirm, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_login", phone);
        map.put("user_pass", password);
        // user_pass2 carries the confirmation as typed. Nothing compares it with user_pass before
        // sending; a mismatch can only come back as the server's inner code.
        map.put("user_pass2", confirm);
        map.put("code", code);
        NetApi.getConstantService().UserReg(cookie, map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<UserCacheEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<UserCacheEntity>> data) {
                        // data.code != 0 is a refusal of the form (code, passwords, phone taken);
                        // ret != 200 is a refused request (e.g. no code session).
                        if (data.getRet() != 200) {
                            getView().isFailure(data.getMsg());
                        } else if (data.getData().getCode() != 0) {
                            getView().registerFail(data.getData().getMsg());
                        } else {
                            // Only the first UserCacheEntity of info is passed on, so a success
                            // answer must carry at least one entry; an empty list would throw
                            // IndexOutOfBoundsException inside onNext.
                            getView().registerSuccess(data.getData().getInfo().get(0));
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }
}
