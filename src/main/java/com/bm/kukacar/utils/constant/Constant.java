package com.bm.kukacar.utils.constant;

/**
 * 全局常量与标记
 */
public class Constant {

	/** 微信支付回调的业务类型 */
	public static int type;
}
