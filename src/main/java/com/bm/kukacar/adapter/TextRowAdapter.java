/*
 * Base adapter for lists where each row is a single TextView. Subclasses only map an item to its
 * text, and this class handles the count, recycling and binding.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.kukacar.R;

import java.util.List;

/**
 * 每行一段文字的列表适配器，子类给出每项显示的文字
 */
public abstract class TextRowAdapter<T> extends BaseAdapter {

	private List<T> mList;
	private Context mContext;

	public TextRowAdapter(List<T> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	/** 该项显示的文字 */
	protected abstract String getText(T item);

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; the cast below requires the root of
		// item_own_text to be a TextView.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_own_text, null);
		}
		((TextView) convertView).setText(getText(getItem(position)));
		return convertView;
	}
}
