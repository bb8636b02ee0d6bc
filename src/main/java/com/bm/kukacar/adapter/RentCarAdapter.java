/*
 * Lists rental cars, each row showing a title line, a price per unit and a cover image loaded
 * through one Picasso instance made in the constructor. Rows are recycled, and all three fields
 * are rewritten on every bind.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.RentCarBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 租车信息
 */
public class RentCarAdapter extends BaseAdapter {
	private Context context;
	private List<RentCarBean> mList;
	private Picasso imageLoader;

	public RentCarAdapter(Context context, List<RentCarBean> mList) {
		this.context = context;
		this.mList = mList;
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
			view = View.inflate(context, R.layout.item_rent_car_list_layout, null);
		}
		TextView name = ViewHolder.get(view, R.id.tv_name);
		TextView money = ViewHolder.get(view, R.id.tv_money);
		ImageView img = ViewHolder.get(view, R.id.iv_store_img);

		RentCarBean bean = mList.get(i);
		// The title is followed by a slash, then cc and genre with no separator between them, so
		// title "A", cc "B" and genre "C" give "A/BC".
		name.setText(bean.title + "/" + bean.cc + bean.genre);
		// Price and unit are joined by a slash, so price 200 with unit "U" gives "200/U".
		money.setText(bean.price + "/" + bean.unit);
		imageLoader.load("http://203.0.113.10/kuka/" + bean.cover)
				.placeholder(R.mipmap.default_icon)
				.error(R.mipmap.default_icon)
				.into(img);
		return view;
	}
}
