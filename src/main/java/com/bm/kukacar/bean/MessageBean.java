/*
 * User message with title, body, read flag and post time; ids are ints.
 */
package com.bm.kukacar.bean;

public class MessageBean {

	private static final long serialVersionUID = 1L;
	public int id;
	public String createDate;
	public String updateDate;
	public int userId;
	/** 标题 */
	public String title;
	/** 内容 */
	public String context;
	public String genre;
	/** 已读/未读 */
	public boolean isOpen;
	/** 信息发布时间 */
	public String postDate;
	public int state;

}
