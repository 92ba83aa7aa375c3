/*
 * Runs a feedback form with a text box and one optional attached image, then submits both through
 * MyOldFeedBackPresent. The image path goes: permission request, system picker, onActivityResult,
 * presenter call for upload credentials, then getUploadSuccess. getUploadSuccess uploads the file
 * held in uploadList and stores its public address in mUrl. The submit button sends the text, user
 * uid and token, app version, the platform "Android" and mUrl. mUrl stays null if no upload has
 * succeeded.
 */
package com.project.sosee.module.me.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.CommonUtils;
import com.project.mylibrary.utils.PermissionUtils;
import com.project.mylibrary.utils.StringUtil;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.frame.upload.QiNiuUploadOperation;
import com.project.sosee.frame.upload.UploadBean;
import com.project.sosee.frame.upload.UploadCallback;
import com.project.sosee.global.MyApplication;
import com.project.sosee.module.me.model.OldFeedBackEntity;
import com.project.sosee.module.me.model.UploadCosInfoVOEntity;
import com.project.sosee.module.me.present.MyOldFeedBackPresent;
import com.project.sosee.utils.MiscUtil;
import com.project.sosee.utils.UserCacheUtils;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyOldFeedBackActivity extends BaseActivity<MyOldFeedBackPresent> {

    ImageView iv_old_feedback;
    EditText et_old_feedback;
    TextView tv_old_editStatus;
    Button btn_old_feedback;
    ImageView iv_add_feedback;

    /**
     * 七牛相关配置
     */
    List<UploadBean> uploadList;
    /**
     * Holds the remote address of the last image uploaded successfully; it is null until then and
     * is sent as-is with the feedback.
     */
    String mUrl;

    /**
     * Request code that onActivityResult matches to recognise a result from the image picker.
     */
    private final int PHOTO_PICKED_WITH_DATA = 1001;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void bindUI(View rootView) {
        iv_old_feedback = findViewById(R.id.iv_old_feedback);
        et_old_feedback = findViewById(R.id.et_old_feedback);
        tv_old_editStatus = findViewById(R.id.tv_old_editStatus);
        btn_old_feedback = findViewById(R.id.btn_old_feedback);
        iv_add_feedback = findViewById(R.id.iv_add_feedback);
    }

    @Override
    public void setListener() {
        iv_old_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et_old_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length over a fixed 200, for example 35 characters
                // gives "35/200". Nothing here stops input past 200.
                tv_old_editStatus.setText(s.length() + "/200");
                String feedback = et_old_feedback.getText().toString();
                // Submit is enabled only while the text is non-empty.
                if (!TextUtils.isEmpty(feedback)) {
                    btn_old_feedback.setAlpha(1.0f);
                    btn_old_feedback.setEnabled(true);
                } else {
                    btn_old_feedback.setAlpha(0.4f);
                    btn_old_feedback.setEnabled(false);
                }
            }
        });
        btn_old_feedback.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // uid and token come from the user cache at tap time. mUrl is passed whether or
                // not an image was attached.
                String feedback = et_old_feedback.getText().toString();
                String uid = UserCacheUtils.getUserUid();
                String token = UserCacheUtils.getUserToken();
                String version = CommonUtils.getVersionName(MyApplication.getContext());
                getP().addFeedBack(uid, token, version, "Android", feedback, mUrl);
            }
        });
        iv_add_feedback.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openPermission();
            }
        });
    }

    public void openPermission() {
        // Both storage permissions must be granted before the picker opens; any denial only shows
        // a toast asking the user to grant storage access in settings.
        PermissionUtils.request(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallBack() {
            @Override
            public void onAllGranted(String[] permissions) {
                openPhoto();
            }

            @Override
            public void onDenied(List<Permission> shouldShowPermissions, List<Permission> deniedPermissions) {
                ToastUtils.showCenterToast(context, "权限被拒绝，请在设置中手动赋予存储权限", false);
            }
        });
    }

    public void openPhoto() {
        Intent getAlbum = new Intent(Intent.ACTION_PICK, null);
        getAlbum.setType("image/*");
        getAlbum.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpeg"});
        startActivityForResult(getAlbum, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                // A cancelled pick or any other result code is ignored.
                if (resultCode == RESULT_OK) {
                    // A successful result with no Intent is dropped without any message.
                    if (data == null) return;
                    // The content Uri is resolved to a file path, and the file must exist on disk
                    // before it goes any further.
                    String path = MiscUtil.getFileAbsolutePath(context, data.getData());
                    File newFile = new File(path);
                    if (!newFile.exists()) {
                        ToastUtils.showCenterToast(context, "所选文件不存在", false);
                        return;
                    }
                    // Only files that pass checkIsImage are kept. uploadList is replaced by a new
                    // one-item list, so a later pick replaces the earlier file. The upload itself
                    // waits until getUploadCosInfo's credentials reach getUploadSuccess.
                    if (MiscUtil.checkIsImage(path)) {
                        uploadList = new ArrayList<>();
                        uploadList.add(new UploadBean(newFile, 0));
                        getP().getUploadCosInfo();
                    } else {
                        ToastUtils.showCenterToast(context, "不支持的文件", false);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public MyOldFeedBackPresent newP() {
        return new MyOldFeedBackPresent(context);
    }

    public void showNetworkError() {
        ToastUtils.showShort(context, "网络请求失败，请稍后再试");
    }

    /**
     * A null entity leaves the screen open with no message; only a non-null one shows "submitted"
     * and closes.
     */
    public void addFeedBackSuccess(OldFeedBackEntity entity) {
        if (entity != null) {
            ToastUtils.showCenterToast(context, "提交成功", false);
            finish();
        }
    }

    public void addFeedBackFailure(String msg) {
        ToastUtils.showCenterToast(context, msg, false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_old_feedback;
    }

    public void getUploadSuccess(List<UploadCosInfoVOEntity> entityList) {
        // A null or empty list ends the flow silently. Otherwise only the first entry's
        // credentials are used.
        if (entityList == null || entityList.size() <= 0) return;
        UploadCosInfoVOEntity uploadCosInfoVOEntity = entityList.get(0);
        // The upload runs only for the "qiniu" cloud type; any other type does nothing.
        if (uploadCosInfoVOEntity.cloudtype.equals("qiniu")) {
            String qiniuToken = uploadCosInfoVOEntity.qiniuInfo.qiniuToken;
            String qiniu_zone = uploadCosInfoVOEntity.qiniuInfo.qiniu_zone;
            new QiNiuUploadOperation(qiniuToken, qiniu_zone).upload(uploadList, true, new UploadCallback() {
                @Override
                public void onFinish(List<UploadBean> uploadBeans, boolean success) {
                    // On success the first bean's remote file name is joined to the fixed base
                    // address to form mUrl. The image is then loaded into the add button,
                    // replacing its icon as a preview. A failed upload leaves mUrl and the preview
                    // unchanged.
                    if (success) {
                        String remoteFileName = uploadBeans.get(0).getRemoteFileName();
                        mUrl = StringUtil.contact("https://source.app.example/", remoteFileName);
                        Glide.with(context).load(mUrl).into(iv_add_feedback);
                    }
                }
            });
        }
    }

    public void getUploadFailure(String msg) {
        ToastUtils.showCenterToast(context, msg, false);
    }
}
