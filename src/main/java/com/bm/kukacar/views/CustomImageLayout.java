/*
 * Builds one image tile from an inflated layout that holds the picture, a delete badge and a star
 * badge. Tapping the delete badge reads the badge's tag as a String and passes it to the
 * OnDeleteListener, so the owner must tag the badge obtained from getDeleteView with a non-empty
 * path; a null or empty tag does nothing. deleteMode is only a stored flag that the tile's own
 * code never reads.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.kukacar.R;

public class CustomImageLayout extends LinearLayout {
	private Context mContext;
	private ImageView ivDeleteView, imageView,ivStarView;
	private boolean deleteMode = false;
	private OnDeleteListener onDeleteListener;

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast needs the tag to be a String or null. TextUtils.isEmpty treats both null
			// and an empty string as no path.
			if (onDeleteListener != null
					&& !TextUtils.isEmpty((String) v.getTag())) {
				onDeleteListener.onDelete((String) v.getTag());
			}
		}
	};

	public CustomImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public CustomImageLayout(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		LayoutInflater.from(mContext)
				.inflate(R.layout.wish_helping_pic_layout, this);
		imageView = (ImageView) findViewById(R.id.iv_wish_helping_iamge);
		ivDeleteView = (ImageView) findViewById(R.id.iv_wish_helping_delete);
		ivStarView = (ImageView) findViewById(R.id.iv_star);
		// Only the delete badge gets a click listener here; clicks and long presses on the whole
		// tile are left to the caller.
		ivDeleteView.setOnClickListener(listener);
	}

	// 设置 imageView 的 imageRescource
	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	// 设置 imageView 的 bitmap
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	// 显示 ivDelete
	public void showDeleteIcon() {
		// Visibility changes only when the badge is GONE, so an INVISIBLE badge stays hidden.
		if (ivDeleteView.getVisibility() == View.GONE)
			ivDeleteView.setVisibility(View.VISIBLE);
	}

	// 取消 ivDelete
	public void cancelDelete() {
		if (ivDeleteView.getVisibility() == View.VISIBLE)
			ivDeleteView.setVisibility(View.GONE);
	}

	// 设置deleteMode
	public void setDeleteMode(boolean mode) {
		deleteMode = mode;
	}

	// 获取deleteMode
	public boolean getDeleteMode() {
		return deleteMode;
	}

	// 设置删除事件
	public void setOnDeleteListener(OnDeleteListener l) {
		onDeleteListener = l;
	}

	public interface OnDeleteListener {
		public void onDelete(String tag);
	}

	// 获取ivDelete
	public ImageView getDeleteView() {
		return ivDeleteView;
	}
	//显示星
	public void showStarIcon(boolean isShow) {
		// Like the delete badge, the star only moves between GONE and VISIBLE; an INVISIBLE star
		// is left as it is in both branches.
		if(isShow){
			if (ivStarView.getVisibility() == View.GONE)
				ivStarView.setVisibility(View.VISIBLE);
		}else{
			if (ivStarView.getVisibility() == View.VISIBLE)
				ivStarView.setVisibility(View.GONE);
		}
		
	}
}
