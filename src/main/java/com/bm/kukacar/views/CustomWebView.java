/*
 * WebView subclass that adds only the two-argument constructor used when inflating from XML.
 */
package com.bm.kukacar.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局中使用的 WebView，设置由各页面自己完成。
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
