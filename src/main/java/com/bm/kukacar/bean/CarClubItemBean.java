/*
 * One car-club post with its admin author, content, dates and counters.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class CarClubItemBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	public String adminId;
	public String adminName;
	public String title;
	public String cover;
	public String context;
	public String type;
	public String phone;
	public String state;
	public String postDate;
	public String outDate;
	public int likeCount;

	/**
	 * Kept as an int, not a boolean; its meaning depends on the values the server sends.
	 */
	public int isLike;
	public int seeCount;
	public int commentCount;
	public int isTake;
}
