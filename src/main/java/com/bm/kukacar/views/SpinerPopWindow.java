/*
 * PopupWindow whose content is a ListView over a NormalSpinerAdapter. refreshData pushes new rows
 * and the selected index to the adapter. A row click dismisses the popup and then reports the
 * position to the listener, if one is set.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bm.kukacar.adapter.AbstractSpinerAdapter;
import com.bm.kukacar.adapter.NormalSpinerAdapter;

import java.util.LinkedHashMap;

/**
 * 下拉列表弹窗。列表显示 map 的键，点中一行后关闭弹窗并回调行号；点弹窗外也会关闭。
 */
public class SpinerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private NormalSpinerAdapter mAdapter;
	private AbstractSpinerAdapter.IOnItemSelectListener mItemSelectListener;

	public SpinerPopWindow(Context context) {
		super(context);
		ListView listView = new ListView(context);
		mAdapter = new NormalSpinerAdapter(context);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, together with the background set below, let touches
		// outside the popup or the back key close it; on older platform versions outside touches
		// do not dismiss without a background drawable.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setItemListener(AbstractSpinerAdapter.IOnItemSelectListener listener) {
		mItemSelectListener = listener;
	}

	public void refreshData(LinkedHashMap<String, String> map, int selIndex) {
		mAdapter.refreshData(map, selIndex);
		// refreshData 本身不通知刷新
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The popup is closed before the callback runs, so a listener may safely reopen or refresh
		// it.
		dismiss();
		if (mItemSelectListener != null) {
			mItemSelectListener.onItemClick(position);
		}
	}
}
