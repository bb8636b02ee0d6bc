/*
 * Holds one comment record, with links to its order, store, user and news item.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class AppraiseBean implements Serializable {

	private static final long serialVersionUID = -1439266495785026245L;
	public String newsId;
	public String id;
	public String createDate;

	public String updateDate;

	public String orderId;

	public String orderNo;

	public String userId;

	public String userName;

	public String userPhone;

	public String storeId;

	public String storeName;

	public String context;

	public String genre;

	public String faceImage;

	public String newsTitle;

	/**
	 * Copies the four display values only; level is not stored, and id, orderId and the other
	 * fields stay null.
	 */
	public AppraiseBean(String userName, String faceImage, String createDate, String context, int level) {
		this.userName = userName;
		this.faceImage = faceImage;
		this.createDate = createDate;
		this.context = context;
	}
}
