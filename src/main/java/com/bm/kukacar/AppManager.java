/*
 * Tracks live activities in one process-wide list so screens can be closed by class or all at
 * once. BaseActivity adds itself in onCreate and removes itself in onDestroy. appExit finishes
 * every tracked activity and then kills the process.
 */
package com.bm.kukacar;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 栈管理
 */
public class AppManager {

	private static AppManager instance;
	private final List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束栈中所有该类的 Activity */
	public void finishActivity(Class<?> cls) {
		// Iterates over a copy so that removing from activityStack inside the loop does not throw
		// ConcurrentModificationException; the class match is exact, so subclasses of cls are left
		// open.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/** 结束所有 Activity 并退出进程 */
	public void appExit() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
