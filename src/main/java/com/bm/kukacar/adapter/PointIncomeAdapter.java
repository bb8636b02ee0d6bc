/*
 * Binds point records into recycled rows that show the description, a date formatted by
 * Tools.getTime and a signed amount. Any oper other than "DEL" gets a plus sign, so a null or
 * unknown value shows as a gain. For example, oper "DEL" with point 20 shows -20.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.PointDetailBean;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.ViewHolder;

import java.util.List;

/**
 * 积分记录（获得 / 消耗）适配器
 */
public class PointIncomeAdapter extends BaseAdapter {

	private List<PointDetailBean> mList;
	private Context mContext;

	public PointIncomeAdapter(List<PointDetailBean> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PointDetailBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_own_point_record, null);
		}
		TextView tvRecord = ViewHolder.get(convertView, R.id.own_tv_record);
		TextView tvDate = ViewHolder.get(convertView, R.id.own_tv_date);
		TextView tvPoint = ViewHolder.get(convertView, R.id.own_tv_point);

		PointDetailBean bean = getItem(position);
		tvRecord.setText(bean.record);
		tvDate.setText(Tools.getTime(bean.createDate));
		// ADD 为获得，DEL 为消耗
		tvPoint.setText(("DEL".equals(bean.oper) ? "-" : "+") + bean.point);
		return convertView;
	}
}
