/*
 * Hosts two tabs, buy and sell, as BuyFragment and SellFragment in a ViewPager with a
 * PagerSlidingTabStrip on top, and hides the shared title bar. init attaches the adapter to the
 * still-empty listData, and initFragments then fills it and notifies both the adapter and the
 * strip.
 */
package com.bm.kukacar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MyFragmentPagerAdapter;
import com.bm.kukacar.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车的fragment
 */
public class UsedCarSaleFragment extends BaseFragmentWithTitleBar {

    private ViewPager mViewPager;

    private MyFragmentPagerAdapter viewPagerAdapter;
    /**
     * Matches the order in which initFragments adds the fragments: index 0 buy, index 1 sell.
     */
    private final String[] tabNames = {"我要买", "我要卖"};
    private PagerSlidingTabStrip mSlidingTabStrip;
    private List<Fragment> listData = new ArrayList<Fragment>();

    @Override
    protected int inflateContentView() {
        return R.layout.fragment_used_car_sale;
    }

    @Override
    protected void findViews(View view) {
        mSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_title);
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
    }

    @Override
    protected void init() {
        hideTitleBar();

        viewPagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), listData, tabNames);
        mViewPager.setAdapter(viewPagerAdapter);
        mSlidingTabStrip.setViewPager(mViewPager);

        initFragments();
    }

    @Override
    protected void addListeners() {

    }

    private void initFragments() {
        BuyFragment buyFragment = new BuyFragment();
        listData.add(buyFragment);

        SellFragment sellFragment = new SellFragment();
        listData.add(sellFragment);

        // The adapter is notified before the strip, so the strip rebuilds its tabs after the pager
        // knows both pages.
        viewPagerAdapter.notifyDataSetChanged();
        mSlidingTabStrip.notifyDataSetChanged();
    }
}
