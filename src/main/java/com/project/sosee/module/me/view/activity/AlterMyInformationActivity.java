/*
 * Lets the user edit their profile picture, nickname, gender and signature, showing current values
 * read from the user cache. Nickname and signature are edited in SimpleChangeInfoActivity and are
 * re-read from the cache when any non-gallery request returns result code 888. Gender is picked
 * from a two-entry wheel and sent to the presenter as a JSON field map, and the choice is kept in
 * mPickerData until updateGenderSuccess applies it. The avatar path runs from the storage
 * permission to the image pick, file checks, upload settings from the presenter, the upload of
 * uploadList, a presenter call with the new URL, and finally updateAvatarSuccess.
 */
package com.project.sosee.module.me.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.gson.internal.LinkedTreeMap;
import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.PermissionUtils;
import com.project.mylibrary.utils.StringUtil;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.frame.upload.QiNiuUploadOperation;
import com.project.sosee.frame.upload.UploadBean;
import com.project.sosee.frame.upload.UploadCallback;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.me.model.UploadCosInfoVOEntity;
import com.project.sosee.module.me.present.AlterMyInfoPresent;
import com.project.sosee.utils.MiscUtil;
import com.project.sosee.utils.UserCacheUtils;
import com.project.sosee.widget.RoundImageView;
import com.tbruyelle.rxpermissions2.Permission;
import com.wheelpicker.DataPicker;
import com.wheelpicker.OnDataPickListener;
import com.wheelpicker.PickOption;
import com.wheelpicker.widget.PickString;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ================================================
 * 我的信息修改页面
 * ================================================
 */
