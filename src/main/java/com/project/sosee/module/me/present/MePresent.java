/*
 * Backs the account-cancel flow of MeFragment with two requests that share the same uid and token
 * form. getCancelCondition fetches the first CancelConditionEntity and hands it to
 * isCancelConditionSuccess. cancelCondition posts the cancel itself with the request time. Both
 * run through the API transformer, the scheduler and the fragment's lifecycle binding, and both
 * send errors to showNetworkError.
 */
package com.project.sosee.module.me.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.me.model.CancelConditionEntity;
import com.project.sosee.module.me.view.fragment.MeFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks whether the account may be cancelled, and cancels it, for MeFragment.
 */
public class MePresent extends BasePresent<MeFragment> {
    Context mContext;

    public MePresent(Context context) {
        mContext = context;
    }

    public void getCancelCondition(String uid, String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        NetApi.getConstantService().GetCancelCondition(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<CancelConditionEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<CancelConditionEntity>> data) {
                        if (data.isSuccess()) {
                            // Only the first entry of info is used, so success requires a
                            // non-empty list. For example, info [{can_cancel:"0"}] hands the view
                            // an entity whose can_cancel is "0", meaning cancelling is not
                            // allowed.
                            getView().isCancelConditionSuccess(data.getData().getInfo().get(0));
                        } else {
                            getView().isCancelConditionFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }

    /**
     * time is the moment of the request in milliseconds, as MeFragment sends it.
     */
    public void cancelCondition(String uid, String token, String time) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // time is sent as text, exactly as given; nothing here checks or formats it.
        map.put("time", time);
        NetApi.getConstantService().CancelAccount(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<String>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<String>> data) {
                        if (data.isSuccess()) {
                            // info is the raw list of strings from the answer, passed on whole.
                            getView().isCancelSuccess(data.getData().getInfo());
                        } else {
                            getView().isCancelFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        // A failed cancel request shows the same network error as a failed
                        // condition check, so this call does not tell the view which step failed.
                        getView().showNetworkError();
                    }
                });
    }
}
