/*
 * Binds mall products to rows with a cover image, title, feature text and price. Recycled rows are
 * reused when given, and every field is rewritten from the bean at that position.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.MallBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MallListAdapter extends BaseAdapter {

    private Context context;
    /**
     * getCount treats null as an empty list, while getItem and getView index it without a null
     * check.
     */
    private List<MallBean> mList;
    private Picasso imageLoader;

    public MallListAdapter(Context context,List<MallBean> mList){
        this.context = context;
        this.mList = mList;
        imageLoader = PicassoFactory.createPicasso(context);
    }

    @Override
    public int getCount() {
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
        if(null == view){
            view = View.inflate(context, R.layout.item_mall_list_layout, null);
        }
        TextView name = ViewHolder.get(view, R.id.tv_name);
        TextView info = ViewHolder.get(view, R.id.tv_info);
        TextView jifen = ViewHolder.get(view, R.id.tv_jifen);
        ImageView img = ViewHolder.get(view, R.id.iv_store_img);

        MallBean bean = mList.get(i);
        name.setText(bean.title);
        info.setText(bean.feature);
        // The price gets the yuan unit appended, so 30 shows as 30元.
        jifen.setText(bean.price +"元");
        // cover is always prefixed with the fixed server base, and the placeholder covers the
        // recycled row's old image while the new one loads.
        imageLoader.load("http://203.0.113.10/kuka/" + bean.cover).placeholder(R.mipmap.default_icon).
                error(R.mipmap.default_icon).into(img);
        return view;
    }
}
