/*
 * Compresses a Bitmap to PNG bytes in memory. When needRecycle is true the bitmap is recycled
 * afterwards and must not be used again.
 */
package com.pelrorix.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * Bitmap转为PNG字节数组，needRecycle为true时转换后回收该Bitmap
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
