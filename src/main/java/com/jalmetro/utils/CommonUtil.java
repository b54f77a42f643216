/*
 * Screen helpers: a two-second double-click guard kept in static state, keyboard hiding, a window
 * overlay for letter indexes, and a request that fetches the service phone number and offers to
 * dial it.
 */
package com.jalmetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.CompanyEntity;
import com.jalmetro.widget.DialogBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Calendar;

/**
 * 常用工具
 */
public class CommonUtil {

	private static final long CLICK_INTERVAL = 2000;
	/**
	 * Shared by every caller, so a click on one screen also throttles the next click on another.
	 * It starts at 0, so the first click passes.
	 */
	private static long lastClickTime;

	/**
	 * 当前系统时间的小时数（0-23）
	 */
	public int getCurrentHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * 隐藏系统软键盘
	 */
	public void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		// Without a focused view, the decor view supplies a window token, so the keyboard can
		// still be closed.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 防止重复点击：距上次点击不足 2 秒时返回 true
	 */
	public static boolean lastClick() {
		long now = System.currentTimeMillis();
		// Each call records its own time even when it is rejected. Example: clicks at t, t+1500
		// and t+3000. The second is too fast, and the third is also too fast, being 1500 ms after
		// the second.
		boolean tooFast = now - lastClickTime < CLICK_INTERVAL;
		lastClickTime = now;
		return tooFast;
	}

	/**
	 * 获取客服电话，确认后打开拨号界面
	 */
	public static void getCompanyInfo(final Activity activity) {
		HttpUtils_2.post(activity, UrlData.COMPANY_INFO_URL, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String content) {
				super.onFailure(throwable, content);
				ToastUtil.showMessage(activity, activity.getResources().getString(R.string.get_data_failure));
			}

			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				CompanyEntity entity = GsonUtil.fromJson(str, CompanyEntity.class);
				// A null parse or a code other than "0" is a failure. A server message goes to
				// TokenUtil; otherwise a generic toast is shown.
				if (entity == null || !"0".equals(entity.getCode())) {
					if (entity != null && entity.getMsg() != null) {
						new TokenUtil().tokenResponse(activity, entity.getMsg());
					} else {
						ToastUtil.showMessage(activity, activity.getResources().getString(R.string.get_data_failure));
					}
					return;
				}
				// Also stops when the activity is finishing, so no dialog is attached to a closing
				// screen.
				if (entity.getData() == null || entity.getData().getPhoneNo() == null || activity.isFinishing()) {
					return;
				}
				final String phone = entity.getData().getPhoneNo();
				DialogBuilder dialogBuilder = new DialogBuilder(activity);
				dialogBuilder.setTitle(R.string.kefu_phone);
				dialogBuilder.setMessage(phone);
				dialogBuilder.setButtons(activity.getResources().getString(R.string.quxiao),
						activity.getResources().getString(R.string.call), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only which == 2 opens the dialer. ACTION_DIAL fills in the
								// number without placing the call.
								if (which == 2) {
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}
							}
						});
				dialogBuilder.create().show();
			}
		});
	}

	/**
	 * 字母索引的提示框：加到窗口上，初始不可见，由调用处显示和隐藏
	 */
	public void initOverlay(TextView overlay, Activity activity) {
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		// The view sits directly in the activity's window, outside any layout. It takes no focus
		// or touches, so touches reach the views beneath it.
		windowManager.addView(overlay, lp);
	}
}
