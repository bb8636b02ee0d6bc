/*
 * Store marker for the map that parses coordinates, distance and wash prices from strings into
 * doubles when built.
 */
package com.bm.kukacar.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 地图Marker点
 * 
 */
public class MapDialogBean implements Serializable {

	/**
	 * Short form with distance "0", isWash false and default prices "15" and "20".
	 */
	public MapDialogBean(String code, String id, String name, String address, String latitude, String longitude) {
		this(code, id, name, address, latitude, longitude, "0", false, "15", "20");
	}

	public MapDialogBean(String code, String id, String name, String address, String latitude, String longitude,
			String distance, boolean isWash, String washPrice, String washPriceBig) {

		this.number = code;
		this.title = name;
		this.location = address;
		this.isWash = isWash;
		this.storeId = id;
		// A null or empty price string falls back to "15" or "20"; other non-numeric text throws
		// NumberFormatException out of the constructor, since these lines are outside the try.
		this.washPrice = Double.valueOf(TextUtils.isEmpty(washPrice) ? "15" : washPrice);
		this.washPriceBig = Double.valueOf(TextUtils.isEmpty(washPriceBig) ? "20" : washPriceBig);
		// Parsing stops at the first bad value: if latitude fails, latitude, longitude and
		// distance all stay 0.0; if only distance fails, the coordinates are kept.
		try {
			this.latitude = Double.valueOf(latitude);
			this.longitude = Double.valueOf(longitude);
			this.distance = Double.valueOf(distance);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static final long serialVersionUID = 1L;
	/** 门店编号 */
	public String number;
	/** 门店标题 */
	public String title;
	/** 地址 */
	public String location;
	/** 纬度 */
	public double latitude;
	/** 经度 */
	public double longitude;
	/** 距离 */
	public double distance;
	/** 是否洗车 和 能否洗车 */
	public boolean isWash;
	public String storeId;
	/** 店铺洗车价格 */
	public double washPrice;
	public double washPriceBig;
	public String id;
}
