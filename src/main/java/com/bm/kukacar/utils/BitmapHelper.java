/*
 * Decodes large image files at reduced size and writes bitmaps to uniquely named JPEG files in the
 * app cache.
 */
package com.bm.kukacar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bm.kukacar.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片采样解码与压缩保存
 */
public class BitmapHelper {

	/** 按目标宽度采样解码图片文件 */
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image dimensions into options, not the pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the factor while the scaled width still reaches reqWidth. For example, width
		// 4000 with reqWidth 900: 2000 and 1000 pass and 500 fails, so inSampleSize is 4 and the
		// decoded width is 1000. A reqWidth of 0 or less decodes at full size.
		while (reqWidth > 0 && options.outWidth / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 压缩为 JPEG 存到应用缓存目录，每次一个新文件
	 *
	 * @return 文件绝对路径；bitmap 为 null 或写入失败时返回 null
	 */
	public static String saveBitmap2file(Bitmap bitmap, int quality) {
		if (bitmap == null) {
			return null;
		}
		// Uses the external cache first and falls back to the internal cache when external storage
		// is unavailable.
		File dir = App.getInstance().getExternalCacheDir();
		if (dir == null) {
			dir = App.getInstance().getCacheDir();
		}
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("IMG_", ".jpg", dir);
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
