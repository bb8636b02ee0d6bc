package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CityBean;

import java.util.List;

/**
 * 热门城市适配器，每行一段文字
 */
public class CityHotAdapter extends BaseAdapter {

	private List<CityBean> mList;
	private Context mContext;

	public CityHotAdapter(List<CityBean> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CityBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_own_text, null);
		}
		CityBean item = getItem(position);
		((TextView) convertView).setText(item.name);
		return convertView;
	}
}
