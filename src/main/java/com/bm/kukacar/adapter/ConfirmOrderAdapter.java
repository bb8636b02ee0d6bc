/*
 * Shows shopping-cart lines on the order confirmation screen, each with a product image, title,
 * price, and the selling store's name and address. getView tags the store-name row, the locate
 * icon and the phone icon with the row's bean and routes their clicks to this adapter's single
 * onClick. onClick dispatches by view id to the store detail screen, the map screen, or a dial
 * confirmation.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.CarStoreDetailActivity;
import com.bm.kukacar.activity.LocationActivity;
import com.bm.kukacar.bean.MapDialogBean;
import com.bm.kukacar.bean.ShoppingCartBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.FastDialogUtils;
import com.bm.kukacar.utils.ViewHolder;
import com.bm.kukacar.views.CustomSelfProportionImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ConfirmOrderAdapter extends BaseAdapter implements View.OnClickListener{

    private Context mContext;
    private ArrayList<ShoppingCartBean> mList;
    private Picasso imageLoader;

    public ConfirmOrderAdapter(Context context, ArrayList<ShoppingCartBean> mList){
        this.mContext = context;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null){
            convertView = View.inflate(mContext,R.layout.item_confrim_order_list,null);
        }
        TextView tvProName = ViewHolder.get(convertView,R.id.tv_product_name);
        TextView tvPrice = ViewHolder.get(convertView,R.id.tv_price);
        TextView tvAddress = ViewHolder.get(convertView,R.id.tv_address_name);
        TextView tvStoreName = ViewHolder.get(convertView,R.id.tv_store_name);
        CustomSelfProportionImageView ivLogo = ViewHolder.get(convertView,R.id.iv_product_img);

        ImageView ivDingwei = ViewHolder.get(convertView,R.id.iv_dingwei);
        ImageView ivTel = ViewHolder.get(convertView,R.id.iv_tel);
        RelativeLayout rlFenDianName = ViewHolder.get(convertView,R.id.rl_fendian_name);

        // Listeners and tags are reset on every bind, so a recycled row's buttons always refer to
        // the bean now shown in it.
        rlFenDianName.setOnClickListener(this);
        ivDingwei.setOnClickListener(this);
        ivTel.setOnClickListener(this);

        ShoppingCartBean bean = mList.get(i);
        rlFenDianName.setTag(bean);
        ivDingwei.setTag(bean);
        ivTel.setTag(bean);

        // The product cover path is prefixed with the fixed server base; bean.product and
        // bean.store must be non-null.
        imageLoader.load("http://203.0.113.10/kuka/" + bean.product.cover).placeholder(R.mipmap.default_icon).
                error(R.mipmap.default_icon).into(ivLogo);
        // The price is shown with a yuan sign in front, e.g. ¥199.
        tvPrice.setText("¥"+bean.product.price);
        tvProName.setText(bean.product.title);
        tvAddress.setText(bean.store.address);
        tvStoreName.setText(bean.store.name);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Returns early for a view with no bean tag; ids not listed fall through the switch and do
        // nothing.
        ShoppingCartBean bean = (ShoppingCartBean)v.getTag();
        if (null == bean)
            return;
        switch (v.getId()){
            case R.id.rl_fendian_name:
                Intent intent = new Intent(mContext, CarStoreDetailActivity.class);
                // The detail screen receives only the store id, under the store_id key.
                intent.putExtra("store_id",bean.store.id);
                mContext.startActivity(intent);
                break;
            case R.id.iv_dingwei:
                Intent intentDingwei = new Intent(mContext, LocationActivity.class);
                // Packs the store's id, name, address and coordinates into a MapDialogBean, which
                // is passed to LocationActivity under the map_dialogbean key.
                MapDialogBean mapDialogBean = new MapDialogBean("1",bean.store.id,bean.store.name,
                        bean.store.address,bean.store.lat,bean.store.lng);
                intentDingwei.putExtra("map_dialogbean", mapDialogBean);
                mContext.startActivity(intentDingwei);
                break;
            case R.id.iv_tel:
                callPhone(bean.store.phone);
                break;
        }
    }

    /**
     * A null or empty phone only shows a toast saying no contact is available. Otherwise a
     * two-button dialog from FastDialogUtils asks first, and only its dial button starts anything.
     */
    private void callPhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {

            FastDialogUtils.getInstance().createCustomDialog(mContext, "拨号",
                    phone, "取消", "拨打", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("tel:" + phone);
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                            mContext.startActivity(intent);
                        }
                    });
        } else {
            Toast.makeText(mContext, "暂无联系方式", Toast.LENGTH_SHORT).show();
        }
    }
}
