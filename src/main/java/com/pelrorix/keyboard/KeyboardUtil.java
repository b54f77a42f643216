/*
 * Drives an in-app soft keyboard, built from an XML layout, that types into one EditText in the
 * given activity's layout. The constructor loads the keyboard and switches it to upper case. It
 * then wires the KeyboardView and the bar buttons (system keyboard, hide, space, done) to this
 * object. Key presses edit the field's text at its cursor, move the cursor, or toggle case through
 * changeKey. showKeyboard and hideKeyboard slide the panel in and out and also write the
 * device-wide show_password setting; hiding restores the value read at construction.
 */
package com.pelrorix.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class KeyboardUtil {
	private Activity act;
	private Context ctx;
	private KeyboardView keyboardView;
	private LinearLayout rlKeyboard;
	private EditText ed;
	private TextView tvSystemKeyboard, tvSystemKeyboardHide, tvSystemKeyboardSpace, tvSystemKeyboardDone;
	private ImageView ivSystemKeyboardHide;
	public boolean isupper = false;
	/**
	 * Static, so it is shared by all instances; each constructor replaces it, and getKeyBoardType
	 * returns the most recently built one.
	 */
	private static Keyboard k1;
	private KeyboardListener keyboardListener;
	private Resources resources;
	/** The device's show_password setting before this keyboard changed it; hiding restores it. */
	private int showPassword;

	public KeyboardUtil(Activity act, Context ctx, EditText edit) {
		this.act = act;
		this.ctx = ctx;
		ed = edit;
		resources = ctx.getResources();
		// Defaults to 1 when the setting is absent.
		showPassword = Settings.System.getInt(act.getContentResolver(), "show_password", 1);
		k1 = new Keyboard(ctx, R.xml.abc_number);
		keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
		rlKeyboard = (LinearLayout) act.findViewById(R.id.rl_keyboard);
		// isupper starts false, so this first call takes the upper-case branch and the keyboard
		// starts with capital letters. It must precede setKeyboard so the view draws the changed
		// keys.
		changeKey();
		keyboardView.setKeyboard(k1);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(listener);

		tvSystemKeyboard = (TextView) act.findViewById(R.id.tvSystemKeyboard);
		tvSystemKeyboardHide = (TextView) act.findViewById(R.id.tvSystemKeyboardHide);
		ivSystemKeyboardHide = (ImageView)act.findViewById(R.id.ivSystemKeyboardHide);
		tvSystemKeyboardSpace = (TextView) act.findViewById(R.id.tvSystemKeyboardSpace);
		tvSystemKeyboardDone = (TextView) act.findViewById(R.id.tvSystemKeyboardDone);

		tvSystemKeyboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openKeyBoard();
			}
		});
		tvSystemKeyboardHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		ivSystemKeyboardHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
		tvSystemKeyboardSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The space button types nothing; it only notifies the listener, and only while
				// the field is empty.
				if (keyboardListener != null && ed.length() == 0) {
					keyboardListener.onSpaceClick();
				}
			}
		});
		tvSystemKeyboardDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	public static Keyboard getKeyBoardType() {
		return k1;
	}

	/**
	 * Toggles case. A letter code moves by 32: 'a' (97) becomes 'A' (65) and back. The sticky key
	 * KEYCODE_SHIFT swaps its icon. Callers must call setKeyboard again to redraw.
	 */
	private void changeKey() {
		List<Keyboard.Key> keylist = k1.getKeys();
		if (isupper) {
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					// Codes change together with labels so that onKey, which inserts (char)
					// primaryCode, types the case the key shows.
					key.codes[0] = key.codes[0] + 32;

				}

				else if (key.sticky 
					&& key.codes[0] == Keyboard.KEYCODE_SHIFT){
					key.icon = resources.getDrawable(R.drawable.icon_keyboard_shift_xx);
				}
			}
		} else {
			isupper = true;
			for (Keyboard.Key key : keylist) {
				if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0] = key.codes[0] - 32;
					
				}
				
				else if (key.sticky 
					&& key.codes[0] == Keyboard.KEYCODE_SHIFT){
					key.icon = resources.getDrawable(R.drawable.icon_keyboard_shift);
				}
			}
		}
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {

		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void onText(CharSequence text) {

		}

		@Override
		public void onRelease(int primaryCode) {

		}

		@Override
		public void onPress(int primaryCode) {
			// Every press vibrates for 20 ms before the preview decision.
			vibrate(20);
			// Preview is a single flag on the view, so it is set again on every press; 32 is the
			// space code.
			if (primaryCode == Keyboard.KEYCODE_SHIFT
					|| primaryCode == Keyboard.KEYCODE_DELETE
					|| primaryCode == Keyboard.KEYCODE_DONE
					|| primaryCode == 32
					|| primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
				// shift、删除、完成、空格、切换键不出预览
				keyboardView.setPreviewEnabled(false);
			} else {
				keyboardView.setPreviewEnabled(true);
			}
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			// Changes made to the Editable apply directly to the field's text.
			Editable editable = ed.getText();// 类似于StringBuffer
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DONE) {// 隐藏键盘
				hideKeyboard();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						// Deletes the one character before the cursor; with the cursor at 0
						// nothing happens.
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {// shift
				changeKey();
				// Setting the keyboard again makes the view redraw the keys that changeKey
				// relabelled.
				keyboardView.setKeyboard(k1);
			} else if (primaryCode == 57419) {// 左箭头
				// The bounds checks here and below keep the cursor within 0..length.
				if (start > 0) {
					ed.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) {// 右箭头
				if (start < ed.length()) {
					ed.setSelection(start + 1);
				}
			} else if (primaryCode == 32 || primaryCode < 0) {
				// 空格和其他功能键不输入
			}
			else {
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	public void showKeyboard() {
		// Dismisses the system input method first so the two keyboards do not show at the same
		// time.
		hideKeyBoard();
		if (ed instanceof SafeEditText) {
			// This changes the device-wide show_password setting, not just this field.
			// hideKeyboard sets it back to the value it had before.
			Settings.System.putInt(act.getContentResolver(), "show_password", 0);// 不显示密码字符
		} else {
			Settings.System.putInt(act.getContentResolver(), "show_password", showPassword);// 原来的密码显示设置
		}
		int visibility = rlKeyboard.getVisibility();
		// The show animation runs only when the panel was hidden, so repeated calls do not replay
		// it.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			rlKeyboard.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(act, R.anim.show_keyboard);
			rlKeyboard.startAnimation(animation);
		}
	}

	public void hideKeyboard() {
		Settings.System.putInt(act.getContentResolver(), "show_password", showPassword);// 恢复原来的密码显示设置
		int visibility = rlKeyboard.getVisibility();
		if (visibility == View.VISIBLE) {
			// INVISIBLE rather than GONE keeps the panel's space in the layout; showKeyboard
			// accepts either state.
			rlKeyboard.setVisibility(View.INVISIBLE);
			Animation animation = AnimationUtils.loadAnimation(act, R.anim.hide_keyboard);
			rlKeyboard.startAnimation(animation);
		}
	}

	public int getRlKeyBoardVISIBLE() {
		return rlKeyboard.getVisibility();
	}

	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// True when the lower-cased label is a substring of the alphabet, so the single letters
		// a–z match while digits and symbols do not.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	protected void openKeyBoard() {
		// Hides this panel before toggling the system keyboard, so only one is visible.
		hideKeyboard();
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void hideKeyBoard() {
		InputMethodManager inputMsg = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when no input method is active or no view currently has focus.
		if (inputMsg.isActive()) {
			View curView = act.getCurrentFocus();
			if (curView != null)
				inputMsg.hideSoftInputFromWindow(curView.getWindowToken(), 0);
		}
	}
	protected void vibrate(long ms) {
		Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern {0, ms} with repeat -1 vibrates once for ms milliseconds, with no delay.
		long[] pattern = { 0, ms };
		vibrator.vibrate(pattern, -1);
	}
	/**
	 * Receives space-button taps made while the field is empty.
	 */
	public interface KeyboardListener {
		void onSpaceClick();
	}
}
