/*
 * Reads the display width in pixels from the context's resources.
 */
package com.pelrorix.banner.utils;

import android.content.Context;

public class Tools {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenPixelsWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
