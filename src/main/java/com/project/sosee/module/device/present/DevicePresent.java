/*
 * Fetches door data for the DeviceFragment it is attached to. Each method puts uid and token into
 * a map and posts it through a ConstantService built on a fixed door API base URL. It applies
 * BaseApi's transformer and scheduler and binds the stream to the fragment's lifecycle. It then
 * reports to the view: ret 200 passes the info payload as success, any other ret sends the server
 * message as failure, and a NetError shows the network error state.
 */
package com.project.sosee.module.device.present;

import android.content.Context;

import com.project.mylibrary.mvp.BasePresent;
import com.project.mylibrary.net.ApiSubscriber;
import com.project.mylibrary.net.BaseApi;
import com.project.mylibrary.net.NetError;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.ConstantService;
import com.project.sosee.module.device.model.DoorKeysInfoEntity;
import com.project.sosee.module.device.model.DoorVOEntity;
import com.project.sosee.module.device.view.fragment.DeviceFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DevicePresent extends BasePresent<DeviceFragment> {

    Context mContext;
    public DevicePresent(Context context) {
        mContext = context;
    }


    /**
     * Requests offline door codes for the user; on success the view gets a DoorKeysInfoEntity
     * holding per-house dated codes.
     */
    public void doorGetOfflineCodeList(String uid,String token) {

        Map<String,Object> data = new HashMap<String,Object>();
        data.put("uid",uid);
        data.put("token",token);
        BaseApi.getInstance()
                .getRetrofit("https://api.sample-door.example/apiv2/",true)
                .create(ConstantService.class)
                .GetOfflineCodeList(data)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<DoorKeysInfoEntity>>() {
                    @Override
                    public void onNext(HttpResponseData<DoorKeysInfoEntity> doorKeysInfoEntityHttpResponseData) {
                        // Only ret 200 counts as success; a response such as ret 401 also arrives
                        // here and goes to doorKeysGetFailure with its msg.
                        if (doorKeysInfoEntityHttpResponseData.getRet() == 200) {
                            DoorKeysInfoEntity entity = doorKeysInfoEntityHttpResponseData.getData().getInfo();
                            getView().doorKeysGetSuccess(entity);
                        } else {
                            getView().doorKeysGetFailure(doorKeysInfoEntityHttpResponseData.getMsg());
                        }
                    }

                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }

    /**
     * Requests the user's door list; on success the view receives the List of DoorVOEntity taken
     * from the info field.
     */
    public void doorGetList(String uid,String token){

        Map<String,Object> data = new HashMap<String,Object>();
        data.put("uid",uid);
        data.put("token",token);

        BaseApi.getInstance()
                .getRetrofit("https://api.sample-door.example/apiv2/",true)
                .create(ConstantService.class)
                .DoorGetList(data)
                .compose(BaseApi.getApiTransformer())
                .compose(BaseApi.getScheduler())
                .compose(getView().bindToLifecycle())
                .subscribe(new ApiSubscriber<HttpResponseData<List<DoorVOEntity>>>() {
                    @Override
                    public void onNext(HttpResponseData<List<DoorVOEntity>> listHttpResponseData) {
                        if (listHttpResponseData.getRet() == 200) {
                            getView().doorGetSuccess(listHttpResponseData.getData().getInfo());
                        } else {
                            getView().doorGetFailure(listHttpResponseData.getMsg());
                        }
                    }

                    // Errors reported as NetError land here instead of in onNext, so there is no
                    // server msg and the view shows its generic network error.
                    @Override
                    protected void onFail(NetError error) {
                        getView().showNetworkError();
                    }
                });
    }


}
