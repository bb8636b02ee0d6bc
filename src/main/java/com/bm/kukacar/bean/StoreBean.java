/*
 * Store record with location, prices, counts and flags, all as strings; lng and lat need parsing
 * before use as coordinates.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class StoreBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String createDate;
	public String updateDate;
	public String name;
	public String address;
	public String cover;
	public String images;
	public String money;
	public String washCount;
	public String sellCount;
	public String lng;
	public String lat;
	public String phone;
	public String isWash;
	public String isTop;
   public String commentCount;
   public String washPrice;
   public String washPriceBig;
public String juli;
}
