/*
 * Starts camera, gallery and crop activities on behalf of a fragment. The camera writes to a new
 * file in the cache directory, which is kept in mCurrentPhotoFile so the fragment can read it, or
 * pass it to doCropTakePhoto, once the result arrives. Gallery pick and crop both ask for a 1:1
 * crop scaled to 300×300 and returned inline, and they share one request code. getKITKATPath turns
 * a returned Uri into a file path.
 */
package com.bm.kukacar.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * 拍照、相册选图与裁剪。所有 Intent 由 fragment 发起，结果回到 fragment 的 onActivityResult：
 * 拍照为 3023，裁剪与相册为 3021。
 */
public class TakePhoto {

	/** 拍照 */
	public static final int CAMERA_WITH_DATA = 3023;
	/** 裁剪、相册选图 */
	public static final int PHOTO_PICKED_WITH_DATA = 3021;

	private Context mContext;
	private Fragment mFragment;
	/** 拍照输出文件 */
	public File mCurrentPhotoFile;

	public TakePhoto(Context context, Fragment fragment) {
		this.mContext = context;
		this.mFragment = fragment;
	}

	/** 启动相机，照片写入 mCurrentPhotoFile */
	public void takeCropPhoto() {
		File dir = mContext.getExternalCacheDir();
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		// The timestamp in the name gives each shot its own file.
		mCurrentPhotoFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
		mFragment.startActivityForResult(intent, CAMERA_WITH_DATA);
	}

	/** 从相册选图并裁剪，结果在 "data" 或 Uri 中 */
	public void doPickPhotoFromGalleryByCrop() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent);
		mFragment.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/** 裁剪图片文件，结果 bitmap 在 "data" 中 */
	public void doCropTakePhoto(File file) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		putCropExtras(intent);
		mFragment.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	private void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// return-data asks the crop activity to put the bitmap in the "data" extra of the result
		// Intent rather than in a file.
		intent.putExtra("return-data", true);
	}

	/** 把相册返回的 Uri（含 4.4 以后的 documents Uri）解析为文件路径 */
	public static String getKITKATPath(Context context, Uri uri) {
		// Document ids have the form type:id. For the external-storage provider, the part after
		// the colon is a path on primary storage; for the media provider, it is a MediaStore row
		// id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Plain content Uris are queried for the DATA column directly, while file Uris already
			// hold the path.
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Other schemes and other document providers fall through to null.
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
				selection, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Returns the DATA column of the first row, or null when the query matches nothing.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
