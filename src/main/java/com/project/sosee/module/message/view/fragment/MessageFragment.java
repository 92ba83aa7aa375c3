/*
 * Shows the signed-in user's message list with loading, empty, error and no-network states in one
 * MultipleStatusView. loadMessage decides the path: with a cached id and token it shows loading
 * and asks the presenter for the list; otherwise it shows a no-login layout. The public callbacks
 * getMessageSuccess, getMessageFailure and showNetworkError then set the final state. From the
 * no-login layout, the retry view opens login with request code 2, and a result of 999 for that
 * request reloads the list. The list also reloads each time the fragment is shown again, and
 * tapping a row opens the details screen with that message.
 */
package com.project.sosee.module.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.droidlover.xrecyclerview.RecyclerAdapter;
import cn.droidlover.xrecyclerview.RecyclerItemCallback;

import com.classic.common.MultipleStatusView;
import com.project.mylibrary.mvp.BaseFragment;
import com.project.mylibrary.utils.RecyclerViewUtils;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.me.view.activity.LoginActivity;
import com.project.sosee.module.message.model.MainMessageEntity;
import com.project.sosee.module.message.present.MessagePresent;
import com.project.sosee.module.message.view.activity.MessageDetailsActivity;
import com.project.sosee.module.message.view.adapter.MessageAdapter;
import com.project.sosee.utils.UserCacheUtils;

import java.util.List;

/**
 * @desc : 消息
 */
public class MessageFragment extends BaseFragment<MessagePresent> {

    RecyclerView rlv_message;
    MessageAdapter mAdapter;
    MultipleStatusView msv_message;

    @Override
    public void bindUI(View rootView) {
        rlv_message = rootView.findViewById(R.id.rlv_message);
        msv_message = rootView.findViewById(R.id.msv_message);
    }

    @Override
    public void setListener() {
        // The retry listener can fire for more than one view, so only empty_retry_view starts
        // login; request code 2 is what onActivityResult matches on its return.
        msv_message.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击无数据的登录按钮
                if (v.getId() == R.id.empty_retry_view) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });

        //列表点击事件
        getAdapter().setRecItemClick(new RecyclerItemCallback<MainMessageEntity, MessageAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, MainMessageEntity model, int tag, MessageAdapter.ViewHolder holder) {
                Intent intent = new Intent(context, MessageDetailsActivity.class);
                // The whole entity travels in the intent, which compiles only because
                // MainMessageEntity is Serializable or Parcelable.
                intent.putExtra("MessageEntity", model);
                startActivity(intent);
            }
        });
    }

    /**
     * Lazy creation means setListener and initAdapter get the same instance whichever runs first.
     */
    public RecyclerAdapter getAdapter() {
        if (mAdapter == null) {
            mAdapter = new MessageAdapter(context);
        }
        return mAdapter;
    }

    /**
     * 创建适配器
     */
    private void initAdapter() {
        RecyclerView.LayoutManager layoutManager = RecyclerViewUtils.getLayoutManager(context, 1);
        RecyclerViewUtils.setLayoutManager(rlv_message, layoutManager, context);
        rlv_message.setAdapter(getAdapter());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initAdapter();
        loadMessage();
    }

    /**
     * 加载消息
     */
    private void loadMessage() {
        // isLogin needs both the cached id and the token to be non-empty, so a cached entity with
        // only an id still counts as logged out.
        if (UserCacheUtils.isLogin()) {
            msv_message.showLoading();
            String userUid = UserCacheUtils.getUserUid();
            String userToken = UserCacheUtils.getUserToken();
            getP().getMessageList(userUid, userToken);
        } else {
            // MATCH_PARENT in both directions makes the no-login layout fill the whole status
            // view.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            msv_message.showEmpty(R.layout.view_no_login_message, layoutParams);
        }
    }

    /**
     * 获取消息成功
     */
    public void getMessageSuccess(List<MainMessageEntity> list) {
        mAdapter.setData(list);
        // The count is read back from the adapter after setData, so 0 items gives showEmpty and 3
        // items give showContent.
        if (getAdapter().getItemCount() < 1) {
            // The no-argument showEmpty uses the view's default empty layout, not the no-login
            // layout that loadMessage shows.
            msv_message.showEmpty();
        } else {
            msv_message.showContent();
        }
    }

    /**
     * 获取消息失败
     */
    public void getMessageFailure(String message) {
        ToastUtils.showShort(context, message);
        msv_message.showError();
    }

    /**
     * 显示网络错误
     */
    public void showNetworkError(){
        msv_message.showNoNetwork();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login launched from the retry view (request 2) returning result 999 triggers a
        // reload; any other result leaves the no-login state in place.
        if (requestCode == 2 && resultCode == 999) {
            loadMessage();
        }
    }

    @Override
    public MessagePresent newP() {
        return new MessagePresent(context);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloading on every reveal makes a login or logout done elsewhere show up when this tab
        // returns.
        if (!hidden) {
            loadMessage();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }
}
