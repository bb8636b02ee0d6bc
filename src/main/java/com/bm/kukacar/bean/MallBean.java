/*
 * Product record for the mall, with its store's details and point-related fields.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 商品实体
 */
public class MallBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;

	public String createDate;

	public String updateDate;

	public String name;

	public String cover;

	public String title;

	public String context;

	public String genre;

	/**
	 * The only numeric field here; integral and the rest stay strings.
	 */
	public double price;

	public String info;

	public String images;

	public String url;
	public String isPoint;

	public String isPut;
	public String storeId;
	public String storeName;
	public String storeAddress;
	public String storePhone;

	public String integral;

	public String feature;

}