public class AlterMyInformationActivity extends BaseActivity<AlterMyInfoPresent> {
    ImageView iv_user_info_back;
    RoundImageView riv_photo;
    TextView tv_user_Name, tv_user_sex, tv_user_sign;
    RelativeLayout rl_my_photo, rl_nick_name, rl_my_sex, rl_my_sign;
    /**
     * Request code that sends the gallery result in onActivityResult to the avatar upload path; it
     * differs from the request codes 1 and 2 used for the text edits.
     */
    private final int PHOTO_PICKED_WITH_DATA = 1001;
    /**
     * Last gender choice from the picker; updateGenderSuccess reads its id and label, so it must
     * be set before that method runs.
     */
    PickerData mPickerData;
    /**
     * Files to upload. They are filled in onActivityResult just before getUploadCosInfo is
     * requested, and getUploadSuccess reads them from here.
     */
    List<UploadBean> uploadList;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_information;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Fills the views from the cached user, so it needs the views found in bindUI.
        loadAlterMyInfo();
    }

    @Override
    public AlterMyInfoPresent newP() {
        return new AlterMyInfoPresent(context);
    }

    @Override
    public void bindUI(View rootView) {
        iv_user_info_back = findViewById(R.id.iv_user_info_back);
        rl_my_photo = findViewById(R.id.rl_my_photo);
        riv_photo = findViewById(R.id.riv_photo);
        rl_nick_name = findViewById(R.id.rl_nick_name);
        tv_user_Name = findViewById(R.id.tv_user_Name);
        rl_my_sex = findViewById(R.id.rl_my_sex);
        tv_user_sex = findViewById(R.id.tv_user_sex);
        rl_my_sign = findViewById(R.id.rl_my_sign);
        tv_user_sign = findViewById(R.id.tv_user_sign);

    }

    @Override
    public void setListener() {
        iv_user_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns result code 777 to the activity that started this one before closing.
                setResult(777);
                finish();
            }
        });

        rl_my_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermission();
            }
        });

        rl_nick_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_Name = tv_user_Name.getText().toString();
                Intent intent = new Intent(context, SimpleChangeInfoActivity.class);
                // Type 1 selects the nickname edit. The current text goes in "value", and request
                // code 1 comes back to onActivityResult, where only result code 888 triggers a
                // reload.
                intent.putExtra("type", 1);
                intent.putExtra("value", user_Name);
                startActivityForResult(intent, 1);
            }
        });

        rl_my_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickOption pickOption = getPickDefaultOptionBuilder(context).build();
                // The wheel shows labels from getGender through pickDisplayName; the callback gets
                // the chosen PickerData, for example id 2 for the second entry.
                DataPicker.pickData(context, null, getGender(), pickOption, new OnDataPickListener<PickerData>() {
                    @Override
                    public void onDataPicked(int index, String item, PickerData pickerData) {
                        mPickerData = pickerData;
                        Map<String, String> map = new HashMap<>();
                        // The id is sent as a string in a JSON object holding only the sex field;
                        // picking id 2 sends {"sex":"2"}.
                        map.put("sex", String.valueOf(mPickerData.id));
                        String userInfoJson = JSON.toJSONString(map);
                        String userUid = UserCacheUtils.getUserUid();
                        String userToken = UserCacheUtils.getUserToken();
                        // tv_user_sex is not changed here; only updateGenderSuccess changes it.
                        getP().userUpdateFields(userUid, userToken, userInfoJson);
                    }
                });
            }
        });

        rl_my_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_sign = tv_user_sign.getText().toString();
                Intent intent = new Intent(context, SimpleChangeInfoActivity.class);
                // Type 2 selects the signature edit with request code 2; on return it reloads
                // under the same result code 888 rule as the nickname.
                intent.putExtra("type", 2);
                intent.putExtra("value", user_sign);
                startActivityForResult(intent, 2);
            }
        });
    }

    public void openPermission() {
        // Both storage permissions must be granted before the gallery opens; a denial only shows a
        // toast.
        PermissionUtils.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionUtils.PermissionCallBack() {
                    @Override
                    public void onAllGranted(String[] allPermission) {
                        openPhoto();
                    }

                    @Override
                    public void onDenied(List<Permission> shouldShowRequestPermissionRationale, List<Permission> AllNeedRequestPermissionList) {
                        ToastUtils.showCenterToast(context, "权限被拒绝，请在设置中手动赋予存储权限", false);
                    }
                });
    }

    public void openPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        // Narrows the picker to png and jpeg, but the returned file is still checked with
        // checkIsImage.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * 设置 Picker 默认属性
     */
    public PickOption.Builder getPickDefaultOptionBuilder(Context context) {
        // Shared picker styling: grey cancel text on the left, red confirm text on the right, dark
        // middle title, on a white title background.
        return PickOption.getPickDefaultOptionBuilder(context)
                .setDateWitchVisible(14)
                .setShadowFactor(0.000f)
                .setLeftTitleColor(0xff999999)
                .setRightTitleColor(0xffff1a1a)
                .setMiddleTitleColor(0xff333333)
                .setTitleBackground(0xffffffff)
                .setLeftTitleText("取消")
                .setRightTitleText("确定");
    }

    public List<PickerData> getGender() {
        // The ids line up with loadAlterMyInfo, which shows the second label only for sex "2", so
        // id 2 belongs with the second label.
        List<PickerData> list = new ArrayList<>();
        list.add(new PickerData("男", 1));
        list.add(new PickerData("女", 2));
        return list;
    }


    /**
     * Picker row that carries the label shown in the wheel together with the numeric id sent to
     * the server.
     */
    public class PickerData implements PickString {

        public String describe;
        public int id;

        public PickerData(String describe, int id) {
            this.describe = describe;
            this.id = id;
        }

        @Override
        public String pickDisplayName() {
            return describe;
        }
    }

    //设置成功
    public void updateGenderSuccess() {
        // The cache gets the same id that was sent. The label is shown even if the cache write
        // reports failure; only the success toast depends on it.
        boolean saved = UserCacheUtils.setUserGender(String.valueOf(mPickerData.id));
        if (saved) {
            ToastUtils.showShort(context, "修改成功");
        }
        tv_user_sex.setText(mPickerData.describe);
    }

    //设置失败
    public void updateGenderFailure(String errMsg) {
        ToastUtils.showShort(context, errMsg);
    }

    //修改头像设置成功
    public void updateAvatarSuccess(List<LinkedTreeMap<String, Object>> response) {
        // Reads the first map of the response. Its "avatar" URL is displayed and cached together
        // with "avatar_thumb".
        String avatar = (String) response.get(0).get("avatar");
        UserCacheUtils.setUserAvatar(avatar, (String) response.get(0).get("avatar_thumb"));
        Glide.with(context).load(avatar).into(riv_photo);
        ToastUtils.showCenterToast(context, "修改成功", false);
    }

    //修改头像设置失败
    public void updateAvatarFailure(String errMsg) {
        ToastUtils.showShort(context, errMsg);
    }

    //网络不佳
    public void showNetworkError() {
        ToastUtils.showShort(context, "网络请求失败，请稍后再试");
    }


    public void getUploadSuccess(List<UploadCosInfoVOEntity> data) {
        if (data != null && data.size() > 0) {
            final UploadCosInfoVOEntity uploadCosInfoVOEntity = data.get(0);
            // Only the cloudtype checked here leads to an upload; for any other value, or an empty
            // or null list, nothing is uploaded and no message is shown.
            if (uploadCosInfoVOEntity.cloudtype.equals("qiniu")) {
                String qiniuToken = uploadCosInfoVOEntity.qiniuInfo.qiniuToken;
                String qiniu_zone = uploadCosInfoVOEntity.qiniuInfo.qiniu_zone;
                QiNiuUploadOperation qiNiuUploadOperation = new QiNiuUploadOperation(qiniuToken, qiniu_zone);
                // Uploads the uploadList set in onActivityResult. On success, the first bean's
                // remote name is appended to the fixed host prefix, and the resulting URL goes to
                // the presenter as the new avatar.
                qiNiuUploadOperation.upload(uploadList, true, new UploadCallback() {
                    @Override
                    public void onFinish(List<UploadBean> uploadBeanList, boolean success) {
                        if (success) {
                            String filepath = StringUtil.contact("https://source.app.example/", uploadBeanList.get(0).getRemoteFileName());
                            String userUid = UserCacheUtils.getUserUid();
                            String userToken = UserCacheUtils.getUserToken();
                            getP().userUpdateAvatar(userUid, userToken, filepath);
                        } else {
                            ToastUtils.showCenterToast(context, "修改失败", false);
                        }
                    }
                });
            }
        }
    }

    public void getUploadFailure(String errMsg) {
        ToastUtils.showCenterToast(context, errMsg, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gallery branch is matched by request code. Any other request, such as the nickname
        // or signature edits, reloads only when it returns result code 888.
        if (requestCode == PHOTO_PICKED_WITH_DATA) {//本地相册
            if (resultCode == RESULT_OK) {
                // A successful result that carries no data returns without a message.
                if (data == null) {
                    return;
                }
                // The picked content URI is turned into a file path so the file can be checked for
                // existence and type before upload.
                String path = MiscUtil.getFileAbsolutePath(context, data.getData());
                File file = new File(path);
                if (!file.exists()) {
                    ToastUtils.showCenterToast(context, "所选文件不存在", false);
                    return;
                }
                // Only files that pass checkIsImage start the upload. uploadList is filled before
                // the upload settings are requested, because getUploadSuccess reads it.
                if (MiscUtil.checkIsImage(path)) {
                    uploadList = new ArrayList<>();
                    uploadList.add(new UploadBean(file, 0));
                    getP().getUploadCosInfo();
                } else {
                    ToastUtils.showCenterToast(context, "不支持的文件", false);
                }
            }
        } else if (resultCode == 888) {
            loadAlterMyInfo();
        }
    }

    /***
     * 信息填充
     */
    private void loadAlterMyInfo() {
        UserCacheEntity userEntity = UserCacheUtils.getUserEntity();
        if (userEntity != null) {
            Glide.with(context).load(userEntity.getAvatar()).into(riv_photo);
            tv_user_Name.setText(userEntity.getUser_nicename());
            tv_user_sign.setText(userEntity.getSignature());
            // Sex "2" shows the second label; any other value, including null, shows the first.
            if ("2".equals(userEntity.getSex())) {
                tv_user_sex.setText("女");
            } else {
                tv_user_sex.setText("男");
            }
        }
    }
}
