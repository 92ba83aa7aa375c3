/*
 * Shows an about page whose rows act as links: the back icon closes the screen, one row offers to
 * dial a fixed support number, and two rows open H5Activity with a page address and a title.
 * Dialing first goes through a runtime request for the call-phone permission, so callPhone is
 * reached only from the granted branch. There is no presenter and initData loads nothing, so all
 * behavior lives in the click listeners that setListener attaches to the views found in bindUI.
 */
package com.project.sosee.module.me.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.project.mylibrary.mvp.BaseActivity;
import com.project.mylibrary.utils.PermissionUtils;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public class AboutUsActivity extends BaseActivity {
    ImageView iv_about_us_back;
    RelativeLayout rl_a3, rl_a4, rl_a5;

    /**
     * Number passed to callPhone through the permission request; callPhone prefixes it with "tel:"
     * to form the dial URI.
     */
    final String mTelephone = "000-00000000";

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public Object newP() {
        // Returning null means this screen has no presenter, so nothing here may call getP().
        return null;
    }

    @Override
    public void bindUI(View rootView) {
        iv_about_us_back = findViewById(R.id.iv_about_us_back);
        rl_a3 = findViewById(R.id.rl_a3);
        rl_a4 = findViewById(R.id.rl_a4);
        rl_a5 = findViewById(R.id.rl_a5);
    }

    @Override
    public void setListener() {
        iv_about_us_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping this row does not dial directly; it asks for CALL_PHONE first and dials only if
        // every requested permission is granted.
        rl_a3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhonePermissions(mTelephone);
            }
        });


        rl_a4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys "url" and "WebTitle" carry the page address and header text to
                // H5Activity; the rl_a5 listener below uses the same keys with a different page id
                // and title.
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("url", "https://video.app.example/portal/page/index?id=50");
                intent.putExtra("WebTitle", "用户协议");
                startActivity(intent);
            }
        });

        rl_a5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, H5Activity.class);
                intent.putExtra("url", "https://video.app.example/portal/page/index?id=49");
                intent.putExtra("WebTitle", "隐私政策");
                startActivity(intent);
            }
        });

    }

    private void callPhonePermissions(String telephone) {
        PermissionUtils.request(this, new String[]{Manifest.permission.CALL_PHONE}, new PermissionUtils.PermissionCallBack() {
            @Override
            public void onAllGranted(String[] permissionArray) {
                callPhone(telephone);
            }

            @Override
            public void onDenied(List<Permission> shouldShowPermissionList, List<Permission> deniedPermissionList) {
                // On denial nothing is dialed; the toast tells the user to grant the phone
                // permission in system settings.
                ToastUtils.showCenterToast(context, "权限被拒绝，请在设置中手动赋予电话权限", false);
            }
        });
    }

    /***
     * 调起拨号拨打电话
     */
    protected void callPhone(String telePhone) {
        Intent intent = new Intent();
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        intent.setAction(Intent.ACTION_DIAL);           // 设置拨号的动作
        intent.setData(Uri.parse("tel:" + telePhone));  // 设置拨号地址
        startActivity(intent);
    }

}
