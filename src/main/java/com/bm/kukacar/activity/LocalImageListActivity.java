/*
 * Lets the user pick images from the device's media store and returns processed copies of them to
 * the caller. Each time the activity starts it queries the external image table in the background,
 * newest modified first, and the completion callback keeps only rows whose file still exists and
 * pushes them into the grid adapter. The chosen paths live in the static mSelectedPathList, which
 * init replaces with the list passed in under "selected_path". Tapping the right-hand button
 * decodes each chosen image, saves it through BitmapHelper and returns the saved paths under
 * "select_path" with RESULT_OK.
 */
package com.bm.kukacar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.kukacar.R;
import com.bm.kukacar.adapter.LocalImageListAdapter;
import com.bm.kukacar.bean.ImageBean;
import com.bm.kukacar.utils.BitmapHelper;
import com.bm.kukacar.utils.DisplayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:本地图片列表
 */
public class LocalImageListActivity extends Activity implements
		View.OnClickListener {
	private ImageView mIvLeftOperate;
	private TextView mTvTitle;
	private TextView mTvRightOperate;
	private LocalImageListAdapter mImageListAdapter;
	private GridView mGridView;

	private AsynImageQueryHandler mQueryHandler;
	/**
	 * Passed to startQuery and checked in onQueryComplete, so only this query's cursor reaches
	 * initImageList.
	 */
	private final int MediaStore_Images_Media_QUERY_TOKEN = 101;

	/**
	 * Static, so it is shared by every instance and outlives the activity; init replaces it with
	 * the caller's list each time the activity is created.
	 */
	public static ArrayList<String> mSelectedPathList = new ArrayList<String>();// 所有被选中的图片的路径列表

	/**
	 * Edge length in pixels of one grid cell, computed in init and handed to the adapter.
	 */
	private int mWidth = 0;
	private DisplayMetrics dm;

	private String[] projectionImages = new String[] {
			MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	/**
	 * Refilled in place by initImageList rather than replaced, so the list handed to the adapter
	 * in init stays the one being updated.
	 */
	private List<ImageBean> mImageList = new ArrayList<ImageBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_image_list_layout);
		// findViews must run first, because init and addListeners both use the view fields it
		// sets.
		findViews();
		init();
		addListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Querying in onStart rather than onCreate reloads the list every time the activity
		// becomes visible again, so images added in the meantime show up.
		startAsyncQuery();
	}

	/**
	 * 按修改时间倒序查询所有图片
	 */
	private void startAsyncQuery() {
		// Null selection and arguments select every image row, and the null cookie is ignored by
		// onQueryComplete; the result arrives on the handler's thread through onQueryComplete.
		mQueryHandler.startQuery(MediaStore_Images_Media_QUERY_TOKEN, null,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionImages,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
	}

	private void addListeners() {
		mIvLeftOperate.setOnClickListener(this);
		mTvRightOperate.setOnClickListener(this);
	}

	private void init() {
		mTvTitle.setText("相机胶卷");
		mTvRightOperate.setText("完成");
		mTvRightOperate.setVisibility(View.VISIBLE);
		mTvRightOperate.getPaint().setFakeBoldText(true);
		mSelectedPathList = getIntent().getStringArrayListExtra("selected_path");
		mQueryHandler = new AsynImageQueryHandler(this.getContentResolver());
		
		dm = getResources().getDisplayMetrics();
		// A quarter of the screen width after a 35 dp margin; if that margin converts to 105 px, a
		// 1080 px wide screen gives (1080 - 105) / 4 = 243 px per cell.
		mWidth = (dm.widthPixels - DisplayUtil.dip2px(this, 35)) / 4;
		mImageListAdapter = new LocalImageListAdapter(this, mWidth, mImageList);
		mGridView.setAdapter(mImageListAdapter);
	}

	private void findViews() {
		mIvLeftOperate = (ImageView) findViewById(R.id.iv_back_operate);
		mTvTitle = (TextView) findViewById(
				R.id.tv_top_title);
		mTvRightOperate = (TextView) findViewById(R.id.tv_right_operate);
		mGridView = (GridView) findViewById(R.id.gv_local_image_list);
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_operate:
			onBackPressed();// 点击返回键
			break;
		case R.id.tv_right_operate:
			// With nothing selected the tap does nothing and the activity stays open.
			if (mSelectedPathList.size() != 0) {
				addPic();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 压缩选中的图片并返回图片的路径集合
	 */
	private void addPic() {
		ArrayList<String> list = new ArrayList<String>();
		if (mSelectedPathList != null && mSelectedPathList.size() > 0) {
			Bitmap bitmap = null;
			for (int i = 0; i < mSelectedPathList.size(); i++) {
				String url = mSelectedPathList.get(i);
				// Each image is decoded with sampling against the screen width to bound memory; a
				// null result is skipped, so the returned list can be shorter than the selection.
				bitmap = BitmapHelper.decodeSampledBitmapFromResource(url, dm.widthPixels);
				if (bitmap != null) {
					// The caller receives the path of this saved copy, not the original media
					// path.
					String  compressFile = BitmapHelper.saveBitmap2file(bitmap, 100);
					list.add(compressFile);
				}
			}
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		Intent intent = new Intent();
		// The result key "select_path" differs from the "selected_path" key read in init.
		intent.putStringArrayListExtra("select_path", list);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 初始化图片列表的数据
	 * 
	 * @param cursor
	 */
	private void initImageList(Cursor cursor) {
		if (cursor != null && cursor.getCount() > 0) {
			List<ImageBean> list = new ArrayList<ImageBean>();
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

				// Rows whose file no longer exists on disk are dropped, so the grid only shows
				// files that can be opened.
				File imageFile = new File(path);
				if (imageFile.exists()) {
					ImageBean image = new ImageBean(id, path);
					list.add(image);
				}
			}
			// The adapter list is swapped only after the whole cursor is read, so the grid never
			// shows a half-built list.
			mImageList.clear();
			mImageList.addAll(list);
			mImageListAdapter.notifyDataSetChanged();
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 异步查询图片数据
	 */
	private class AsynImageQueryHandler extends AsyncQueryHandler {
		public AsynImageQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case MediaStore_Images_Media_QUERY_TOKEN:
				initImageList(cursor);
				break;
			default:
				break;
			}
		}
	}
}
