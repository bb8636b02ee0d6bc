/*
 * Wraps one private, named SharedPreferences file for saving and reading strings and booleans by
 * key. Each save commits synchronously and returns the commit result, and each read falls back to
 * "" or false.
 */
package com.bm.kukacar.utils;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * 数据工具类
 */
@SuppressWarnings("unused")
public class SharedPreferencesUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context,String sharedName) {
		super();
		this.sp = context.getSharedPreferences(sharedName,Context.MODE_PRIVATE);
		// One Editor is kept and shared by every save; each put is committed at once, so no edit
		// stays pending between calls.
		this.editor = sp.edit();
	}

	

	/*
	 * 保存字符串到SP
	 */
	public boolean saveString(final String key, final String value) {
		boolean result=false;
		try {
			editor.putString(key, value);
			// commit() writes to disk on the calling thread and returns false if the write fails.
			result = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return result;
	}
	/*
	 * 获取SP中被保存的字符串
	 */
	public String getStringByKey(final String key) {
		// A missing key, or a failed read, yields "" rather than null.
		String result="";
		try {
			result=sp.getString(key,"");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
/*
 *保存 Boolean 值
 */
public boolean saveBoolean(final String key,final boolean value){
	boolean result=false;
	try {
		editor.putBoolean(key, value);
		result= editor.commit();
	} catch (Exception e) {
		e.printStackTrace();

	}
	return result;
}
/*
 * 获取Boolen值
 */
public boolean getBooleanByKey(final String key){
	boolean result=false;
	try {
		result=sp.getBoolean(key, false);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
	
}
  
}
