/*
 * Declares the Retrofit endpoints the app calls on one backend, covering login, registration,
 * account cancellation, password recovery, user profile, gates, messages, feedback, offline gate
 * codes, upload info and version checks. Every endpoint is a POST whose relative path is only a
 * query string naming a server-side service. Arguments travel as form fields from a caller-built
 * map. Most methods return an RxJava Flowable of HttpResponseData, usually wrapping a list. The
 * two code requests and the version check return a Retrofit Call, which the caller must execute or
 * enqueue itself. NetApi turns this interface into a working proxy with Retrofit's create.
 */
package com.project.sosee.frame.net.retrofit;

import com.google.gson.internal.LinkedTreeMap;
import com.project.sosee.base.HttpResponseData;
import com.project.sosee.module.device.model.DoorKeysInfoEntity;
import com.project.sosee.module.device.model.DoorVOEntity;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.main.model.VerificationCodeModel;
import com.project.sosee.module.main.model.VersionInfoEntity;
import com.project.sosee.module.me.model.CancelConditionEntity;
import com.project.sosee.module.me.model.OldFeedBackEntity;
import com.project.sosee.module.me.model.UploadCosInfoVOEntity;
import com.project.sosee.module.message.model.MainMessageEntity;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ConstantService {

    //登录
    @FormUrlEncoded
    @POST("?service=Login.UserLogin")
    Flowable<HttpResponseData<List<UserCacheEntity>>> UserLogin(@FieldMap Map<String, Object> params);

    //获取验证码
    @FormUrlEncoded
    @POST("?service=Login.GetCode")
    Call<VerificationCodeModel> UserGetCode(@FieldMap Map<String, Object> params);

    //注册
    @FormUrlEncoded
    @POST("?service=Login.UserReg")
    Flowable<HttpResponseData<List<UserCacheEntity>>> UserReg(@Header("Cookie") String cookie, @FieldMap Map<String, Object> params);

    //注销
    @FormUrlEncoded
    @POST("?service=Login.CancelAccount")
    Flowable<HttpResponseData<List<String>>> CancelAccount(@FieldMap Map<String, Object> params);

    //获取忘记密码验证码
    @FormUrlEncoded
    @POST("?service=Login.GetForgetCode")
    Call<VerificationCodeModel> GetForgetCode(@FieldMap Map<String, Object> params);

    //忘记密码验证码校验
    @FormUrlEncoded
    @POST("?service=Login.UserFindPass")
    Flowable<HttpResponseData<List<String>>> UserFindPass(@Header("Cookie") String cookie, @FieldMap Map<String, Object> params);

    /*******************用户模块*****************************/

    //修改用户信息
    @FormUrlEncoded
    @POST("?service=User.UpdateFields")
    Flowable<HttpResponseData<List<LinkedTreeMap<String, Object>>>> UserUpdateFields(@FieldMap Map<String, Object> params);

    //修改用户头像
    @FormUrlEncoded
    @POST("?service=User.UpdateAvatar")
    Flowable<HttpResponseData<List<LinkedTreeMap<String, Object>>>> UserUpdateAvatar(@FieldMap Map<String, Object> params);

    /*******************门模块*****************************/

    //门列表
    @FormUrlEncoded
    @POST("?service=App.Gate.GetGates")
    Flowable<HttpResponseData<List<DoorVOEntity>>> DoorGetList(@FieldMap Map<String, Object> params);


    /*******************消息模块*****************************/

    //消息列表
    @FormUrlEncoded
    @POST("?service=Message.GetList")
    Flowable<HttpResponseData<List<MainMessageEntity>>> MessageGetList(@FieldMap Map<String, Object> params);


    /*******************我的-意见反馈*****************************/

    //提交用户反馈
    @FormUrlEncoded
    @POST("?service=FeedBack.Create")
    Flowable<HttpResponseData<OldFeedBackEntity>> AddFeedBack(@FieldMap Map<String, Object> params);


    /*******************我的-注销*****************************/

    //注销条件
    @FormUrlEncoded
    @POST("?service=Login.GetCancelCondition")
    Flowable<HttpResponseData<List<CancelConditionEntity>>> GetCancelCondition(@FieldMap Map<String, Object> params);

    
    /*******************开门模块*****************************/

    //获取离线key
    @FormUrlEncoded
    @POST("?service=App.Gate.GetOfflineCode")
    Flowable<HttpResponseData<DoorKeysInfoEntity>> GetOfflineCodeList(@FieldMap Map<String, Object> params);


    /*******************上传模块*****************************/

    //获取cos
    @POST("?service=Upload.GetCosInfo")
    Flowable<HttpResponseData<List<UploadCosInfoVOEntity>>> GetUploadCosInfo();


    /*******************升级模块*****************************/

    //检测App版本
    @POST("?service=App.Site.Version")
    Call<HttpResponseData<VersionInfoEntity>> GetVersion();

}
