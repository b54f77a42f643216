package com.jalmetro.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayDeque;

/**
 * 网络请求：一个共用的 AsyncHttpClient，回调在主线程。
 */
public class HttpUtils_2 {

	private static final int TIMEOUT = 20 * 1000;
	private static AsyncHttpClient client = new AsyncHttpClient();

	// loopj 1.4.4 reaches a response handler from the main looper only through a WeakReference, and
	// nothing else holds the callers' anonymous handlers: the last ones stay held here, so that a
	// garbage collection before the answer is delivered cannot drop it.
	private static final ArrayDeque<AsyncHttpResponseHandler> recent = new ArrayDeque<AsyncHttpResponseHandler>();

	static {
		client.setTimeout(TIMEOUT);
	}

	private static void keep(AsyncHttpResponseHandler handler) {
		synchronized (recent) {
			recent.addLast(handler);
			if (recent.size() > 64) {
				recent.removeFirst();
			}
		}
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler);
		client.post(context, url, params, handler);
	}

	public static void post(Context context, String url, AsyncHttpResponseHandler handler) {
		keep(handler);
		client.post(context, url, null, handler);
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		keep(handler);
		client.get(context, url, params, handler);
	}
}
