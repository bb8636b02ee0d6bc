/*
 * Lays out image tiles in a three-column grid, with an add tile after the images while there are
 * fewer than maxChildCount tiles. Image tiles are tagged 1 and decoded from file paths. The add
 * tile is tagged 0 and reports position getChildCount() when tapped. Deletion depends on
 * selectedPaths from setPathList matching the child order, because a path's index in that list is
 * used as the child index. One of the init methods should run before items are added, since width
 * stays 0 until one of them sets it.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bm.kukacar.R;
import com.bm.kukacar.utils.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomImageViewGroup extends ViewGroup implements
		View.OnLongClickListener {
	private Context mContext;
	/**
	 * margin is recomputed in each onMeasure and read by onLayout. maxChildCount defaults to 9 and
	 * includes the add tile, which is shown only while the child count is below it.
	 */
	private int margin, maxChildCount = 9;
	private CustomImageLayout mAddIconView;
	private OnClickPicListener onClickPicListener;
	private OnContentChangeListener contentChangeListener;
	private int width;
	private ArrayList<String> selectedPaths = new ArrayList<>();
	private ArrayList<String> starPicPaths = new ArrayList<>();

	public CustomImageViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public CustomImageViewGroup(Context context) {
		super(context);
		this.mContext = context;
	}

	// 初始化（添加一个 图片，背景为加号）
	public void init() {
		// Decoding width is a third of the screen width in pixels, for example 360 on a
		// 1080-pixel-wide screen.
		width = getResources().getDisplayMetrics().widthPixels / 3;
		this.removeAllViews();
		showAddIcon();
	}

	// 初始化 设置最大 子视图数量
	public void init(int maxChildCount) {
		this.maxChildCount = maxChildCount;
		this.removeAllViews();
		showAddIcon();
		width = getResources().getDisplayMetrics().widthPixels / 3;
	}

	// 显示“+” 按钮，且在最后一项
	public void showAddIcon() {
		mAddIconView =  new CustomImageLayout(this.mContext);
		mAddIconView.setTag(0);
		mAddIconView.setOnClickListener(new ClickListener(""));
		this.addView(mAddIconView);

		this.requestLayout();
	}

	// 添加 items,pathlist 中是 imagePath
	public void addItems(List<String> pathList) {
		// Clears shake and delete badges on the current tiles before they are all removed and
		// rebuilt.
		clearAllRemoveIcon();
		// Every path in pathList becomes a tile whatever maxChildCount is. The add tile follows
		// only if the result stays below the limit: 8 paths with the default of 9 gives 8 images
		// plus the add tile, while 9 paths gives no add tile.
		if (this.getChildCount() <= maxChildCount && pathList != null) {
			this.removeAllViews();
			mAddIconView = null;
			for (int i = 0; i < pathList.size(); i++) {
				CustomImageLayout view = new CustomImageLayout(
						this.mContext);
				String path = pathList.get(i);
				ImageView ivDelete = view.getDeleteView();

				Bitmap bitmap = BitmapHelper.decodeSampledBitmapFromResource(
						path, width);
				view.setImageBitmap(bitmap);

				ivDelete.setTag(path);
				view.setOnDeleteListener(deleteListener);
				view.setTag(1);
				view.setOnClickListener(new ClickListener(path));
				view.setOnLongClickListener(this);
				// Star state comes from starPicPaths set through setPathList. With an empty list,
				// each star badge keeps the visibility it was inflated with.
				if(starPicPaths.size()>0){
					view.showStarIcon(starPicPaths.contains(path));
				}
				this.addView(view);
			}
			if (getChildCount() < maxChildCount)
				showAddIcon();
		}
	}

	// 添加一项
	public void addItem(String path) {
		clearAllRemoveIcon();
		// The add tile is removed first so the new image lands after the existing images, and it
		// is appended again only if room remains. Unlike addItems, no star state is applied here.
		this.removeView(mAddIconView);
		mAddIconView = null;
		CustomImageLayout view = new CustomImageLayout(this.mContext);
		Bitmap bitmap = BitmapHelper
				.decodeSampledBitmapFromResource(path, width);
		view.setImageBitmap(bitmap);

		ImageView ivDelete = view.getDeleteView();
		ivDelete.setTag(path);
		view.setOnDeleteListener(deleteListener);
		view.setTag(1);
		view.setOnClickListener(new ClickListener(path));
		view.setOnLongClickListener(this);

		this.addView(view);
		if (getChildCount() < maxChildCount)
			showAddIcon();
	}

	// 删除一项的事件监听
	private CustomImageLayout.OnDeleteListener deleteListener = new CustomImageLayout.OnDeleteListener() {
		@Override
		public void onDelete(String tag) {
			// The deleted path's index in selectedPaths is used as the child index, which is
			// correct only while that list follows the tile order.
			int index = selectedPaths.indexOf(tag);

			CustomImageLayout layout = (CustomImageLayout) getChildAt(index);
			layout.clearAnimation();
			layout.cancelDelete();
			selectedPaths.remove(tag);
			if(starPicPaths.contains(tag)){
				starPicPaths.remove(tag);
			}
			// removeItemView adds the add tile back when the grid was full and none was showing.
			removeItemView(index);

			if (contentChangeListener != null) {
				contentChangeListener.OnContentChanged(tag);
			}

		}
	};

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (childCount == 0)
			return;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// The column is i % 3 and the row is i / 3. For example, child 4 sits in column 1
				// and row 1, at left = margin + (width + margin).
				int left = margin + (width + margin) * (i % 3);
				int top = margin + (height + margin) * (i / 3);
				int right = left + width;
				int bottom = top + height;
				child.layout(left, top, right, bottom);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		int childCount = this.getChildCount();
		int index, cwidth = 0, cheight = 0;
		// 对每个子视图进行测量
		for (index = 0; index < childCount; index++) {
			View child = this.getChildAt(index);
			if (child.getVisibility() != View.GONE) {
				// measure(0, 0) passes UNSPECIFIED specs, so each tile takes its natural size.
				// Only the last visible child's size is kept for the grid, which treats all tiles
				// as the same size.
				child.measure(0, 0); // 对子结点进行重新测量
				cwidth = child.getMeasuredWidth();
				cheight = child.getMeasuredHeight();
			}
		}
		// 每行三张图片，剩余宽度平分为四个间隔
		margin = (maxWidth - cwidth * 3) / 4;
		/* 算出所有的childView的宽和高 */
		int line = childCount / 3;// 行数
		// Rows round up: 7 children give 2 rows from the division plus 1 for the remainder, so 3
		// rows.
		if (childCount % 3 != 0)
			line++;

		// For example, tiles 300 high in 3 rows with a margin of 30 give a height of 900 + 4 × 30
		// = 1020.
		int maxHeight = cheight * line + margin * (line + 1);// 最大的高度

		// 设置自定义的ViewGroup宽和高
		this.setMeasuredDimension(maxWidth, maxHeight);
	}

	public void setOnClickPicListener(OnClickPicListener l) {
		onClickPicListener = l;
	}

	public void setOnContentChangeListener(OnContentChangeListener l) {
		contentChangeListener = l;
	}

	// 内容改变时的事件监听
	public interface OnContentChangeListener {
		void OnContentChanged(String path);
	}

	public interface OnClickPicListener {
		void OnPicClick(View v, int position);
	}

	private class ClickListener implements OnClickListener {
		private String path;

		public ClickListener(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// 获取子体部件的位置
			if (onClickPicListener != null) {
				int position;
				// An empty path marks the add tile, which reports getChildCount(), one past its
				// own index. Image tiles report their path's index in selectedPaths, or -1 if the
				// path is not in the list.
				if (path.equals(""))
					position = getChildCount();
				else
					position = selectedPaths.indexOf(path);
				onClickPicListener.OnPicClick(v, position);
			}
		}
	}

	// 长按事件
	@Override
	public boolean onLongClick(View v) {
		// A long press enters delete mode only when a picture click listener is set. Returning
		// true consumes the press either way, so it is not also handled as a click.
		if (onClickPicListener != null) {
			CustomImageLayout layout = (CustomImageLayout) v;
			layout.showDeleteIcon();
			layout.setDeleteMode(true);

			Animation shake = AnimationUtils.loadAnimation(mContext,
					R.anim.shake_anim);// 加载动画资源文件
			shake.reset();
			// setFillAfter keeps the tile in the animation's final state until clearAnimation runs
			// in resetLongClick or in the delete listener.
			shake.setFillAfter(true);
			layout.startAnimation(shake);
		}
		return true;
	}

	// 重置长按
	public void resetLongClick(int position) {
		CustomImageLayout layout = (CustomImageLayout) getChildAt(position);
		layout.clearAnimation();
		layout.cancelDelete();
		layout.setDeleteMode(false);
	}
	// 设置收藏的点击事件
	public void setStarClick(int position, boolean isSelected) {
		CustomImageLayout layout = (CustomImageLayout) getChildAt(position);
		layout.showStarIcon(isSelected);
	}

	// 移除一个位置的view
	private void removeItemView(int index) {
		if (index >= 0) {
			removeViewAt(index);
			if (mAddIconView == null && this.getChildCount() < maxChildCount) {
				showAddIcon();
			}
		}
	}

	//清除所有item的删除icon
	private void clearAllRemoveIcon() {
		int count;
        if(getChildCount() <= maxChildCount){
            // While the count is at most maxChildCount, the last child is skipped, since it is the
            // add tile when one is shown. Above the limit, only the first maxChildCount children
            // are reset. With no children the count is -1 and nothing runs.
            count = getChildCount()-1;
        }else{
            count = maxChildCount;
        }
        for(int i=0;i<count;i++){
            resetLongClick(i);
        }
	}

	public void setPathList(ArrayList<String> pathlist) {
		// The list is stored by reference, so deletions in the grid also remove entries from the
		// caller's list.
		this.selectedPaths = pathlist;
	}

	public void setPathList(ArrayList<String> pathlist,ArrayList<String> starPaths) { 
		this.selectedPaths = pathlist;
		this.starPicPaths = starPaths;
	}

}
