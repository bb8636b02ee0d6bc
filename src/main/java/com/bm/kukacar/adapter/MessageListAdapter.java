/*
 * Binds a list of MessageBean items to rows that show a type icon, a title and a body that can be
 * expanded or collapsed. Each row's arrow image stores its position as its tag. Tapping the arrow
 * flips that item's isOpen flag and calls notifyDataSetChanged, so getView redraws the visible
 * rows and showIconAndOpenState applies the one-line or wrapped body and the matching arrow. The
 * open state lives in the beans rather than the views, so it survives row recycling.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.MessageBean;
import com.bm.kukacar.utils.ViewHolder;

import java.util.List;

public class MessageListAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<MessageBean> mData;

    public MessageListAdapter(Context context, List<MessageBean> mData) {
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
            convertView = View.inflate(mContext, R.layout.item_message_list,
                    null);
            // The click listener is attached only when a row is first inflated; a recycled row
            // keeps its listener and just receives a new position tag below.
            ImageView ivOpen = ViewHolder.get(convertView, R.id.iv_open);
            ivOpen.setOnClickListener(this);
        }

        ImageView ivHead = ViewHolder.get(convertView, R.id.iv_head);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
        TextView tvContent = ViewHolder.get(convertView, R.id.tv_content);
        ImageView ivOpen = ViewHolder.get(convertView, R.id.iv_open);
        // The tag is reset on every bind so that, once a view is reused for another position, a
        // tap toggles the item now shown rather than the earlier one.
        ivOpen.setTag(position);

        MessageBean bean = mData.get(position);

        // 设置图标和设置响应的点击状态
        showIconAndOpenState(bean, ivHead, ivOpen, tvContent);

        tvName.setText(bean.title);
        tvContent.setText(bean.context);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the Integer position that getView stored on the arrow.
        int position = (Integer) v.getTag();
        MessageBean bean = mData.get(position);

        if (bean.isOpen) {
            bean.isOpen = false;
        } else {
            bean.isOpen = true;
        }
        // Redraws the rows through getView, which applies the toggled state.
        notifyDataSetChanged();
    }

    // 设置图标和设置响应的点击状态
    private void showIconAndOpenState(MessageBean bean, ImageView ivHead, ImageView ivOpened,
                      TextView content) {
        // Two specific genre strings each get their own icon; a null, empty or any other genre
        // falls back to the default small icon.
        if (!TextUtils.isEmpty(bean.genre)) {
            if (bean.genre.equals("产品信息推送")) {
                ivHead.setImageResource(R.mipmap.message_type2);
            } else if (bean.genre.equals("活动推送")) {
                ivHead.setImageResource(R.mipmap.message_type1);
            } else {
                ivHead.setImageResource(R.mipmap.default_icon_small);
            }
        } else {
            ivHead.setImageResource(R.mipmap.default_icon_small);
        }

        // An open item lets the body wrap over several lines and shows the up arrow; a closed item
        // limits the body to a single line and shows the down arrow.
        if (bean.isOpen) {
            content.setSingleLine(false);
            ivOpened.setImageResource(R.mipmap.arrow_top);
        } else {
            content.setSingleLine(true);
            content.setText(content.getText().toString());
            ivOpened.setImageResource(R.mipmap.arrow_buttom);
        }
    }

}
