/*
 * Keeps an offscreen vertical LinearLayout of rows around currentItem and draws it shifted by
 * scrollingOffset, so the current row sits between two divider lines. Touches go to a
 * GestureDetector: drags call doScroll directly, and flings start the Scroller, whose steps
 * computeScroll passes to doScroll. justify then animates the remaining offset to zero. doScroll
 * moves currentItem whenever the offset passes half a row, and setCurrentItem notifies the
 * listeners. Adapter changes arrive through dataObserver.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.bm.kukacar.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列 adapter 的条目，中间一行为当前项。
 * 拖动、惯性滑动后自动对齐到最近的一项；当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 300;

	/**
	 * Registered with dataObserver in setViewAdapter; a null adapter draws nothing and ignores
	 * touches.
	 */
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * With 5 visible rows, half is 5/2 + 1 = 3, so 7 rows are built around the current item.
	 */
	private int visibleItems = 5;

	/** 每行高度，由控件高度 / visibleItems 得出 */
	private int itemHeight = 0;
	/** 当前项相对中间行的偏移(px)，正数表示内容向下移 */
	private int scrollingOffset = 0;

	/** 离屏的条目容器，绘制时平移后画到本控件上 */
	private LinearLayout itemsLayout;
	/**
	 * Index of the top built row (it may be negative). onDraw compares it with currentItem - half
	 * to detect a stale set of rows.
	 */
	private int firstItem;
	/**
	 * Set by adapter changes and tells onMeasure or onDraw to rebuild the rows.
	 */
	private boolean itemsDirty = true;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller Y already applied. Both fling and justify start from 0, so each resets this to
	 * 0.
	 */
	private int lastScrollY;
	/**
	 * Gates computeScroll. It is set by fling and justify and cleared by a touch down or when the
	 * Scroller finishes.
	 */
	private boolean isAnimating = false;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// 条目数变少时(如 31 天变 28 天)把当前项收回到最后一项
			int count = viewAdapter.getItemsCount();
			// With 31 days shrinking to 28 and index 30 selected, the wheel moves to index 27 and
			// listeners hear about it.
			if (currentItem >= count) {
				setCurrentItem(Math.max(0, count - 1));
			}
			itemsDirty = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		linePaint = new Paint();
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer re-clamp or rebuild this
		// wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 不带动画地选中 index(超出范围时取最近的有效项)，变化时通知 OnWheelChangedListener。
	 */
	public void setCurrentItem(int index) {
		// With no items the call is ignored and currentItem keeps its old value.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indices are clamped: a count of 12 and an index of 15 give 11. The offset
		// is zeroed even when the index is unchanged.
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// currentItem is already updated, so getCurrentItem inside a listener returns the new
			// value.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 重新取出当前项上下各 visibleItems / 2 + 1 行的条目 */
	private void buildItems() {
		itemsLayout.removeAllViews();
		// One extra row on each side beyond the visible half ensures partly scrolled rows at the
		// edges are still drawn.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		for (int i = firstItem; i <= currentItem + half; i++) {
			// Rows outside 0..count-1 get the adapter's empty item, and a null view becomes a
			// plain View, so there are always 2*half+1 rows at fixed positions.
			View view = i >= 0 && i < count ? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter == null ? null : viewAdapter.getEmptyItem(null, itemsLayout);
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		itemsDirty = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemsDirty) {
			buildItems();
		}
		// A width that is not exact is measured unspecified, so the rows report their natural
		// width.
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int rowHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			rowHeight = Math.max(rowHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
		}
		int width = resolveSize(itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// The preferred height is the tallest row times visibleItems, which the parent may
		// override.
		int height = resolveSize(rowHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The row height comes from the actual height: 250px over 5 rows gives 50.
		itemHeight = (bottom - top) / visibleItems;
		layoutItems();
	}

	/** 每行固定为 itemHeight 高，铺满控件宽度 */
	private void layoutItems() {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			// Every row is forced to itemHeight before the layout is measured at this view's width
			// and laid out offscreen.
			itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
		}
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int half = visibleItems / 2 + 1;
		// setCurrentItem does not mark the rows dirty, so a changed currentItem is detected here
		// by the firstItem mismatch.
		if (itemsDirty || firstItem != currentItem - half) {
			buildItems();
			layoutItems();
		}
		// The top of the middle row: with a height of 250 and rows of 50 it is 100.
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.save();
		// Row number half (the current item) lands at centerTop + scrollingOffset. In the example
		// above, 100 + 0 - 3*50 = -50 for the first row, which puts the current row at 100.
		canvas.translate(0, centerTop + scrollingOffset - half * itemHeight);
		itemsLayout.draw(canvas);
		canvas.restore();

		// 中间选中行的上下分隔线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when ignored, so a disabled or empty wheel still swallows
		// touches.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// During a move, parents such as scroll views are stopped from taking the vertical
			// drag away.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The detector handles up only for a tap or a fling. A slow drag ending in up or cancel
		// therefore reaches justify here, and a fling justifies later from computeScroll.
		if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops any fling or snap in progress; the offset stays where it is, and the
			// next drag continues from it.
			scroller.forceFinished(true);
			isAnimating = false;
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			justify();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so it is negated to make a downward
			// drag a positive offset.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			// The bounds are huge so that doScroll's clamp, not the Scroller, stops the fling at
			// the first or last item.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
			isAnimating = true;
			invalidate();
			return true;
		}
	};

	/**
	 * 按 delta 像素移动内容，偏移超过半行时切换当前项；首尾不能越界。
	 *
	 * @return 是否撞到了首尾
	 */
	private boolean doScroll(int delta) {
		int count = viewAdapter.getItemsCount();
		int offset = scrollingOffset + delta;
		// 允许的偏移范围：当前项最多移到第 0 项或最后一项
		int max = currentItem * itemHeight;
		// Offset limits: with 12 items, currentItem 2 and rows of 50, the content can move from
		// +100 (item 0 centred) down to -450 (item 11 centred).
		int min = (currentItem - count + 1) * itemHeight;
		boolean clamped = offset > max || offset < min;
		offset = Math.max(min, Math.min(max, offset));
		// An offset of 30 with rows of 50 rounds to 1, so item 1 becomes current and the offset
		// left over is 30 - 50 = -20.
		int moved = Math.round((float) offset / itemHeight);
		if (moved != 0) {
			setCurrentItem(currentItem - moved);
		}
		// This must follow setCurrentItem, which resets scrollingOffset to 0 and would otherwise
		// drop the remainder.
		scrollingOffset = offset - moved * itemHeight;
		invalidate();
		return clamped;
	}

	@Override
	public void computeScroll() {
		if (!isAnimating) {
			return;
		}
		// Each frame applies only the change since the last frame, because doScroll expects
		// relative deltas.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0 && doScroll(delta)) {
				// Reaching an end stops the fling; the next computeScroll then takes the else
				// branch and justifies.
				scroller.forceFinished(true);
			}
			invalidate();
		} else {
			isAnimating = false;
			// After a snap finishes the offset is 0, so this call does nothing and the animation
			// stops.
			justify();
		}
	}

	/** 滑动停止后对齐到当前项 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolling from 0 to -offset sums to exactly the remaining offset: an offset of 20
			// animates from 0 to -20 over 300ms, leaving the current row centred.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			isAnimating = true;
			invalidate();
		}
	}
}
