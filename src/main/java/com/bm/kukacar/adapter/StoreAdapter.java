/*
 * Shows stores with a name, distance, address and cover image, using one Picasso instance made in
 * the constructor. The distance text comes from the juli string. Values above 1000 are shown in
 * whole kilometres, while smaller or unparseable values are shown as the original string followed
 * by "m". Recycled rows have every field rewritten on each bind.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.StoreBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 商户列表adapter
 */
public class StoreAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<StoreBean> mList;
	private Picasso imageLoader;

	public StoreAdapter(Context context,ArrayList<StoreBean> mList) {
		this.context = context;
		this.mList =mList;
		imageLoader= PicassoFactory.createPicasso(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = View.inflate(context, R.layout.item_store_layout, null);

		}
		TextView name = ViewHolder.get(view, R.id.tv_store_name);
		TextView distance = ViewHolder.get(view, R.id.tv_store_distance);
		TextView location = ViewHolder.get(view, R.id.tv_store_location);
		ImageView img = ViewHolder.get(view, R.id.iv_store_img);
		StoreBean bean = mList.get(i);
		name.setText(bean.name);
		// juli is parsed as whole metres. A null or non-integer value is caught and leaves metres at
		// 0, so the raw string is shown with "m".
		int metres=0;
		try {
			metres = Integer.valueOf(bean.juli);
		}catch (Exception e){

		}
		// Integer division drops the remainder. For example, "2500" gives 2 and shows "2km", and
		// "1999" shows "1km". "1000" is not above the limit, so it shows "1000m".
		if (metres>1000){
			distance.setText(metres/1000 + "km");
		}else {
			distance.setText(bean.juli + "m");
		}

		location.setText(bean.address);
		imageLoader.load("http://203.0.113.10/kuka/" + bean.cover)
				.placeholder(R.mipmap.default_icon)
				.error(R.mipmap.default_icon)
				.into(img);
		return view;
	}
}
