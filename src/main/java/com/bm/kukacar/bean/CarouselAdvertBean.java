/*
 * One banner slide: an image plus what tapping it points to, given by linkId, linkTitle, linkType,
 * url and link.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class CarouselAdvertBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String createDate;
	public String updateDate;
	/** string 链接的图片 */
	public String image;
	public String linkId;
	public String linkTitle;
	public int linkType;
	public String url;
	public int link;

	public CarouselAdvertBean() {
		super();

	}

	/**
	 * Only id and image are set; linkType and link start at 0.
	 */
	public CarouselAdvertBean(String id, String image) {
		super();
		this.id = id;
		this.image = image;
	}

}
