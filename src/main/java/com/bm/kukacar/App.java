/*
 * Keeps the Application object in a static field so helpers such as BitmapHelper can reach a
 * Context, then starts Baidu Map and JPush once per process.
 */
package com.bm.kukacar;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用入口：保存实例并初始化百度地图与极光推送
 */
public class App extends Application {

	private static App instance;

	/** 是否需要跳转登录（LoginActivity 读取后复位） */
	public static Boolean isToLogin = false;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 百度地图须在任何 MapView 创建之前初始化
		SDKInitializer.initialize(this);
		JPushInterface.init(this);
	}
}
