/*
 * Displays category names as plain text rows, each string shown unchanged through TextRowAdapter.
 */
package com.bm.kukacar.adapter;

import android.content.Context;

import java.util.List;

/**
 * 商品分类列表适配器，每行一段文字
 */
public class ProductClassifyAdapter extends TextRowAdapter<String> {

	public ProductClassifyAdapter(List<String> list, Context context) {
		super(list, context);
	}

	@Override
	protected String getText(String item) {
		return item;
	}
}
