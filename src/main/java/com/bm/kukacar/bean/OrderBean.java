/*
 * One order as the server reports it: buyer, store, product, payment and totals. money, amount and
 * point are strings and need parsing before arithmetic.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	public String userId;
	public String userPhone;
	public String storeId;
	public String storeName;
	public String storeAddress;
	/** 交易钥匙 */
	public String orderKey;
	public String orderType;
	/** 交易编号 */
	public String orderNo;
	public String payNo;
	public String payType;
	public String productId;
	public String productCover;
	/** 产品标题或洗车卡标题等 */
	public String productTitle;
	/** 商品数量或洗车卡数量 */
	public String amount;
	public String point;
	/** 交易金额 */
	public String money;
	/**
	 * Order state as an integer code.
	 */
	public int state;
}
