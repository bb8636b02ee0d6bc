/*
 * Launch screen data: lead page and start page values with record dates.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class WelcomeBean implements Serializable {
	public String createDate;
	public String id;
	public String leadPage;
	public String startPage;
	public String updateDate;
	
}
