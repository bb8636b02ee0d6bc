/*
 * Base adapter for a drop-down list whose rows are the keys of a LinkedHashMap, shown in the map's
 * insertion order. refreshData swaps in the map and clamps a selected index. getCount, getItem and
 * getView all read that same map, so refreshData must run before rows are drawn.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.utils.ViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 *
 * 功能：下拉列表适配器的基类
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener{

        void onItemClick(int pos);
    }

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Keys are the row labels, and insertion order fixes each row's position.
     */
    private LinkedHashMap<String, String> mObjects;
    private int mSelectItem = 0;


    public AbstractSpinerAdapter(Context context) {
        init(context);
    }

    public void refreshData(LinkedHashMap<String, String> objects, int selIndex){

        mObjects = objects;
        if(selIndex < 0){

            selIndex = 0;
        }
        // Clamps the index into the map's range: with 3 entries, -2 becomes 0 and 5 becomes 2,
        // while an empty map yields -1.
        mSelectItem = selIndex >= mObjects.size() ? mObjects.size() - 1 : selIndex;
    }

    private void init(Context context){

        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public Object getItem(int pos) {

        // Copies the keys into a list so they can be indexed, so each call walks the whole map.
        return  mObjects == null ? null : new ArrayList<>(mObjects.keySet()).get(pos);
    }

    @Override
    public long getItemId(int pos) {

        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

            if(convertView == null){

                convertView = mInflater.inflate(R.layout.item_spiner_car_layout, null);
            }
        TextView textView = ViewHolder.get(convertView, R.id.textView);

        ArrayList<String> list = new ArrayList<>(mObjects.keySet());
        String  item = list.get(pos);

        textView.setText(item);
        return convertView;
    }
}
