/*
 * Generic response envelope: the payload sits in data, and the outcome in message, msg, status and
 * flag.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public MapData<T> data;
	public String message;
	public String msg;
	public String status;
	public boolean flag;
}
