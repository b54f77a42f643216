/*
 * Writes a bitmap to disk as a JPEG and reports every failure as an IOException.
 */
package com.jalmetro.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 把图片以JPEG保存到 dir/name（目录不存在时创建）
	 */
	public static void saveBitmap2File(Bitmap bmp, String dir, String name) throws IOException {
		File folder = new File(dir);
		// Checks exists first because mkdirs returns false for a folder that is already there.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("无法创建目录：" + dir);
		}
		FileOutputStream out = new FileOutputStream(new File(folder, name));
		try {
			// compress returns false when encoding fails. Quality 100 keeps the most detail.
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				throw new IOException("图片保存失败：" + name);
			}
			out.flush();
		} finally {
			// Closes the stream on success and on failure alike.
			out.close();
		}
	}
}
