/*
 * Owns one lazily created ProgressDialog per host Context. Starting shows it and resets the text
 * to the default only when it is not already showing. Stopping dismisses it only when it is shown,
 * so repeated start or stop calls do not stack dialogs.
 */
package com.bm.kukacar.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度框
 */
public class DialogHelper {

	private Context mContext;
	private ProgressDialog mProgressDialog;

	public DialogHelper(Context context) {
		this.mContext = context;
	}

	public void startProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setMessage("加载中...");
			mProgressDialog.show();
		}
	}

	public void setDialogMessage(String message) {
		if (mProgressDialog != null) {
			mProgressDialog.setMessage(message);
		}
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
