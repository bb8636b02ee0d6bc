/*
 * Shows a list of strings as a drop-down popup and reports the row the user taps. The list comes
 * from setListData, and the adapter only re-reads it when one of the show methods runs, since each
 * show calls notifyDataSetChanged after displaying. A tap stores the row as currentPosition,
 * passes its index and text to the registered listener, then dismisses the popup. The next time
 * the popup is shown, that row is drawn in selectedColor.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.utils.DisplayUtil;
import com.bm.kukacar.utils.ViewHolder;

import java.util.ArrayList;

public class CustomFilterWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private Context context;
	private MyAdapter mAdapter;
	/**
	 * Index of the last tapped row. It starts at 0, so the first row is highlighted before any
	 * tap, and it is not reset when setListData replaces the list.
	 */
	private int currentPosition = 0;
	private ArrayList<String> mData = new ArrayList<String>();

	private OnItemClickListener mItemClickListener; // 选择一条item 监听器
	/**
	 * Text color for the highlighted row. The value 0 means none was set, and the row then falls
	 * back to white.
	 */
	private int selectedColor = 0;

	public interface OnItemClickListener {
		public void onItemClick(int position, String content);
	}

	public void setListData(ArrayList<String> mData) {
		// The new list is kept by reference and the adapter is not notified here, so it appears on
		// the next show call. A null list gives an empty popup, because getCount then returns 0.
		this.mData = mData;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	public CustomFilterWindow(Context context, Drawable drawable) {
		this(context);
		setBackgroundDrawable(drawable);
	}

	public CustomFilterWindow(Context context) {
		super(context);
		this.context = context;
		mListView = new ListView(context);
		WindowManager.LayoutParams lParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mListView.setLayoutParams(lParams);
		mListView.setDivider(context.getResources().getDrawable(
				R.mipmap.changhengxian));
		mListView
				.setDividerHeight(DisplayUtil.dip2px(context, 1.0f));
		mListView.setSelector(R.color.transparent_white);
		mListView.setOnItemClickListener(this);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		setContentView(mListView);
		setOutsideTouchable(true);
		setFocusable(true);
		// Width is a fixed 500 pixels, not converted from dp, while the height wraps the rows.
		setWidth(500);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentPosition = position;
		if (mItemClickListener != null) {
			// Reads the text from mData at the clicked index, so the list must still hold that
			// entry when the tap arrives.
			mItemClickListener.onItemClick(position, mData.get(position));
		}
		dismiss();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		// Refreshing after super has shown the popup brings in the latest list and redraws the
		// highlight for currentPosition.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		mAdapter.notifyDataSetChanged();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_filter_window_layout, null);
			}
			final TextView tv = ViewHolder.get(convertView, R.id.tv_content);
			// Only the current row gets selectedColor. All other rows are white.
			if (position == currentPosition) {
				// A selectedColor of 0 leaves the current row white as well, so it looks like
				// every other row.
				tv.setTextColor(selectedColor != 0 ? selectedColor : context
						.getResources().getColor(R.color.white));
			} else {
				tv.setTextColor(context.getResources()
						.getColor(R.color.white));
			}
			tv.setText(mData.get(position));
			return convertView;
		}

	}

}
