/*
 * An EditText that sets the device-wide show_password system setting to 0 when it gains focus and
 * to 1 when it loses focus, whatever the value was before.
 */
package com.pelrorix.keyboard;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class SafeEditText extends EditText {
	public SafeEditText(final Context context) {
		// Delegating with null attributes means both constructors install the same focus listener.
		this(context, null);
	}

	public SafeEditText(final Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {// 有焦点
					Settings.System.putInt(context.getContentResolver(), "show_password", 0);// 不显示密码字符
				} else {// 失去焦点
					Settings.System.putInt(context.getContentResolver(), "show_password", 1);// 显示密码字符
				}
			}
		});
	}
}
