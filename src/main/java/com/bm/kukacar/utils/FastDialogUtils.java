/*
 * Builds and immediately shows common AlertDialogs, then returns them so callers can keep a
 * reference. Positive buttons and list items go through a step that dismisses the dialog first and
 * then calls the caller's listener, which may be null. Negative buttons only close the dialog. The
 * convenience overloads fill in a default title and button labels.
 */
package com.bm.kukacar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 常用对话框：单按钮提示、确认/取消、列表选择。点击按钮先关闭对话框，再回调监听。
 */
public class FastDialogUtils {

	private static FastDialogUtils instance;

	public static synchronized FastDialogUtils getInstance() {
		if (instance == null) {
			instance = new FastDialogUtils();
		}
		return instance;
	}

	public AlertDialog createSingleButtonDialog(Context context, String msg) {
		return createSingleButtonDialog(context, "提示", msg, "确定", null);
	}

	public AlertDialog createSingleButtonDialog(Context context, String title, String msg, String btnText) {
		return createSingleButtonDialog(context, title, msg, btnText, null);
	}

	public AlertDialog createSingleButtonDialog(Context context, String title, String msg, String btnText,
			View.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(btnText, dismissThen(listener)).show();
	}

	public AlertDialog createCustomDialog(Context context, String msg, View.OnClickListener onConfirm) {
		return createCustomDialog(context, "提示", msg, "取消", "确定", onConfirm);
	}

	public AlertDialog createCustomDialog(Context context, String title, String msg, String cancelText, String okText,
			View.OnClickListener onOk) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(cancelText, null).setPositiveButton(okText, dismissThen(onOk)).show();
	}

	/** 列表对话框：点击某项先关闭对话框，再回调 position 对应 items 的下标 */
	public AlertDialog createCustomListDialog(Context context, String title, String[] items,
			final AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		// show() is called before the click listener is attached so that the listener can capture
		// the created dialog.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(listView).show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
			}
		});
		return dialog;
	}

	/**
	 * Adapts a View listener to a DialogInterface listener; the View it receives is the pressed
	 * button, looked up by its which constant.
	 */
	private DialogInterface.OnClickListener dismissThen(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null) {
					// This cast holds because every dialog built here is an AlertDialog.
					listener.onClick(((AlertDialog) dialog).getButton(which));
				}
			}
		};
	}
}
