/*
 * Shows a list of orders, each row with the store name and address, the product title, the order
 * number, a status badge and a product cover image. getView reuses recycled rows and rewrites
 * every field on each bind. It hands the badge to setOrderStatus, which maps the numeric state to
 * a label and a background. One Picasso instance is created in the constructor and shared by all
 * image loads.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.OrderBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 订单列表adapter
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<OrderBean> mList;
	private Picasso imageLoader;

	public OrderAdapter(Context context,ArrayList<OrderBean> mList) {
		this.context = context;
		this.mList =mList;
		// Creates the image loader once here, and every getView call reuses it.
		imageLoader= PicassoFactory.createPicasso(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any orders arrive.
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
			view = View.inflate(context, R.layout.itme_order_layout, null);
		}
		TextView name = ViewHolder.get(view, R.id.tv_name);
		TextView location = ViewHolder.get(view, R.id.tv_location);
		ImageView img = ViewHolder.get(view, R.id.iv_logo);
        TextView productTitle=ViewHolder.get(view, R.id.tv_order_type);
		TextView orderNumber=ViewHolder.get(view, R.id.tv_order_number);
		TextView orderStatus=ViewHolder.get(view, R.id.tv_order_status);
		OrderBean bean = mList.get(i);
		name.setText(bean.storeName);
		location.setText(bean.storeAddress);
		productTitle.setText(bean.productTitle);
		orderNumber.setText(bean.orderNo);
		setOrderStatus(orderStatus,bean.state);
		// With the default icon as both placeholder and error image, a recycled row shows it until
		// the new cover loads and keeps it if the load fails.
		imageLoader.load("http://203.0.113.10/kuka/" + bean.productCover)
				.placeholder(R.mipmap.default_icon)
				.error(R.mipmap.default_icon)
				.into(img);
		return view;
	}
	/**
	 * Only states 1, 2 and 3 have a label and background. Any other state clears both, so a
	 * recycled row does not keep the previous row's status.
	 */
	public void setOrderStatus(TextView view,int status){
		switch (status) {
			case 1:
				view.setText("已取消");
				view.setBackgroundResource(R.mipmap.bg_btn3);
				break;
			case 2:
				view.setText("已完成");
				view.setBackgroundResource(R.mipmap.bg_btn2);
				break;
			case 3:
				view.setText("商户待确定");
				view.setBackgroundResource(R.mipmap.bg_btn);
				break;
			default:
				view.setText("");
				view.setBackgroundResource(0);
				break;
		}
	}
}
