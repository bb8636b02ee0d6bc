/*
 * Label entry with pid, id, title and level, all strings.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

public class RandomBean implements Serializable {

	private static final long serialVersionUID = -1439266495785026245L;

	public String pid;

	public String id;

	public String title;

	public String level;

}
