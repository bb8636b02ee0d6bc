/*
 * Stateless singleton. Each createCustomDialog call inflates view_password_confirm, fills the
 * title, message and both buttons, then shows and returns a new Dialog. Cancel only dismisses. OK
 * passes the inflated root to onOk and then dismisses, and the message line is hidden when msg is
 * null or empty.
 */
package com.bm.kukacar.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bm.kukacar.R;

/**
 * 支付密码输入对话框。点确定时把对话框的内容根视图(其中含 R.id.edit_password)交给监听器，然后关闭。
 */
public class PasswordConfirmDialog {

	private static PasswordConfirmDialog instance;

	/**
	 * Lazily created; the instance holds no fields, so every dialog is independent.
	 */
	public static PasswordConfirmDialog getInstance() {
		if (instance == null) {
			instance = new PasswordConfirmDialog();
		}
		return instance;
	}

	public Dialog createCustomDialog(Context context, String title, String msg, String cancelText,
			String okText, final View.OnClickListener onOk) {
		// onOk is called without a null check, so callers must supply one.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View root = View.inflate(context, R.layout.view_password_confirm, null);
		((TextView) root.findViewById(R.id.tv_password_title)).setText(title);
		TextView tvMsg = (TextView) root.findViewById(R.id.tv_password_msg);
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		TextView tvCancel = (TextView) root.findViewById(R.id.tv_password_cancel);
		tvCancel.setText(cancelText);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvOk = (TextView) root.findViewById(R.id.tv_password_ok);
		tvOk.setText(okText);
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 传内容根视图而不是按钮，调用方从中 findViewById(R.id.edit_password)
				onOk.onClick(root);
				// The dialog is dismissed after the callback, so the callback can still read the
				// password field from root.
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.show();
		return dialog;
	}
}
