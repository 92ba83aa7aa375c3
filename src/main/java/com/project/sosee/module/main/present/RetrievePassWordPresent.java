/*
 * Runs the two steps of a password reset for RetrievePassWordActivity. getUserForgetCode posts the
 * phone with a Retrofit callback and, on success, hands the answer's Set-Cookie values to the
 * view. Those values are the cookie argument of userFindPassWord, which posts the new password
 * form through an Rx chain. That chain routes the answer to one of three view methods. Both
 * requests report network errors through showNetworkError.
 */
package com.project.sosee.module.main.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.VerificationCodeModel;
import com.project.sosee.module.me.view.activity.RetrievePassWordActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests the reset code for a registered phone and sets the new password with the code's cookie.
 */
public class RetrievePassWordPresent extends BasePresent<RetrievePassWordActivity> {
    Context mContext;

    public RetrievePassWordPresent(Context context) {
        mContext = context;
    }

    public void getUserForgetCode(String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        NetApi.getConstantService().GetForgetCode(map).enqueue(new Callback<VerificationCodeModel>() {
            @Override
            public void onResponse(Call<VerificationCodeModel> call, Response<VerificationCodeModel> response) {
                VerificationCodeModel body = response.body();
                // A missing body, which Retrofit gives for a non-2xx status, counts as failure
                // just like isSuccess() false, so the view gets no detail in either case.
                if (body != null && body.isSuccess()) {
                    // values() returns every Set-Cookie header in order, or an empty list when the
                    // server sent none, so a successful answer can still hand the view an empty
                    // list.
                    getView().isForgetCodeSuccess(response.headers().values("Set-Cookie"));
                } else {
                    getView().isForgetCodeFailure();
                }
            }

            @Override
            public void onFailure(Call<VerificationCodeModel> call, Throwable t) {
                getView().showNetworkError();
            }
        });
    }

    public void userFindPassWord(String cookie, String phone, String password, String confirm, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_login", phone);
        map.put("user_pass", password);
        map.put("user_pass2", confirm);
        map.put("code", code);
        // cookie is a Set-Cookie value from getUserForgetCode, sent next to the form so the
        // request reaches the session that holds the sent code.
        NetApi.getConstantService().UserFindPass(cookie, map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<String>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<String>> data) {
                        // Same split as registering: data.code != 0 refuses the form, ret != 200
                        // the request.
                        if (data.getRet() != 200) {
                            getView().isFailure(data.getMsg());
                        } else if (data.getData().getCode() != 0) {
                            getView().alterPassWordFail(data.getData().getMsg());
                        } else {
                            getView().alterPassWordSuccess(data.getData().getMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }
}
