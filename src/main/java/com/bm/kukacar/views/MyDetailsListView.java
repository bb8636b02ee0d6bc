package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在其他列表(头部)中的 ListView：高度撑开到显示全部行，自身不滚动。
 */
public class MyDetailsListView extends ListView {

	public MyDetailsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height this large makes ListView measure every row. Shifting right by 2 keeps
		// the size inside the 30 bits a MeasureSpec allows below its mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
