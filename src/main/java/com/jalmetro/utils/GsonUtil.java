/*
 * Wraps one shared Gson instance for decoding and encoding.
 */
package com.jalmetro.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSON 与对象互转。解析失败（含空串）返回 null，调用处据此判断。
 */
public class GsonUtil {

	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> cls) {
		if (json == null) {
			return null;
		}
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}
}
