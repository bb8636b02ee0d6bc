/*
 * Holds the content of one share action: texts, titles, links and an image given as path, URL or
 * Bitmap.
 */
package com.bm.kukacar.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享实体
 */
public class ShareBean implements Serializable {

	private static final long serialVersionUID = -1068742382437190681L;

	public String shareComment;
	public String shareText;
	public String shareSite;
	public String shareSiteUrl;
	public String shareTitleUrl;
	public String shareTitle;
	/** 点击分享图像跳转地址 */
	public String shareUrl;
	public String shareImagePath;
	public String shareImgUrl;
	/**
	 * Bitmap is not Serializable, so this must be null when the bean is Java-serialized.
	 */
	public Bitmap imageData;

}
