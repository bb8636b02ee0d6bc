/*
 * Wash card offer with name, image url, description and price, all set by the constructor.
 */
package com.bm.kukacar.bean;

public class WashCarCardBean {
	public WashCarCardBean(String cardName,String url,String info,String price){
		this.cardName = cardName;
		this.url = url;
		this.info = info;
		this.price= price;
	}
	public String cardName;
	public String url;
	public String info;
	public String price;
}
