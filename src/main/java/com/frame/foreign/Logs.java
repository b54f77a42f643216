/*
 * Wraps Android debug and warning logging, printing the text "null" when the message is null.
 */
package com.frame.foreign;

import android.util.Log;

/**
 * 日志输出
 */
public class Logs {

	public static void logD(String tag, String msg) {
		Log.d(tag, msg == null ? "null" : msg);
	}

	public static void logW(String tag, String msg) {
		Log.w(tag, msg == null ? "null" : msg);
	}
}
