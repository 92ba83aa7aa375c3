/*
 * Search screen that shows a fixed grid of nine goods categories and uses no presenter. initData
 * attaches the adapter to the grid and then fills it from two parallel local arrays of drawables
 * and titles. Tapping a cell shows that cell's title as a centered toast, through the callback
 * that setListener registers on the same lazily created adapter.
 */
package com.project.sosee.module.so.view.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.mylibrary.base.BaseListAdapter;
import com.project.mylibrary.base.ListItemCallback;
import com.project.mylibrary.mvp.BaseFragment;
import com.project.mylibrary.utils.ToastUtils;
import com.project.sosee.R;
import com.project.sosee.module.so.model.GoodsTypeGridEntity;
import com.project.sosee.module.so.view.adapter.SoGoodsTypeAdapter;
import com.project.sosee.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc : 搜索
 */
public class SoFragment extends BaseFragment {

    MyGridView gv_goods_type;
    SoGoodsTypeAdapter soGoodsTypeAdapter;
    List<GoodsTypeGridEntity> lists;

    /**
     * Lazy creation gives setListener and initSoGoodsTypeAdapter one shared adapter whichever runs
     * first.
     */
    public BaseListAdapter getSoGoodsTypeAdapter() {
        if (soGoodsTypeAdapter == null) {
            soGoodsTypeAdapter = new SoGoodsTypeAdapter(context);
        }
        return soGoodsTypeAdapter;
    }

    /**
     * 创建物品类型适配器
     */
    private void initSoGoodsTypeAdapter() {
        gv_goods_type.setAdapter(getSoGoodsTypeAdapter());
    }

    /**
     * 加载物品列表
     */
    public void loadGoodsTypeGrid() {
        // imageIds and titleNames are parallel: index i pairs the i-th drawable with the i-th
        // title, so index 0 is watch_accessories with "手表配饰". The loop is bounded by
        // imageIds.length, so titleNames must be at least as long.
        int[] imageIds = {R.drawable.watch_accessories, R.drawable.bags_and_handbags, R.drawable.delicious_snacks,
                R.drawable.home_cleaning, R.drawable.mother_and_baby, R.drawable.dairy, R.drawable.grain_and_oil,
                R.drawable.beverages, R.drawable.digital_home};

        String[] titleNames = {"手表配饰", "箱包手袋", "美味零食", "居家清洁", "母婴用品", "乳品烘焙", "粮油调味", "酒水饮料", "数码家电"};
        // A fresh list on each call means a repeated load replaces the grid contents instead of
        // appending to them.
        lists = new ArrayList<>();
        for (int i = 0; i < imageIds.length; i++) {
            GoodsTypeGridEntity entity = new GoodsTypeGridEntity(imageIds[i], titleNames[i]);
            lists.add(entity);
        }
        soGoodsTypeAdapter.setData(lists);
    }

    @Override
    public void bindUI(View rootView) {
        gv_goods_type = rootView.findViewById(R.id.gv_goods_type);
    }

    @Override
    public void setListener() {
        getSoGoodsTypeAdapter().setCallback(new ListItemCallback<GoodsTypeGridEntity>() {
            @Override
            public void onItemClick(int position, GoodsTypeGridEntity model, int tag) {
                ToastUtils.showCenterToast(context, model.getTitleName(), false);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initSoGoodsTypeAdapter();
        loadGoodsTypeGrid();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_so;
    }

    @Override
    public Object newP() {
        return null;
    }
}
