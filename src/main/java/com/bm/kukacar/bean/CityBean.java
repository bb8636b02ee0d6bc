/*
 * City entry with name, id, initial letter and an extra key.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class CityBean implements Serializable {

	public CityBean() {
		super();
	}

	/**
	 * The third argument becomes citySpelling; cityKey stays null.
	 */
	public CityBean(String name, String id, String key) {
		this.id = id;
		this.name = name;
		this.citySpelling = key;

	}

	/**
	 * Same as the three-argument form, with value stored in cityKey.
	 */
	public CityBean(String name, String id, String key, String value) {
		this.id = id;
		this.name = name;
		this.citySpelling = key;
		this.cityKey = value;
	}

	public String id;
	public String name;
	
	/** 地区首字母 */
	public String citySpelling;
	public String cityKey;

}
