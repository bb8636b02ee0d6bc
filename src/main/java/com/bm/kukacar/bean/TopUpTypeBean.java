/*
 * Top-up option with an id and a display name.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class TopUpTypeBean implements Serializable {

	public String id;
	public String name;
}
