/*
 * Groups one cart item with its product and store, plus a selection flag.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 购物车实体
 */
public class ShoppingCartBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public StoreBean store;
	public CartItemBean cartItem;
	public MallBean product;
	/** 是否选中 */
	public boolean isSelected;
}
