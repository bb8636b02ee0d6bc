/*
 * Binds car-club article items to rows with a cover, title, comment count, like count and post
 * time. Each getView reuses a recycled row when one is offered, attaches a comment icon to a count
 * field, then fills the fields from the bean at that position.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarClubItemBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.Tools;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CarClubAdapter extends BaseAdapter {

    private Context context ;
    private ArrayList<CarClubItemBean> mList;
    private boolean	isCarEncyclopedia;
    private	Picasso imageLoader;

    public CarClubAdapter(Context context, ArrayList<CarClubItemBean> mList, boolean	isCarEncyclopedia){


        this.context = context;
        this.mList = mList;
        this.isCarEncyclopedia	= isCarEncyclopedia;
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
    public View getView(int position, View convertView, ViewGroup parent){

        if(null == convertView){

            convertView = View.inflate(context, R.layout.item_car_encyclopedia_layout, null);
        }
        ImageView 	logo	= ViewHolder.get(convertView, R.id.iv_logo);
        TextView 	title	= ViewHolder.get(convertView, R.id.tv_title);
        TextView 	classify= ViewHolder.get(convertView, R.id.tv_class);
        TextView 	look	= ViewHolder.get(convertView, R.id.tv_look_number);
        TextView 	dianzan	= ViewHolder.get(convertView, R.id.tv_dianzan_number);
        TextView 	time	= ViewHolder.get(convertView, R.id.tv_time);

        // The icon is fetched and attached on every bind, whether the row is new or recycled.
        Drawable drawable = context.getResources().getDrawable(R.mipmap.pinglun);
        // setCompoundDrawables draws using the drawable's own bounds, so without this setBounds
        // call the icon would have zero size and not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        look.setCompoundDrawables(drawable, null, null, null);

        CarClubItemBean bean =	mList.get(position);

        // cover is always prefixed with the fixed server base.
        imageLoader.load("http://203.0.113.10/kuka/" + bean.cover).placeholder(R.mipmap.default_icon).
                error(R.mipmap.default_icon).into(logo);
        title.setText(bean.title);
        // Despite the view's name, this field shows commentCount next to the comment icon;
        // likeCount goes to the other counter.
        look.setText(String.valueOf(bean.commentCount));
        dianzan.setText(String.valueOf(bean.likeCount));
        // postDate is formatted through Tools.getTime2, not the getTime used by the review list.
        time.setText(Tools.getTime2(bean.postDate));

        return 	convertView;
    }
}
