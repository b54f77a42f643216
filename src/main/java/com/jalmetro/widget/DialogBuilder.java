/*
 * Builds a tip dialog from one inflated layout, with an optional title, message, checkbox and up
 * to two buttons. The setters only store text. create() binds the stored values into the view,
 * hides each part whose text is null, and sizes the window to 80% of the screen width. The first
 * create() uses the view inflated in the constructor, so views fetched through getView beforehand
 * are the ones shown. Each later create() inflates a fresh layout, and views fetched earlier then
 * belong to the previous dialog.
 */
package com.jalmetro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalmetro.R;

/**
 * 提示对话框。setButtons 的第一个按钮回调 which=1，第二个 which=2（setOneButton 为 1）；
 * 点击任一按钮后对话框自行关闭。同一个 builder 可多次 create()，每次得到一个新对话框。
 */
public class DialogBuilder {

	private Context context;
	private View view;
	/**
	 * Set by the first create(). From then on, every create() inflates a new view instead of
	 * reusing the one already placed in a dialog.
	 */
	private boolean viewUsed;
	private String title;
	private String message;
	private String checkBoxText;
	private String firstText;
	private String secondText;
	private DialogInterface.OnClickListener listener;

	public DialogBuilder(Context context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_builder, null);
	}

	public void setTitle(int resId) {
		setTitle(context.getResources().getString(resId));
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCheckBox(String text) {
		this.checkBoxText = text;
		// Binds at once so the checkbox reached through getView is labelled before create();
		// create() binds it again.
		bindCheckBox();
	}

	public void setOneButton(String text, DialogInterface.OnClickListener listener) {
		this.firstText = text;
		// Clearing the second text hides a second button left over from an earlier setButtons
		// call.
		this.secondText = null;
		this.listener = listener;
	}

	public void setButtons(String first, String second, DialogInterface.OnClickListener listener) {
		this.firstText = first;
		this.secondText = second;
		this.listener = listener;
	}

	/**
	 * 对话框里的控件（如 R.id.cb），create() 之前即可取得
	 */
	public View getView(int id) {
		return view.findViewById(id);
	}

	public Dialog create() {
		// A View can have only one parent, and the earlier dialog still holds the old view.
		if (viewUsed) {
			view = LayoutInflater.from(context).inflate(R.layout.dialog_builder, null);
		}
		viewUsed = true;
		final Dialog dialog = new Dialog(context, R.style.TipDialog);
		bindText(R.id.dialog_builder_title, title);
		bindText(R.id.dialog_builder_message, message);
		bindCheckBox();
		bindButton(dialog, R.id.dialog_builder_first, firstText, 1);
		bindButton(dialog, R.id.dialog_builder_second, secondText, 2);
		// The divider appears only when both buttons are visible.
		view.findViewById(R.id.dialog_builder_divider)
				.setVisibility(firstText != null && secondText != null ? View.VISIBLE : View.GONE);
		dialog.setContentView(view);
		// For example, a screen 1080 px wide gives a dialog 864 px wide.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}

	private void bindText(int id, String text) {
		TextView tv = (TextView) view.findViewById(id);
		tv.setText(text);
		tv.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	private void bindCheckBox() {
		CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
		cb.setText(checkBoxText);
		cb.setVisibility(checkBoxText == null ? View.GONE : View.VISIBLE);
	}

	private void bindButton(final Dialog dialog, int id, String text, final int which) {
		TextView button = (TextView) view.findViewById(id);
		button.setText(text);
		button.setVisibility(text == null ? View.GONE : View.VISIBLE);
		// The listener is captured when create() runs, so a later setButtons call does not change
		// dialogs that already exist.
		final DialogInterface.OnClickListener l = listener;
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes on every tap, even when no listener was set, and closes before
				// the listener runs.
				dialog.dismiss();
				if (l != null) {
					l.onClick(dialog, which);
				}
			}
		});
	}
}
