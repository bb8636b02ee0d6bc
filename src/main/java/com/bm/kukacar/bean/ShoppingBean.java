/*
 * Cart line for the screen with name, image, price, address, quantity and selection and edit
 * flags.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class ShoppingBean implements Serializable {
	public ShoppingBean(String proName, String url, String price, String address, boolean isSelected) {
		this.proName = proName;
		this.url = url;
		this.price = price;
		this.addressName = address;
		this.isSelected = isSelected;
	}

	public String proName;
	public String addressName;
	public String url;
	public String price;
	/**
	 * Quantity starts at 1; type and tel keep their defaults after the constructor.
	 */
	public int sum = 1;
	public int type;
	public String tel;
	public boolean isSelected;// 是否添加
	public boolean isEditor;// 是否在编辑模式
}
