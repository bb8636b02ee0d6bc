/*
 * Rental car listing: title, cover, price with its unit, specs, images, dates and contact phone.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class RentCarBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	/** 租车标题 */
	public String title;
	/** 封面 */
	public String cover;
	/** 车辆价格 */
	public String price;
	/** 价格单位 */
	public String unit;
	/** 排量 */
	public String cc;
	/** 座位数 */
	public String seat;
	/** 公里 */
	public String ml;
	public String genre;
	public String images;
	public String postDate;
	public String outDate;
	public String state;
	public String linkPhone;

}
