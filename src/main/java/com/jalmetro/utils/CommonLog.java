/*
 * A logger bound to one tag, "jalmetro" unless another is given.
 */
package com.jalmetro.utils;

import android.util.Log;

import com.jalmetro.BuildConfig;

/**
 * 调试日志，BuildConfig.LEO_DEBUG 为开关。
 */
public class CommonLog {

	private String tag = "jalmetro";

	public CommonLog() {
	}

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		if (BuildConfig.LEO_DEBUG) {
			// A null message is logged as the text "null".
			Log.d(tag, msg == null ? "null" : msg);
		}
	}
}
