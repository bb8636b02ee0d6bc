/*
 * Pages through a caller-owned list of fragments and supplies optional tab titles by position.
 */
package com.bm.kukacar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器。持有调用方的列表引用，列表增加后 notifyDataSetChanged 即可。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;
	private String[] titles;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The titles array may be null or shorter than the fragment list; such pages get a null
		// title instead of an index error.
		return titles == null || position >= titles.length ? null : titles[position];
	}
}
