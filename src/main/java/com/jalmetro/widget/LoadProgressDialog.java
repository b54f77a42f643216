/*
 * Wraps one loading dialog, built in the constructor, that touches outside it cannot close.
 * create() returns that same instance every time rather than a new one. setTitle changes its text
 * even while it is showing, and remove() dismisses it only when it is shown.
 */
package com.jalmetro.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalmetro.R;

/**
 * 加载中对话框。create() 每次返回同一个对话框，调用处可用 create().isShowing() 判断状态；
 * remove() 关闭它。
 */
public class LoadProgressDialog {

	private Dialog dialog;
	private TextView tvTitle;

	public LoadProgressDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.load_progress_dialog, null);
		tvTitle = (TextView) view.findViewById(R.id.load_progress_title);
		dialog = new Dialog(context, R.style.TipDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	public Dialog create() {
		return dialog;
	}

	public void remove() {
		// The isShowing check makes repeated remove() calls do nothing.
		if (dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 所属界面已关闭
			}
		}
	}
}
