/*
 * Shows three financial service pages as swipeable tabs. initFragments creates one
 * ServiceDetailFragment per service type in the same order as tabNames. Those fragments and the
 * names go into the pager adapter, and the tab strip is bound to the pager.
 */
package com.bm.kukacar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MyFragmentPagerAdapter;
import com.bm.kukacar.fragment.ServiceDetailFragment;
import com.bm.kukacar.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 金融服务
 */
public class FinanceServiceActivity extends BaseActivity {

    private MyFragmentPagerAdapter viewPagerAdapter;
    private PagerSlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    /**
     * The order must match the service types 4, 5 and 6 created in initFragments, because tab i
     * shows fragment i.
     */
    private String[] tabNames = {"车贷", "车辆抵押", "保险"};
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
        setTitleText("金融服务");
        // Must run before the adapter is created, since the adapter receives listData.
        initFragments();
        viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), listData, tabNames);
        mViewPager.setAdapter(viewPagerAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);

    }

    @Override
    public void addListeners() {
    }

    private void initFragments() {
        // 服务类型 4 车贷，5 车辆抵押，6 保险
        for (int i = 4; i < 7; i++) {
            ServiceDetailFragment fragment = new ServiceDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("service_type", i);
            fragment.setArguments(bundle);
            listData.add(fragment);
        }

    }

}
