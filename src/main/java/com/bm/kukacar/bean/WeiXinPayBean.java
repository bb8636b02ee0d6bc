/*
 * Public-field data holder for the unified-order result; its serialVersionUID is fixed so
 * serialized copies stay compatible with this class.
 */
package com.bm.kukacar.bean;

import java.io.Serializable;

/**
 * 微信统一下单返回信息
 */
public class WeiXinPayBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String appid;
	public String mch_id;
	public String prepay_id;
	public String nonce_str;
}
