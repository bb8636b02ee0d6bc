/*
 * Pairs a numeric id with a data string and a selection flag that starts false.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 图片弹出框实体
 */
public class ImageBean implements Serializable {

	public ImageBean(int id, String data) {
		super();
		this.id = id;
		this.data = data;
	}

	public int id;
	public String data;
	public boolean isSelected = false;

	private static final long serialVersionUID = 1L;
}
