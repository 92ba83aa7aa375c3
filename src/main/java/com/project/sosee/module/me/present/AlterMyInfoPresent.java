/*
 * Sends the profile changes made in AlterMyInformationActivity and fetches the storage settings an
 * avatar upload needs. Each method builds a form map and runs the service call through the shared
 * API transformer, the scheduler and the view's lifecycle binding. It then maps isSuccess() to a
 * success or failure call on the view, passing getErrorMsg() on failure. Errors reported to onFail
 * all end in showNetworkError with no detail.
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
import com.project.sosee.module.me.model.UploadCosInfoVOEntity;
import com.project.sosee.module.me.view.activity.AlterMyInformationActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gender and avatar changes of AlterMyInformationActivity, and the upload info the avatar needs.
 */
public class AlterMyInfoPresent extends BasePresent<AlterMyInformationActivity> {
    Context mContext;

    public AlterMyInfoPresent(Context context) {
        mContext = context;
    }

    /**
     * fields is JSON object text naming the fields to change. Whatever fields were sent, success
     * calls updateGenderSuccess and drops the answer's info.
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
                            getView().updateGenderSuccess();
                        } else {
                            getView().updateGenderFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }

    /**
     * avatar is the value the server stores as the new avatar. Unlike userUpdateFields, this
     * method passes the answer's info list to the view.
     */
    public void userUpdateAvatar(String uid, String token, String avatar) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("avatar", avatar);
        NetApi.getConstantService().UserUpdateAvatar(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<LinkedTreeMap<String, Object>>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<LinkedTreeMap<String, Object>>> data) {
                        if (data.isSuccess()) {
                            getView().updateAvatarSuccess(data.getData().getInfo());
                        } else {
                            getView().updateAvatarFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }

    public void getUploadCosInfo() {
        NetApi.getConstantService().GetUploadCosInfo()
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<UploadCosInfoVOEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<UploadCosInfoVOEntity>> data) {
                        if (data.isSuccess()) {
                            // The whole info list is passed on; each UploadCosInfoVOEntity gives
                            // cloudtype and, for qiniu, a qiniuInfo holding qiniuToken and
                            // qiniu_zone.
                            getView().getUploadSuccess(data.getData().getInfo());
                        } else {
                            getView().getUploadFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }
}
