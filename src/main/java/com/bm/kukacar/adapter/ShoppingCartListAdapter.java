/*
 * Renders shopping cart entries with a selection check icon, a line saying whether the product
 * supports points, a cover image, a name and a price. The check icon reflects each bean's
 * isSelected flag. Nothing here changes that flag, so code that changes it must call
 * notifyDataSetChanged. The constructor replaces the initial empty list with the list it receives,
 * which is why getCount guards against null.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;
import com.bm.kukacar.views.CustomSelfProportionImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShoppingCartListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor always replaces this empty list, and the list it stores may be null.
     */
    private ArrayList<ShoppingCartBean> mList = new ArrayList<>();
    private Picasso imageLoader;
    public ShoppingCartListAdapter(Context mContext, ArrayList<ShoppingCartBean> products) {
        this.mContext = mContext;
        this.mList = products;
        imageLoader =PicassoFactory.createPicasso(mContext);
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
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(mContext, R.layout.item_shopping_cart_list, null);
        }
        CustomSelfProportionImageView imageView = ViewHolder.get(view, R.id.iv_product_img);
        TextView tvName = ViewHolder.get(view, R.id.tv_product_name);
        TextView tvPrice = ViewHolder.get(view, R.id.tv_price);
        ImageView ivChoose = ViewHolder.get(view, R.id.iv_choose);
        TextView tvPoint = ViewHolder.get(view, R.id.tv_point);
        RelativeLayout layout = ViewHolder.get(view, R.id.rl_product_info);

        ShoppingCartBean bean = mList.get(i);
        // Both branches set the icon, so a recycled row never keeps the previous item's check
        // state.
        if (bean.isSelected) {
            ivChoose.setImageResource(R.mipmap.icon_check_selected);
        } else {
            ivChoose.setImageResource(R.mipmap.icon_check_normal);
        }
        // Points count as supported only when isPoint is exactly "1"; any other value shows the
        // not-supported text. bean.product and its isPoint must be non-null here.
        if (bean.product.isPoint.equals("1")) {
            tvPoint.setText(mContext.getResources().getString(R.string.support_point));
        } else {
            tvPoint.setText(mContext.getResources().getString(R.string.not_support_point));
        }
        imageLoader.load("http://203.0.113.10/kuka/" + bean.product.cover)
                .placeholder(R.mipmap.default_icon)
                .error(R.mipmap.default_icon)
                .into(imageView);

        tvName.setText(bean.product.title);
        // The price is shown after the yuan sign, exactly as it is stored, with no number
        // formatting.
        tvPrice.setText("¥"+bean.product.price);
        return view;
    }
}
