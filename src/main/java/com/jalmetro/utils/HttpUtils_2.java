package com.jalmetro.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求：一个共用的 AsyncHttpClient，回调在主线程。
 */
public class HttpUtils_2 {

	private static final int TIMEOUT = 20 * 1000;
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(TIMEOUT);
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	public static void post(Context context, String url, AsyncHttpResponseHandler handler) {
		client.post(context, url, null, handler);
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}
}
