/*
 * Links a user to one product in the cart, with the record's dates.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class CartItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	/** 关联购物车的用户 */
	public String userId;
	public String productId;
}
