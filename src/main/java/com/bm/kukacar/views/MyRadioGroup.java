/*
 * When inflation finishes, the child tree is walked recursively and one shared listener is
 * attached to every RadioButton found. That listener unchecks the button holding mCheckedId,
 * records the new id and notifies the group listener. Buttons added after inflation are not bound.
 * The previous button is found with findViewById, so checkable buttons need distinct ids.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可嵌套的单选组：子孙中的所有 RadioButton(不只直接子 View)互斥，选中变化时回调 OnCheckedChangeListener。
 * 布局加载完成时收集其中的 RadioButton。
 */
public class MyRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(MyRadioGroup group, int checkedId);
	}

	private int mCheckedId = View.NO_ID;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored, so the setChecked(false) below re-enters this listener and
			// returns at once instead of recursing. Re-checking the current button causes no
			// callback either.
			if (!isChecked || buttonView.getId() == mCheckedId) {
				return;
			}
			if (mCheckedId != View.NO_ID) {
				View old = findViewById(mCheckedId);
				if (old instanceof CompoundButton) {
					((CompoundButton) old).setChecked(false);
				}
			}
			// The new id is recorded before the group listener runs, so getCheckedRadioButtonId
			// inside that callback already returns it.
			mCheckedId = buttonView.getId();
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(MyRadioGroup.this, mCheckedId);
			}
		}
	};

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindRadioButtons(this);
	}

	private void bindRadioButtons(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;
				if (button.isChecked()) {
					// 布局里默认选中的按钮，多个时只保留最后一个
					mChildListener.onCheckedChanged(button, true);
				}
				// Each button is bound after its preset check is handled, so buttons seen earlier
				// in the walk are already wired when a later preset button unchecks them.
				button.setOnCheckedChangeListener(mChildListener);
			} else if (child instanceof ViewGroup) {
				bindRadioButtons((ViewGroup) child);
			}
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/** 当前选中按钮的 id，未选中时为 View.NO_ID(-1) */
	public int getCheckedRadioButtonId() {
		return mCheckedId;
	}
}
