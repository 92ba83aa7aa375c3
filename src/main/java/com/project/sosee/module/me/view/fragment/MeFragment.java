/*
 * Shows the user's profile header and account actions, switching between a logged-out and a
 * logged-in layout based on the user cached by UserCacheUtils. bindUI looks up the views,
 * setListener wires the clicks, and initData, onActivityResult and onHiddenChanged all call
 * loadUser, so the header is rebuilt from the cache each time. Closing the account takes two
 * requests through MePresent: an eligibility check started by the log-off row, then, if allowed,
 * cancelCondition. After that succeeds, the same local logout as the logout button runs.
 */
package com.project.sosee.module.me.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.project.mylibrary.mvp.BaseFragment;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.main.model.UserCacheEntity;
import com.project.sosee.module.me.model.CancelConditionEntity;
import com.project.sosee.module.me.present.MePresent;
import com.project.sosee.module.me.view.activity.AboutUsActivity;
import com.project.sosee.module.me.view.activity.AlterMyInformationActivity;
import com.project.sosee.module.me.view.activity.LittleHelperActivity;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.module.me.view.activity.MyOldFeedBackActivity;
import com.project.sosee.module.me.view.activity.RetrievePassWordActivity;
import com.project.sosee.utils.UserCacheUtils;
import com.project.sosee.widget.RoundImageView;

import java.util.List;

public class MeFragment extends BaseFragment<MePresent> {
    TextView tv_about_us;
    TextView tv_feedback;
    TextView tv_my_help;
    TextView tv_alter_password;
    TextView tv_log_off;
    Button btn_login_out;

    /**
     * Header views: loadUser and loginOut toggle rl_group_info and tv_me_login so that exactly one
     * of the two is visible.
     */
    RoundImageView riv_user;
    TextView tv_me_nickname;
    TextView tv_user_id;
    RelativeLayout rl_group_info;
    TextView tv_me_login;
    ImageView iv_user_info_more;

    @Override
    public void bindUI(View rootView) {
        // rootView is the inflated fragment_me layout. Every later method uses these fields
        // without null checks, so they must be bound before any listener or callback runs.
        tv_about_us = rootView.findViewById(R.id.tv_about_us);
        tv_feedback = rootView.findViewById(R.id.tv_feedback);
        tv_my_help = rootView.findViewById(R.id.tv_my_help);
        tv_alter_password = rootView.findViewById(R.id.tv_alter_password);
        tv_log_off = rootView.findViewById(R.id.tv_log_off);
        btn_login_out = rootView.findViewById(R.id.btn_login_out);

        rl_group_info = rootView.findViewById(R.id.rl_group_info);
        riv_user = rootView.findViewById(R.id.riv_user);
        tv_me_nickname = rootView.findViewById(R.id.tv_me_nickname);
        tv_user_id = rootView.findViewById(R.id.tv_user_id);

        tv_me_login = rootView.findViewById(R.id.tv_me_login);
        iv_user_info_more = rootView.findViewById(R.id.iv_user_info_more);
    }

