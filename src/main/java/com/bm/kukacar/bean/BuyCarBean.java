/*
 * Describes one used-car listing with vehicle details, seller contact and images, all kept as
 * strings.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 购车实体类 
 */
public class BuyCarBean implements Serializable {

	public String id;

	public String createDate;

	public String updateDate;

	public String userId;

	public String userName;

	public String phone;

	public String cover;

	public String context;

	public String brand;

	public String type;

	public String cc;

	public String mileage;

	public String price;

	public String drivingDistance;

	public String date;

	public String gears;

	public String images;

	public String isPut;

	public String name;

	public String url;

	public String number;

	/**
	 * Fills only the fields a list entry shows; name goes to name, not brand, and id, userId and
	 * the other fields stay null.
	 */
	public BuyCarBean(String name, String type, String number, String price, String date, String drivingDistance,
			String url) {
		this.name = name;
		this.type = type;
		this.number = number;
		this.price = price;
		this.date = date;
		this.drivingDistance = drivingDistance;
		this.url = url;
	}
}
