/*
 * Lists cities under alphabetical letter headers built from each city's citySpelling, showing a
 * header only where the first letter changes from the row above. updateData swaps in the whole
 * list and triggers a redraw, and getView reads the list through the typed getItem.
 */
package com.bm.kukacar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.bean.CityBean;
import com.bm.kukacar.utils.ViewHolder;

import java.util.List;

/**
 *
 * 功能：城市分类适配器
 */
@SuppressLint("DefaultLocale")
public class CitySortAdapter extends BaseAdapter {

    private List<CityBean> listBean;
    private Context context;

    public CitySortAdapter(List<CityBean> listBean, Context context) {

        this.listBean = listBean;
        this.context = context;
    }

    public void updateData(List<CityBean> list) {

        // The new list replaces the old reference without copying, and notifyDataSetChanged makes
        // the list view rebind its rows.
        this.listBean = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return listBean == null ? 0 : listBean.size();
    }

    @Override
    public CityBean getItem(int position) {
        return listBean.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_city_child, null);
        }
        LinearLayout keyLayout = ViewHolder.get(convertView,
                R.id.ll_key_layout);
        TextView tvKey = ViewHolder.get(convertView, R.id.tv_key);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_city_name);

        CityBean bean = getItem(position);

        // Uppercasing uses the default locale, which the DefaultLocale suppression allows.
        // citySpelling must be non-empty for substring(0, 1).
        String firstLetter = bean.citySpelling.substring(0, 1).toUpperCase();

        if (position == 0) {
            keyLayout.setVisibility(View.VISIBLE);
            tvKey.setText(firstLetter);
        } else {
            // Comparing with the previous row's letter decides the header: beijing then baoding
            // hides the second header, while a following chengdu shows C.
            CityBean tempBean = listBean.get(position - 1);
            String firstLetterPre = tempBean.citySpelling.substring(0, 1)
                    .toUpperCase();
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
