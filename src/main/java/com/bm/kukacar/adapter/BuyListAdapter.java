/*
 * Binds cars for sale to rows with a cover image, brand, price, mileage, displacement and gearbox
 * type. Rows are recycled through convertView, and every field is rewritten on each bind, so no
 * value carries over from a previous position.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.BuyCarBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyListAdapter extends BaseAdapter {

    /**
     * getCount treats null as empty, while getItem and getView assume a non-null list.
     */
    private List<BuyCarBean> mList;
    private Context mContext;
    private Picasso imageLoader;

    public BuyListAdapter(Context context,List<BuyCarBean> mList){
        this.mList = mList;
        this.mContext = context;
        imageLoader = PicassoFactory.createPicasso(mContext);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null){
            convertView = View.inflate(mContext,R.layout.item_buy_car_layout,null);
        }
        ImageView ivLogo = ViewHolder.get(convertView,R.id.iv_pic);
        TextView tvName = ViewHolder.get(convertView,R.id.tv_car_name);
        TextView tvPrice = ViewHolder.get(convertView,R.id.tv_price);
        TextView tvBianSu = ViewHolder.get(convertView,R.id.tv_biansu_type);
        TextView tvDistance = ViewHolder.get(convertView,R.id.tv_drivingDistance);
        TextView tvPaiLiang = ViewHolder.get(convertView,R.id.tv_pailiang);

        BuyCarBean bean = mList.get(i);

        // cover is always treated as a path under the fixed server base. The placeholder replaces
        // a recycled row's old image until the new one arrives.
        imageLoader.load("http://203.0.113.10/kuka/" + bean.cover).placeholder(R.mipmap.default_icon).
                error(R.mipmap.default_icon).into(ivLogo);

        tvName.setText(bean.brand);
        // price and mileage get units of ten thousand yuan and ten thousand kilometres, so a price
        // of 12.5 shows as 12.5万元.
        tvPrice.setText(bean.price+"万元");
        tvDistance.setText(bean.mileage+"万公里");
        tvPaiLiang.setText(bean.cc);
        tvBianSu.setText(bean.gears);
        return convertView;
    }
}
