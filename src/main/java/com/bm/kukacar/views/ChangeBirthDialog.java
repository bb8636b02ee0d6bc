/*
 * Bottom-anchored dialog with year, month and day WheelViews, each backed by a NumberAdapter. A
 * change on the year or month wheel runs updateDays, which sets the day adapter's maximum; the
 * adapter's observable then tells the day wheel, which pulls its selection back into range. Wheel
 * positions are indices: year = MIN_YEAR + index, and month or day = index + 1. Confirm reports
 * these values as strings and cancel does not; both buttons dismiss.
 */
package com.bm.kukacar.views;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.WheelViewAdapter;

import java.util.Calendar;

/**
 * 生日选择对话框：年/月/日三个滚轮，年月变化时更新当月天数。
 * 确定时以纯数字字符串(如 "1990"、"5"、"12")回调 OnBirthListener 并关闭。
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {

	/**
	 * Year wheel index 0 stands for this year. The wheel's upper bound is the current year at
	 * construction time.
	 */
	private static final int MIN_YEAR = 1900;

	public interface OnBirthListener {
		void onClick(String year, String month, String day);
	}

	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private NumberAdapter dayAdapter;
	private OnBirthListener onBirthListener;

	public ChangeBirthDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_change_birth);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);

		wvYear = (WheelView) findViewById(R.id.wv_birth_year);
		wvMonth = (WheelView) findViewById(R.id.wv_birth_month);
		wvDay = (WheelView) findViewById(R.id.wv_birth_day);
		wvYear.setViewAdapter(new NumberAdapter(context, MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR), "年"));
		wvMonth.setViewAdapter(new NumberAdapter(context, 1, 12, "月"));
		dayAdapter = new NumberAdapter(context, 1, 31, "日");
		wvDay.setViewAdapter(dayAdapter);

		// A single listener serves both wheels; it ignores which wheel moved and recomputes the
		// day count from both.
		OnWheelChangedListener dayRangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(dayRangeListener);
		wvMonth.addChangingListener(dayRangeListener);
		findViewById(R.id.tv_birth_cancel).setOnClickListener(this);
		findViewById(R.id.tv_birth_sure).setOnClickListener(this);
	}

	/**
	 * 设置初始日期，month 从 1 开始
	 */
	public void setDate(int year, int month, int day) {
		// Out-of-range values are clamped by WheelView.setCurrentItem. updateDays is called
		// explicitly because the month listener fires only when the index actually changes. It
		// runs before the day is set, so day 31 is not clamped against an older, shorter month.
		wvYear.setCurrentItem(year - MIN_YEAR);
		wvMonth.setCurrentItem(month - 1);
		updateDays();
		wvDay.setCurrentItem(day - 1);
	}

	public void setBirthdayListener(OnBirthListener onBirthListener) {
		this.onBirthListener = onBirthListener;
	}

	/** 按选中的年月设置天数，当前日超出时由 WheelView 收回到最后一天 */
	private void updateDays() {
		// clear() resets every field, so only the chosen year, month and day 1 count. The month
		// wheel index goes in unchanged because Calendar months are also zero-based. February of a
		// leap year gives 29.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(MIN_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		// If the day wheel's index was 30 (day 31) and the new maximum is 30, the count becomes 30
		// and the wheel moves to index 29, which is day 30.
		dayAdapter.setMax(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		// Cancel also reaches dismiss below. With no listener set, confirm only closes the dialog.
		if (v.getId() == R.id.tv_birth_sure && onBirthListener != null) {
			onBirthListener.onClick(String.valueOf(MIN_YEAR + wvYear.getCurrentItem()),
					String.valueOf(wvMonth.getCurrentItem() + 1),
					String.valueOf(wvDay.getCurrentItem() + 1));
		}
		dismiss();
	}

	/**
	 * min..max 的数字条目，显示时带单位
	 */
	private static class NumberAdapter implements WheelViewAdapter {
		private Context context;
		private int min;
		private int max;
		private String unit;
		private DataSetObservable observable = new DataSetObservable();

		NumberAdapter(Context context, int min, int max, String unit) {
			this.context = context;
			this.min = min;
			this.max = max;
			this.unit = unit;
		}

		void setMax(int max) {
			// Observers are notified only on a real change, so an unchanged day count causes no
			// rebuild or re-clamp.
			if (this.max != max) {
				this.max = max;
				observable.notifyChanged();
			}
		}

		@Override
		public int getItemsCount() {
			// A range of 1 to 31 gives 31 items; the year range covers MIN_YEAR through the
			// construction year inclusive.
			return max - min + 1;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = (TextView) getEmptyItem(convertView, parent);
			tv.setText((min + index) + unit);
			return tv;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			// WheelView.buildItems passes null, so each call creates a new TextView.
			TextView tv = convertView != null ? (TextView) convertView : new TextView(context);
			// Empty items fill the padding rows above the first entry and below the last, and must
			// show no text.
			tv.setText("");
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(17);
			tv.setTextColor(0xFF333333);
			return tv;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
