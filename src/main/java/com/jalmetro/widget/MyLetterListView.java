/*
 * Draws a vertical A–Z strip and reports the letter under the finger. onDraw splits the height
 * into 26 equal slots and centres one letter in each, highlighting the chosen one.
 * dispatchTouchEvent maps the touch y to a slot and stores it in choose, and showBg records
 * whether a gesture is in progress. Both fields are shared with drawing, and invalidate after each
 * change redraws the strip.
 */
package com.jalmetro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧A-Z字母索引条，按下或滑过某个字母时回调该字母
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the touched letter, or -1 when nothing is pressed; onDraw compares it with each
	 * slot.
	 */
	private int choose = -1;
	private final Paint paint = new Paint();
	private boolean showBg = false;

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight();
		int width = getWidth();
		float singleHeight = (float) height / LETTERS.length;
		paint.setAntiAlias(true);
		// The text fits both the slot height and the width. For example, 520 px high and 40 px
		// wide gives slot 20, and min(16, 28) = 16.
		paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
			paint.setTypeface(i == choose ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at 80% of the slot, so with slot 20, letter index 2 is drawn at y
			// = 56.
			float y = singleHeight * i + singleHeight * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Example: height 520 and y 130 give 130 / 520 × 26 = 6.5, truncated to 6, which is "G". A
		// drag past the bottom edge gives 26 or more, which the range check below drops.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBg = true;
			// The listener fires only when the slot changes, so moving within one letter sends one
			// callback.
			if (c != choose && c >= 0 && c < LETTERS.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			showBg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Every event is consumed so the view keeps receiving the rest of the gesture, including
		// the final up.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
