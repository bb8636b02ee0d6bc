/*
 * Runs for every failed request: it queues the error on the given Handler's thread for display,
 * and returning cause keeps Retrofit's normal failure path.
 */
package com.bm.kukacar.api;

import android.os.Handler;
import android.os.Message;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * 把请求错误发给 Handler（obj 为 RetrofitError）提示用户，错误照常交给 Callback.failure
 */
public class RetrofitErrorHandler implements ErrorHandler {

	private final Handler mHandler;

	public RetrofitErrorHandler(Handler handler) {
		this.mHandler = handler;
	}

	@Override
	public Throwable handleError(RetrofitError cause) {
		Message msg = mHandler.obtainMessage();
		msg.obj = cause;
		mHandler.sendMessage(msg);
		return cause;
	}
}