    @Override
    public void setListener() {
        /**
         * 关于我们
         */
        tv_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 意见反馈
         */
        tv_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback history needs a cached login. Otherwise only a centered toast asking
                // the user to log in is shown.
                if (UserCacheUtils.isLogin()) {
                    Intent intent = new Intent(context, MyOldFeedBackActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showCenterToast(context, "您尚未登录，请先登录", false);
                }
            }
        });

        /**
         * 我的帮助
         */
        tv_my_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LittleHelperActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 修改密码
         */
        tv_alter_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RetrievePassWordActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 注销账户
         */
        tv_log_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the presenter whether the account may be closed, using the cached uid
                // and token. Nothing is closed here; see isCancelConditionSuccess for the second
                // step.
                String uid = UserCacheUtils.getUserUid();
                String token = UserCacheUtils.getUserToken();
                getP().getCancelCondition(uid, token);
            }
        });

        /**
         * 退出登录
         */
        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the login only on this device; this fragment sends no request for it.
                loginOut();
            }
        });

        /**
         * 登录
         */
        tv_me_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                // Request code 1 is shared with the edit-profile screen, so onActivityResult
                // reloads the header after either one.
                startActivityForResult(intent, 1);
            }
        });

        /**
         * 编辑资料
         */
        rl_group_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlterMyInformationActivity.class);
                startActivityForResult(intent, 1);
            }
        });


    }

    /**
     * Success result of the closing request: the list is ignored and the same local logout as the
     * logout button runs.
     */
    public void isCancelSuccess(List<String> bean) {
        loginOut();
    }

    public void isCancelFailure(String errMsg) {
        ToastUtils.showShort(context, errMsg);

    }

    public void isCancelConditionSuccess(CancelConditionEntity bean) {
        // can_cancel is compared as a string. "0" blocks closing with a centered toast, "1" sends
        // the closing request, and any other value does nothing.
        String isCancel = bean.can_cancel;
        if (isCancel.equals("0")) {
            ToastUtils.showCenterToast(context, "存在未消费或未提现的财产，不可注销", false);
        } else if (isCancel.equals("1")) {
            String uid = UserCacheUtils.getUserUid();
            String token = UserCacheUtils.getUserToken();
            // The current time in milliseconds is sent as a decimal string, along with the uid and
            // token.
            long cur_time = System.currentTimeMillis();
            getP().cancelCondition(uid, token, String.valueOf(cur_time));
        }

    }

    public void isCancelConditionFailure(String errMsg) {
        ToastUtils.showShort(context, errMsg);
    }

    public void showNetworkError() {
        ToastUtils.showCenterToast(context, "网络请求失败，请稍后再试", false);

    }


    @Override
    public void initData(Bundle savedInstanceState) {
        loadUser();
    }

    /**
     * Rebuilds the header from the cache. A null entity means logged out, so the default avatar is
     * set and the login prompt replaces the info row, the arrow and the logout button.
     */
    private void loadUser() {
        UserCacheEntity user = UserCacheUtils.getUserEntity();
        if (user == null) {
            rl_group_info.setVisibility(View.GONE);
            tv_me_login.setVisibility(View.VISIBLE);

            riv_user.setImageResource(R.drawable.def_avatar);
            iv_user_info_more.setVisibility(View.GONE);
            btn_login_out.setVisibility(View.GONE);

        } else {
            String id = user.getId(); // 用户id
            String nickname = user.getUser_nicename(); // 昵称
            String avatar = user.getAvatar_thumb(); // 用户头像
            rl_group_info.setVisibility(View.VISIBLE);
            tv_me_login.setVisibility(View.GONE);

            iv_user_info_more.setVisibility(View.VISIBLE);

            // Glide loads the avatar thumbnail into the round view and shows def_avatar until the
            // image arrives.
            Glide.with(context).load(avatar).placeholder(R.drawable.def_avatar).into(riv_user);
            tv_me_nickname.setText(nickname);
            // For example, id "1024" is shown as "ID：1024".
            tv_user_id.setText("ID：" + id);
            btn_login_out.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the cache through UserCacheUtils, then applies the same view state as the logged-out
     * branch of loadUser without reading the cache again.
     */
    private void loginOut() {
        UserCacheUtils.loginOut();
        rl_group_info.setVisibility(View.GONE);
        tv_me_login.setVisibility(View.VISIBLE);

        riv_user.setImageResource(R.drawable.def_avatar);
        iv_user_info_more.setVisibility(View.GONE);
        btn_login_out.setVisibility(View.GONE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { //接受返回结果，修改用户信息
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not checked, so backing out of the login or edit screen still
        // rebuilds the header from the cache.
        if (requestCode == 1) {
            loadUser();
        }
    }


    @Override
    public MePresent newP() {
        return new MePresent(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When a host shows this fragment again after hiding it, the header is refreshed. This
        // picks up logins or logouts made elsewhere while it was hidden.
        if (!hidden) {
            loadUser();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }
}
