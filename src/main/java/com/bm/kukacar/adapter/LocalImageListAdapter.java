/*
 * Fills a grid of square thumbnails for local image files and lets the user toggle each one. The
 * selection lives in the static LocalImageListActivity.mSelectedPathList, not in the adapter. Each
 * getView recomputes ImageBean.isSelected from that list, and a click adds or removes the path and
 * calls notifyDataSetChanged so the check marks redraw.
 */
package com.bm.kukacar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.kukacar.R;
import com.bm.kukacar.activity.LocalImageListActivity;
import com.bm.kukacar.bean.ImageBean;
import com.bm.kukacar.picasso.PicassoFactory;
import com.bm.kukacar.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地图片网格适配器：方格显示图片，点击切换选中，选中路径记在 LocalImageListActivity.mSelectedPathList
 */
public class LocalImageListAdapter extends BaseAdapter {

	private Context mContext;
	private int itemWidth;
	private List<ImageBean> mList;

	public LocalImageListAdapter(Context context, int itemWidth, List<ImageBean> list) {
		this.mContext = context;
		this.itemWidth = itemWidth;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public ImageBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_own_local_image, null);
			// Gives each new cell a size of itemWidth by itemWidth so the grid stays square;
			// recycled views keep the params they already have.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		ImageView ivImage = ViewHolder.get(convertView, R.id.own_iv_image);
		ImageView ivCheck = ViewHolder.get(convertView, R.id.own_iv_check);

		final ImageBean bean = getItem(position);
		// resize together with centerCrop decodes a thumbnail of exactly the cell size instead of
		// the full photo, cropping the longer side.
		PicassoFactory.createPicasso(mContext).load(new File(bean.data)).resize(itemWidth, itemWidth).centerCrop()
				.into(ivImage);
		// Recomputed on every bind so the flag follows the shared list; a null list means nothing
		// is selected.
		bean.isSelected = LocalImageListActivity.mSelectedPathList != null
				&& LocalImageListActivity.mSelectedPathList.contains(bean.data);
		ivCheck.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LocalImageListActivity.mSelectedPathList == null) {
					LocalImageListActivity.mSelectedPathList = new ArrayList<String>();
				}
				// isSelected was derived from contains() at bind time, so a path is added only
				// when it is absent and the list holds no duplicates.
				if (bean.isSelected) {
					LocalImageListActivity.mSelectedPathList.remove(bean.data);
				} else {
					LocalImageListActivity.mSelectedPathList.add(bean.data);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
