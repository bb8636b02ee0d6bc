/*
 * Sets the height from the measured width times RATIO, so the space is reserved before any image
 * loads.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 按固定宽高比(1:1)确定高度的 ImageView：高度 = 宽度 × RATIO，图片加载前就占好位置。
 */
public class CustomSelfProportionImageView extends ImageView {

	/** 高 / 宽 */
	private static final float RATIO = 1f;

	public CustomSelfProportionImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The width comes from the normal measure pass, and only the height is replaced: a width
		// of 300 gives a height of 300.
		setMeasuredDimension(width, (int) (width * RATIO));
	}
}
