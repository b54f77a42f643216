/*
 * Lets the user pick a year and a month that is not later than the current month, then hands the
 * choice to a listener. The constructor reads the clock once and clamps the starting values into
 * range. onCreate builds two NumberPickers from those fields, and the year picker's change
 * listener narrows or widens the month picker through setMonthRange. Because the clock is not read
 * again, a dialog left open across a month boundary keeps its original bounds. Confirm reports the
 * chosen values, and both buttons dismiss the dialog.
 */
package com.jalmetro.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.jalmetro.R;
import com.jalmetro.utils.RegularExpressionUtil;


/**
 * 上牌时间选择：年、月两列。月份不能晚于当前月，交回的月份补足两位（如 "09"）。
 */
public class BirthDateDialog extends Dialog implements View.OnClickListener {

	/** 最早可选的年份 */
	private static final int MIN_YEAR = 1990;

	/**
	 * Receives the confirmed choice as a plain year and a two-digit month, for example "2019" and
	 * "03".
	 */
	public interface PriorityListener {
		void refreshPriorityUI(String year, String month);
	}

	private PriorityListener listener;
	private int screenWidth;
	private int screenHeight;
	private int currentYear;
	private int currentMonth;
	private int startYear;
	private int startMonth;
	private NumberPicker npYear;
	private NumberPicker npMonth;

	/**
	 * year and month are the values shown first ("9" and "09" both read as September); a value
	 * that is not a number, or lies after the current month, starts at the current month.
	 */
	public BirthDateDialog(Context context, PriorityListener listener, int screenWidth, int screenHeight, String year, String month) {
		super(context, R.style.TipDialog);
		this.listener = listener;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// The same clock as the caller's: Time.month is 0-based.
		Time now = new Time("GMT+8");
		now.setToNow();
		currentYear = now.year;
		currentMonth = now.month + 1;
		// Text that does not parse falls back to the current value, so year "abc" starts at
		// currentYear.
		startYear = toInt(year, currentYear);
		startMonth = toInt(month, currentMonth);
		// Earlier years are raised to MIN_YEAR, so "1985" starts at 1990. This keeps the start
		// year inside the year picker's range.
		if (startYear < MIN_YEAR) {
			startYear = MIN_YEAR;
		}
		// A month outside 1..12, such as "0" or "13", is replaced by the current month.
		if (startMonth < 1 || startMonth > 12) {
			startMonth = currentMonth;
		}
		// A future start resets both fields to now. For example, if it is currently May,
		// "2024"/"09" in 2024 becomes 2024/5. The month then never exceeds the maximum that
		// setMonthRange sets in onCreate.
		if (startYear > currentYear || (startYear == currentYear && startMonth > currentMonth)) {
			startYear = currentYear;
			startMonth = currentMonth;
		}
	}

	/**
	 * Parses the trimmed text only when RegularExpressionUtil.isInteger accepts it, so " 07 "
	 * gives 7. Null or rejected text returns def.
	 */
	private static int toInt(String value, int def) {
		if (value != null && RegularExpressionUtil.isInteger(value.trim())) {
			return Integer.parseInt(value.trim());
		}
		return def;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_birth_date);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = screenWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);
		// The content is at least a third of the screen height, for example 640 px on a 1920 px
		// screen.
		findViewById(R.id.ll_birth_date).setMinimumHeight(screenHeight / 3);

		npYear = (NumberPicker) findViewById(R.id.np_year);
		npMonth = (NumberPicker) findViewById(R.id.np_month);
		npYear.setMinValue(MIN_YEAR);
		npYear.setMaxValue(currentYear);
		npYear.setValue(startYear);
		// Without wrapping, scrolling past currentYear stops there instead of jumping back to
		// MIN_YEAR.
		npYear.setWrapSelectorWheel(false);
		npMonth.setMinValue(1);
		// The month range must be set before setValue, because NumberPicker clamps a value to its
		// current range.
		setMonthRange(startYear);
		npMonth.setValue(startMonth);
		npYear.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Changing the year re-bounds the months. If the shown month is above the new
				// maximum, NumberPicker lowers it. For example, with currently May, moving from
				// 2020/11 to this year shows 5.
				setMonthRange(newVal);
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	/** In the current year only the months up to now can be chosen. */
	private void setMonthRange(int year) {
		// For example, with current month 5 the maximum is 5 for this year and 12 for any earlier
		// year.
		npMonth.setMaxValue(year == currentYear ? currentMonth : 12);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button with a listener reports a choice; the cancel button just falls
		// through to dismiss.
		if (v.getId() == R.id.tv_confirm && listener != null) {
			// %02d pads single-digit months, so 9 becomes "09".
			listener.refreshPriorityUI(String.valueOf(npYear.getValue()), String.format("%02d", npMonth.getValue()));
		}
		dismiss();
	}
}
