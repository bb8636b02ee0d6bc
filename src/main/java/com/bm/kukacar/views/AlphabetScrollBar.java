/*
 * Draws the 26 letters in equal-height slots and maps the touch Y position to a slot. On down and
 * move it shows that letter in the notice TextView and passes it to the listener; on up and cancel
 * it hides the notice. setTextView and setOnTouchBarListener must both be called before the first
 * touch, because onTouchEvent uses both without null checks.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 竖排 A-Z 字母条。按下或滑动时把手指所在的字母显示在提示 TextView 中并回调 OnTouchBarListener，
 * 抬起时隐藏提示。
 */
public class AlphabetScrollBar extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private OnTouchBarListener mOnTouchBarListener;
	private TextView mTextViewNotice;
	private Paint mPaint;
	private float mMaxTextSize;

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF666666);
		// The 12sp cap is turned into pixels once. onDraw uses the smaller of this cap and 80% of
		// a slot's height.
		mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mOnTouchBarListener = listener;
	}

	/** 显示当前字母的提示框 */
	public void setTextView(TextView textView) {
		mTextViewNotice = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float singleHeight = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(mMaxTextSize, singleHeight * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
			// Puts the baseline half a text size below the middle of slot i, roughly centring each
			// letter vertically.
			float y = singleHeight * i + (singleHeight + mPaint.getTextSize()) / 2;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Y is scaled to a slot index. With a height of 520 and a touch at Y 130,
				// 130/520*26 = 6.5, which truncates to 6, so "G" is chosen. The clamp below keeps
				// drags above or below the bar at "A" or "Z".
				int index = (int) (event.getY() / getHeight() * LETTERS.length);
				index = Math.max(0, Math.min(LETTERS.length - 1, index));
				mTextViewNotice.setText(LETTERS[index]);
				mTextViewNotice.setVisibility(View.VISIBLE);
				mOnTouchBarListener.onTouch(LETTERS[index]);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mTextViewNotice.setVisibility(View.GONE);
				break;
		}
		// Returning true for every action keeps move and up events coming to this view after the
		// down.
		return true;
	}
}
