/*
 * Horizontal scroll view holding one LinearLayout of weighted TextView tabs built from the pager's
 * adapter. setViewPager installs a PageListener and builds the tabs. The listener writes
 * currentPosition and currentPositionOffset, scrolls the strip and invalidates, and onDraw reads
 * those two fields to place the indicator. notifyDataSetChanged needs pager already set and must
 * be called again whenever the page count or titles change.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签(文字取自 adapter.getPageTitle，null 显示为空)，
 * 当前页下方画指示线并随滑动移动；点标签切到对应页。标签放得下时平分宽度，放不下时可横向滚动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout tabsContainer;
	private ViewPager pager;
	private int tabCount;

	/**
	 * Index of the page at the left of the visible pair while dragging; it is written by
	 * PageListener and notifyDataSetChanged.
	 */
	private int currentPosition = 0;
	/**
	 * Fraction from 0 to 1 of the way toward the next page; 0 means the strip is at rest.
	 */
	private float currentPositionOffset = 0f;

	private Paint indicatorPaint;
	private int indicatorHeight;
	/** 滚动时让当前标签离左边的距离 */
	private int scrollOffset;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// fillViewport stretches the tab container to at least the viewport width, so the weighted
		// tabs share it when they fit.
		setFillViewport(true);
		// A ViewGroup skips its own onDraw by default, and the indicator would never be drawn
		// without this line.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 3 the indicator is 6px tall and the
		// scroll offset is 156px.
		indicatorHeight = (int) (2 * density + 0.5f);
		scrollOffset = (int) (52 * density + 0.5f);
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(0xFFFF6600);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// support-v4 r7 的 ViewPager 只有 setOnPageChangeListener
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	/** 按 adapter 当前的页数和标题重建标签 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		tabCount = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		// The indicator is put back on the pager's current page, with no partial offset, after
		// every rebuild.
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		requestLayout();
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextSize(15);
		tab.setTextColor(0xFF333333);
		int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
		tab.setPadding(padding, 0, padding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(position);
			}
		});
		// Width 0 with weight 1 splits the container width evenly among the tabs.
		tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
	}

	private void scrollToChild(int position, int offset) {
		if (position < 0 || position >= tabCount) {
			return;
		}
		// The target is the tab's left edge plus the drag offset. The strip then shifts back by
		// scrollOffset, except for the first tab at rest, which stays flush with the left edge.
		// For a tab at left 400 at rest with scrollOffset 156, it scrolls to 244.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Guards against drawing between a tab rebuild and the next layout, when currentPosition
		// may point past the children.
		if (tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
			return;
		}
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// 滑动中时指示线在当前和下一个标签之间插值
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			// At offset 0.25, between a tab at left 0 and the next tab at left 200, the left edge
			// of the line is 50; the right edge is computed the same way.
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = left + currentPositionOffset * (nextTab.getLeft() - left);
			right = right + currentPositionOffset * (nextTab.getRight() - right);
		}
		int height = getHeight();
		// The indicator fills the bottom indicatorHeight pixels under the current tab span.
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabCount) {
				// The page fraction is turned into pixels of the current tab's own width, so wide
				// and narrow tabs scroll proportionally.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
		}

		/**
		 * Left empty on purpose: the position comes from onPageScrolled while moving and from the
		 * idle state once settled.
		 */
		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// Once scrolling stops, the strip snaps to the settled page with no offset, which
				// covers jumps that report no intermediate scroll.
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
		}
	}
}
