/*
 * Car brand entry pairing a name with its initial letter.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 品牌实体
 *
 */
public class CarTypeBean implements Serializable {

	/**
	 * The second argument lands in carSpelling, not carKey, which stays null.
	 */
	public CarTypeBean(String name, String key) {
		this.carSpelling = key;
		this.name = name;

	}

	public String id;
	public String name;

	/** 首字母 */
	public String carSpelling;
	
	public String carKey;

}
