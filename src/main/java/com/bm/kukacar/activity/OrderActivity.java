/*
 * Shows the user's orders as three swipeable pages under a sliding tab strip. initFragments builds
 * one OrderFragment per tab and passes each its index through the "order_type" argument. init then
 * hands the fragments and the tab titles to a pager adapter, sets that adapter on the ViewPager
 * and binds the tab strip to the pager.
 */
package com.bm.kukacar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MyFragmentPagerAdapter;
import com.bm.kukacar.fragment.OrderFragment;
import com.bm.kukacar.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 */
public class OrderActivity extends BaseActivity {

    /**
     * 存放标题的集合
     */
    private String[] tabNames = {"洗车订单", "其他服务订单", "已取消订单"};
    /**
     * 滑动标题栏
     */
    private PagerSlidingTabStrip mSlidingTabStrip;
    /**
     * 显示页面的容器
     */
    private ViewPager mViewPager;

    private MyFragmentPagerAdapter viewPagerAdapter;
    /**
     * 存放页面的集合
     */
    private List<Fragment> listData = new ArrayList<Fragment>();

    @Override
    public int inflateContentView() {
        return R.layout.activity_service_detail_layout;
    }

    @Override
    public void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.vp_contain);
        mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pst_tab);
    }

    @Override
    public void init() {
        setTitleText("我的订单");
        initFragments();
        // listData must already be filled, since the adapter is built from it; the adapter
        // receives listData and tabNames together, three entries each.
        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listData, tabNames);
        mViewPager.setAdapter(viewPagerAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    public void addListeners() {
    }

    private void initFragments() {
        // The bound of 3 matches the three tab titles, and index i becomes the fragment's
        // "order_type": the first tab gets 0, the second 1 and the third 2.
        for (int i = 0; i < 3; i++) {
            OrderFragment fragment = new OrderFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("order_type", i);
            fragment.setArguments(bundle);
            listData.add(fragment);
        }
    }


}
