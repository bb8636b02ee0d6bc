/*
 * Binds CarClubItemBean items to rows built from item_car_encyclopedia_layout. Each row shows a
 * cover image loaded over the network, a title, a formatted creation time, and comment and like
 * counts. A new view is inflated only when no recycled one is supplied, and every bind overwrites
 * all fields. The list is kept by reference, so the caller must call notifyDataSetChanged after
 * changing it.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarClubItemBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.ViewHolder;
import com.bm.kukacar.views.CustomSelfFitWidthImageView;

import java.util.List;

public class MySubscriptionAdapter extends BaseAdapter {

    private Context mContext;
    private List<CarClubItemBean> mData;

    public MySubscriptionAdapter(Context context, List<CarClubItemBean> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.item_car_encyclopedia_layout, null);
        }

        CustomSelfFitWidthImageView ivCover = ViewHolder.get(convertView,
                R.id.iv_logo);
        TextView tvTitle = ViewHolder.get(convertView, R.id.tv_title);
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
        TextView tvCommentNum = ViewHolder
                .get(convertView, R.id.tv_look_number);

        TextView tvDianzanNum = ViewHolder.get(convertView,
                R.id.tv_dianzan_number);

        CarClubItemBean bean = mData.get(position);

        // The cover field is a relative path joined to the server base path, and the placeholder
        // shows while the image loads.
        PicassoFactory.createPicasso(mContext)
                .load("http://203.0.113.10/kuka/" + bean.cover)
                .placeholder(R.mipmap.default_icon).into(ivCover);
        tvTitle.setText(bean.title);
        // The raw createDate is turned into display text by Tools.getTime2.
        tvTime.setText(Tools.getTime2(bean.createDate));
        // String.valueOf is needed because an int passed to setText would be taken as a string
        // resource id rather than as the number to show.
        tvCommentNum.setText(String.valueOf(bean.commentCount));
        tvDianzanNum.setText(String.valueOf(bean.likeCount));

        return convertView;
    }

}
