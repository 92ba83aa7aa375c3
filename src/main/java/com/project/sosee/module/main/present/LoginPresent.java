/*
 * Presenter for the login screen. userLogin sends phone and password, converts errors to NetError,
 * runs the call on the io scheduler and binds it to LoginActivity's lifecycle. It then reports the
 * first returned user, the refusal text or a network error to the view.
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
import com.project.sosee.module.me.view.activity.LoginActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Logs in with phone and password and hands the user or the reason of the refusal to LoginActivity.
 */
public class LoginPresent extends BasePresent<LoginActivity> {
    /**
     * The context given at construction, stored for the presenter's use.
     */
    Context mContext;

    public LoginPresent(Context context) {
        mContext = context;
    }

    public void userLogin(String phone, String password) {
        Map<String, Object> map = new HashMap<>();
        map.put("user_login", phone);
        map.put("user_pass", password);
        // The view must be attached when this runs, as getView() supplies the lifecycle binding;
        // requests made through getP() meet this. Map keys are the field names the login service
        // expects.
        NetApi.getConstantService().UserLogin(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<UserCacheEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<UserCacheEntity>> data) {
                        // Success needs ret 200 and data.code 0; a refusal's reason is in data.msg
                        // when ret is 200, else in msg.
                        if (data.isSuccess()) {
                            // Takes the first user of the info list; an empty list would throw
                            // here.
                            getView().isSuccess(data.getData().getInfo().get(0));
                        } else {
                            getView().isFail(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        // Reached only when the registered NetProvider does not handle the error
                        // itself.
                        getView().showNetworkError();
                    }
                });
    }
}
