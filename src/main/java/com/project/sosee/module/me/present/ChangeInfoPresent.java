/*
 * Posts a nickname or signature change for SimpleChangeInfoActivity. The uid, token and JSON
 * fields text go out in one form, and the Rx chain is bound to the activity's lifecycle.
 * isSuccess() picks userUpdateSuccess, or userUpdateFailure with getErrorMsg().
 */
package com.project.sosee.module.me.present;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.me.view.activity.SimpleChangeInfoActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the nickname or signature that SimpleChangeInfoActivity edits.
 */
public class ChangeInfoPresent extends BasePresent<SimpleChangeInfoActivity> {
    Context mContext;

    public ChangeInfoPresent(Context context) {
        mContext = context;
    }

    /**
     * fields is a JSON object text, e.g. {"signature":"hi"}.
     */
    public void userUpdateFields(String uid, String token, String fields) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("fields", fields);
        NetApi.getConstantService().UserUpdateFields(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<LinkedTreeMap<String, Object>>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<LinkedTreeMap<String, Object>>> data) {
                        if (data.isSuccess()) {
                            // The answer's info is not read, so the view gets nothing back from
                            // the server to show the new value.
                            getView().userUpdateSuccess();
                        } else {
                            getView().userUpdateFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        // Errors that reach onFail land here without the NetError's detail; a
                        // refusal in the answer goes to userUpdateFailure instead.
                        getView().showNetworkError();
                    }
                });
    }
}
