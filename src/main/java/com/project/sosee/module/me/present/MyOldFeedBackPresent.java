/*
 * Backs the feedback screen. getUploadCosInfo fetches where and how a picture is to be uploaded.
 * addFeedBack posts the feedback text with the version, the platform and, when present, the
 * picture URL. Both run through the shared API transformer, the scheduler and the activity's
 * lifecycle binding. Both choose the success or failure view call from isSuccess() and report
 * errors through showNetworkError.
 */
package com.project.sosee.module.me.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.me.model.OldFeedBackEntity;
import com.project.sosee.module.me.model.UploadCosInfoVOEntity;
import com.project.sosee.module.me.view.activity.MyOldFeedBackActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the feedback of MyOldFeedBackActivity and fetches the upload info for its picture.
 */
public class MyOldFeedBackPresent extends BasePresent<MyOldFeedBackActivity> {
    Context mContext;

    public MyOldFeedBackPresent(Context context) {
        mContext = context;
    }

    /**
     * thumb is the uploaded picture's URL, or null when none was added; Retrofit refuses a null
     * field, so it is then left out.
     */
    public void addFeedBack(String uid, String token, String version, String platform, String content, String thumb) {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        map.put("version", version);
        map.put("platform", platform);
        map.put("content", content);
        // For example, a null thumb gives a five-field form of uid, token, version, platform and
        // content. Any non-null thumb, even an empty one, adds a sixth field.
        if (thumb != null) {
            map.put("thumb", thumb);
        }
        NetApi.getConstantService().AddFeedBack(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<OldFeedBackEntity>>() {
                    @Override
                    public void onNext(HttpResponseData<OldFeedBackEntity> data) {
                        if (data.isSuccess()) {
                            getView().addFeedBackSuccess(data.getData().getInfo());
                        } else {
                            getView().addFeedBackFailure(data.getErrorMsg());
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
                            // The full info list goes to the activity, which gets cloudtype and,
                            // for qiniu, the token and zone for the picture upload.
                            getView().getUploadSuccess(data.getData().getInfo());
                        } else {
                            getView().getUploadFailure(data.getErrorMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        // Errors from either request end here alike, with no message taken from
                        // the NetError.
                        getView().showNetworkError();
                    }
                });
    }
}
