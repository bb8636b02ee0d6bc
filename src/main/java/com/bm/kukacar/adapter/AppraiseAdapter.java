/*
 * Binds review entries to rows showing an avatar, user name, formatted time and review text.
 * getView reuses a recycled row when given one, reads the bean at that position, and picks the
 * avatar source from faceImage.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.AppraiseBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 *
 * 功能：评价适配器
 */
public class AppraiseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; getCount returns 0 when it is null, but getItem and getView index it
     * directly.
     */
    private ArrayList<AppraiseBean> mList;
    private	Picasso imageLoader;


    public AppraiseAdapter(Context context, ArrayList<AppraiseBean> mList){

        this.context = context;
        this.mList = mList;
        // One Picasso instance from PicassoFactory serves every row of this adapter.
        imageLoader = PicassoFactory.createPicasso(context);
    }

    @Override
    public int getCount(){

        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position){

        return mList.get(position);
    }

    @Override
    public long getItemId(int position){

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup){

        if (null == convertView){

            convertView = View.inflate(context, R.layout.item_appraise_layout, null);
        }
        // These lookups by id run on every bind, for fresh and recycled rows alike.
        ImageView	logo = ViewHolder.get(convertView, R.id.iv_logo);
        TextView	userName = ViewHolder.get(convertView, R.id.tv_user_name);
        TextView	time = ViewHolder.get(convertView, R.id.tv_time);
        TextView	content = ViewHolder.get(convertView, R.id.tv_appraise_content);

        AppraiseBean bean = mList.get(position);

        // An avatar is requested only when Tools.isNull reports a value; otherwise the default icon
        // replaces whatever a recycled row showed.
        if (!Tools.isNull(bean.faceImage)){

            if (bean.faceImage.startsWith("http://")){

                imageLoader.load(bean.faceImage).placeholder(R.mipmap.default_icon).
                        error(R.mipmap.default_icon).into(logo);
            }else{

                imageLoader.load("http://203.0.113.10/kuka/" + bean.faceImage).placeholder(R.mipmap.default_icon).
                        error(R.mipmap.default_icon).into(logo);
            }
        } else {
            // Cancelling first keeps a still-pending load from an earlier position from
            // overwriting the default icon on this recycled view.
            imageLoader.cancelRequest(logo);
            logo.setImageResource(R.mipmap.default_icon);
        }

        userName.setText(bean.userName);
        // createDate is formatted for display through Tools.getTime.
        time.setText(Tools.getTime(bean.createDate));
        content.setText(bean.context);
        return convertView;
    }
}
