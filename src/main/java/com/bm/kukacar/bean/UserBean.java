/*
 * User profile with token, contact details, car details, points and balance.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class UserBean implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;
	/** Token */
	public String Token;
	public String id;
	public String createDate;
	public String updateDate;
	public String userName;
	public String alias;
	public String password;
	public String sex;
	public int age;
	public String birthday;
	public String phone;
	public String faceImage;
	/** 地址 */
	public String city;
	public String carCard;
	public String carModel;
	public String carType;
	/**
	 * Boxed, so it can be null when absent, unlike the primitive point.
	 */
	public Integer isBan;
	public double point;
	/** 洗车卡 */
	public String washCard;
	public String lastLoginIp;
	public String lastLoginDate;
	public String pushStatus;
	public String isPassword;
	

	/** 余额 */
	public Double balance;

	/**
	 * Returns a shallow copy from Object.clone, so the copy shares the same String and boxed
	 * objects. Because the class implements Cloneable, the catch is not reached and the result is
	 * not null.
	 */
	@Override
	public Object clone() {
		Object obj = null;
		try {
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return obj;
	}
}
