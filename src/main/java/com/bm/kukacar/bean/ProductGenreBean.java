/*
 * Product category with a title and a genre value.
 */
package com.bm.kukacar.bean;

public class ProductGenreBean {

	public String id;
	public String createDate;
	public String updateDate;
	public String title;
	public String genre;
	
}
