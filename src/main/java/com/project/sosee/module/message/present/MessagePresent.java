/*
 * Fetches the message list for a user and hands the result to MessageFragment. A response with ret
 * 200 passes the list, any other ret passes the server message to getMessageFailure, and a
 * transport failure calls showNetworkError.
 */
package com.project.sosee.module.message.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.message.model.MainMessageEntity;
import com.project.sosee.module.message.view.fragment.MessageFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagePresent extends BasePresent<MessageFragment> {
    Context mContext;

    public MessagePresent(Context context) {
        mContext = context;
    }

    public void getMessageList(String uid, String token) {
        // uid and token go together in a single parameter map for the request.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // The call passes through the shared API transformer and scheduler and is bound to the
        // fragment's lifecycle. getView() is called at this point, so the presenter must already
        // be attached to a view.
        NetApi.getConstantService().MessageGetList(map)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<MainMessageEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<MainMessageEntity>> data) {
                        // ret 200 is the success code. The list given to the view is
                        // data.getData().getInfo().
                        if (data.getRet() == 200) {
                            getView().getMessageSuccess(data.getData().getInfo());
                        } else {
                            getView().getMessageFailure(data.getMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });

    }

}
