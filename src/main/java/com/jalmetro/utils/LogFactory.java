/*
 * Hands out a new CommonLog with the default tag on each call.
 */
package com.jalmetro.utils;

public class LogFactory {

	public static CommonLog createLog() {
		return new CommonLog();
	}
}
