/*
 * Shows each car brand as one text row; TextRowAdapter does the inflation and recycling, and this
 * class supplies only the bean's name.
 */
package com.bm.kukacar.adapter;

import android.content.Context;

import com.bm.kukacar.bean.CarTypeBean;

import java.util.List;

/**
 * 热门品牌适配器，每行一段文字
 */
public class CarTypeHotAdapter extends TextRowAdapter<CarTypeBean> {

	public CarTypeHotAdapter(List<CarTypeBean> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(CarTypeBean item) {
		return item.name;
	}
}
