/*
 * One row of the points history: how many points, whether gained or spent, and for what.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 积分详情Bean
 */
public class PointDetailBean implements Serializable, Cloneable {

	public String id;
	public String createDate;
	public String updateDate;
	public String userId;
	public String point;
	/** 操作类型：获得 消耗 */
	public String oper;
	/** 记录：消费或者获得积分名 */
	public String record;

	/**
	 * Sets all seven fields in the order declared; there is no no-argument constructor.
	 */
	public PointDetailBean(String id, String createDate, String updateDate, String userId, String point, String oper,
			String record) {
		super();
		this.id = id;
		this.createDate = createDate;
		this.updateDate = updateDate;
		this.userId = userId;
		this.point = point;
		this.oper = oper;
		this.record = record;
	}

}
