/*
 * Renders each city as a single text row by handing the bean's name to TextRowAdapter, which
 * inflates and recycles the rows.
 */
package com.bm.kukacar.adapter;

import android.content.Context;

import com.bm.kukacar.bean.CityBean;

import java.util.List;

/**
 * 热门城市适配器，每行一段文字
 */
public class CityHotAdapter extends TextRowAdapter<CityBean> {

	public CityHotAdapter(List<CityBean> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(CityBean item) {
		return item.name;
	}
}
