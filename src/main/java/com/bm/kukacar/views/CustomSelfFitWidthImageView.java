/*
 * Measures a view as wide as the offered width and as tall as the picture's aspect ratio requires.
 * Without a drawable that has a real size, normal ImageView measuring applies.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 宽度占满给定宽度、高度按图片宽高比计算的 ImageView；没有图片时按普通 ImageView 测量。
 */
public class CustomSelfFitWidthImageView extends ImageView {

	public CustomSelfFitWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// A width of 720 with a 400x300 drawable gives a height of 540. The check above avoids
			// dividing by zero for drawables that report no size, such as plain colours.
			setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
