/*
 * Holds what an order confirmation shows: product, image url, price, payment type and address.
 */
package com.bm.kukacar.bean;

public class ConfirmOrderBean {

	/**
	 * branchName and payType are not set here and start as null.
	 */
	public ConfirmOrderBean(String productName,String url,String price,String address) {
		this.productName = productName;
		this.url = url;
		this.price = price;
		this.address = address;
	}

	public String branchName;
	public String productName;
	public String url;
	public String price;
	public String payType;
	/** 提车/领卡地址*/
	public String address;
}
