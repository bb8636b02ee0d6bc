/*
 * Shows one icon per real page of a ViewPager inside a horizontally scrollable row and keeps the
 * icon of the current page selected. setViewPager takes over the pager's page-change listener and
 * builds the icons through notifyDataSetChanged. Each page change then reaches onPageSelected,
 * which reselects an icon and forwards the callback to the listener given through
 * setOnPageChangeListener. The pager's adapter must be an IconPagerAdapter, and setViewPager must
 * run before setCurrentItem or notifyDataSetChanged, since both read mViewPager.
 */
package com.bm.kukacar.views.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图标页码指示器：pager 的 adapter 须实现 IconPagerAdapter。
 * 为每个真实页(getRealCount，不含轮播补齐的页)放一个 getIconResId 图标，当前页的图标 setSelected(true)；
 * 轮播时用 position % getRealCount() 找到对应图标。
 */
public class IconPageIndicator extends HorizontalScrollView implements PageIndicator {

	/**
	 * Holds the icons; its child at index i is the icon of real page i, which is the index
	 * selectIcon compares against.
	 */
	private LinearLayout mIconsLayout;
	private ViewPager mViewPager;
	/**
	 * Receives every callback this indicator gets from the pager, because the indicator occupies
	 * the pager's own listener slot.
	 */
	private ViewPager.OnPageChangeListener mListener;

	public IconPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mIconsLayout = new LinearLayout(context);
		// The row wraps its content so the scroll view can scroll once the icons are wider than
		// the indicator.
		addView(mIconsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// support-v4 r7 的 ViewPager 只有 setOnPageChangeListener，其他监听经 setOnPageChangeListener 转发
		view.setOnPageChangeListener(this);
		// Builds the icons at once, so the adapter must already be set and must be an
		// IconPagerAdapter, or the cast inside throws.
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// Runs after setViewPager, because setCurrentItem uses mViewPager.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// Selects the icon directly as well as through the listener callback, so the icon is right
		// even if the pager reports no selection.
		selectIcon(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mIconsLayout.removeAllViews();
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		int count = adapter.getRealCount();
		// Turns 4 dp into pixels rounded to the nearest: at density 1.5, 4 * 1.5 + 0.5 = 6.5 gives
		// 6; at density 2, 8.5 gives 8.
		int padding = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		for (int i = 0; i < count; i++) {
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			icon.setPadding(padding, 0, padding, 0);
			mIconsLayout.addView(icon);
		}
		// The new icons all start unselected, so the current page is marked again after every
		// rebuild.
		selectIcon(mViewPager.getCurrentItem());
		requestLayout();
	}

	/** 选中 pager 第 position 页对应的图标 */
	private void selectIcon(int position) {
		IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
		int realCount = adapter.getRealCount();
		// Leaves all icons as they are when there are no real pages, and keeps the modulo below
		// from dividing by zero.
		if (realCount == 0) {
			return;
		}
		// With a carousel of 3 real pages, pager position 7 gives 7 % 3 = 1, the second icon;
		// without one, a position past the last icon selects none.
		int index = adapter.canCarousel() ? position % realCount : position;
		for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
			mIconsLayout.getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Updates the icon before passing the event on to the outer listener.
		selectIcon(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
