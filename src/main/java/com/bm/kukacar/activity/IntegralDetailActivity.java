/*
 * Points detail screen: it shows the current user's point balance above two tabs, income and
 * spending, each a fragment in a ViewPager driven by a sliding tab strip.
 */
package com.bm.kukacar.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.MyFragmentPagerAdapter;
import com.bm.kukacar.bean.UserBean;
import com.bm.kukacar.fragment.PointIncomeFragment;
import com.bm.kukacar.fragment.PointSpendingFragment;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.UserInfoUtil;
import com.bm.kukacar.views.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人积分详细
 */
public class IntegralDetailActivity extends BaseActivity {

	private PagerSlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	private MyFragmentPagerAdapter viewPagerAdapter;
	private List<Fragment> listData = new ArrayList<Fragment>();
	/**
	 * Titles in the same order as the fragments added in initFragments: income first, spending
	 * second.
	 */
	private final String[] tabNames = { "积分收入", "积分支出" };
	private TextView mTvIntegral;

	@Override
	public int inflateContentView() {
		return R.layout.activity_integral_detail;
	}

	@Override
	public void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_title);
		mTvIntegral = (TextView) findViewById(R.id.tv_integration);
	}

	@Override
	public void init() {
		setTitleText("积分明细");
		UserBean user = UserInfoUtil.getInstance(this).getCurrentUser();
		// Without a current user the balance keeps its layout default.
		if (user != null) {
			mTvIntegral.setText(Tools.getFloatDotStr(user.point));
		}
		// The adapter holds listData, which is still empty here. initFragments fills it afterwards
		// and notifies both the adapter and the tab strip, so the tabs appear once the fragments
		// are added.
		viewPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), listData, tabNames);
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setCurrentItem(0);
		mSlidingTabStrip.setViewPager(mViewPager);
		initFragments();
	}

	@Override
	public void addListeners() {

	}

	private void initFragments() {
		PointIncomeFragment incomeFragment = new PointIncomeFragment();
		PointSpendingFragment spendingFragment = new PointSpendingFragment();

		listData.add(incomeFragment);
		listData.add(spendingFragment);
		viewPagerAdapter.notifyDataSetChanged();
		mSlidingTabStrip.notifyDataSetChanged();
	}

}
