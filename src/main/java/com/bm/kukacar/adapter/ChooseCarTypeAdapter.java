/*
 * Lists car models under alphabetical section headers. A row shows the uppercased first letter of
 * carSpelling only when it differs from the previous row's letter, so the list must already be
 * sorted by spelling for each letter to appear once.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CarTypeBean;
import com.bm.kukacar.utils.ViewHolder;

import java.util.List;

/**
 *
 * 功能：选择车型适配器
 */
public class ChooseCarTypeAdapter extends BaseAdapter {

    private List<CarTypeBean> listBean;
    private Context context;

    public ChooseCarTypeAdapter(List<CarTypeBean> listBean, Context context) {
        this.listBean = listBean;
        this.context = context;
    }

    @Override
    public int getCount() {

        return listBean == null ? 0 : listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {

            // Uses the same row layout as the city list.
            convertView = View.inflate(context, R.layout.item_city_child, null);
        }
        LinearLayout keyLayout = ViewHolder.get(convertView,
                R.id.ll_key_layout);
        TextView tvKey = ViewHolder.get(convertView, R.id.tv_key);

        TextView tvName = ViewHolder.get(convertView, R.id.tv_city_name);

        CarTypeBean bean = listBean.get(position);

        // carSpelling must be non-null and non-empty, or substring(0, 1) throws.
        String firstLetter = bean.carSpelling.substring(0, 1).toUpperCase();

        // Header visibility is set in every branch because a recycled row may still carry the
        // previous position's state.
        if (position == 0) {

            keyLayout.setVisibility(View.VISIBLE);
            tvKey.setText(firstLetter);
        } else {

            CarTypeBean tempBean = listBean.get(position - 1);
            String firstLetterPre = tempBean.carSpelling.substring(0, 1)
                    .toUpperCase();
            // For the spellings aodi, aerfa and baoma, the rows show headers A, none, then B.
            if (firstLetter.equals(firstLetterPre)) {

                keyLayout.setVisibility(View.GONE);
            } else {

                keyLayout.setVisibility(View.VISIBLE);
                tvKey.setText(firstLetter);
            }
        }
        tvName.setText(bean.name);
        return convertView;
    }

}
