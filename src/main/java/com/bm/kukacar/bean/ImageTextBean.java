/*
 * Finance, insurance or article item whose images arrive as one comma-separated string.
 */
package com.bm.kukacar.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 金融保险 和 文章实体bean
 */
public class ImageTextBean implements Serializable {

	public ImageTextBean(String title, String createDate, String context, int genre, String images) {
		super();
		this.title = title;
		this.createDate = createDate;
		this.context = context;
		this.genre = genre;
		this.images = images;
	}

	public ImageTextBean() {
		super();
	}

	/**
	 * Splits on commas, e.g. "a.jpg,b.jpg" gives two entries and "a.jpg," gives one. A null or
	 * empty string returns null, not an empty array, so callers must check.
	 */
	public String[] getImages() {
		return TextUtils.isEmpty(images) ? null : images.split(",");
	}

	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	public String linkPhone;
	/** 服务标题1 新闻标题2 */
	public String title;
	/** 服务内容1 新闻内容2 */
	public String context;
	public int genre;
	public String images;
}
