/*
 * Measures a file, or a folder tree recursively, and formats the byte count with the largest unit
 * that keeps the value under 1024.
 */
package com.jalmetro.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件大小
 */
public class FileSizeUtil {

	/**
	 * 文件或文件夹的大小，带单位：如 "512B"、"12.5KB"、"3.21MB"、"1.02GB"（小数点总是"."）
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		long size = 0;
		// A null path gives "0B".
		if (filePath != null) {
			size = getSize(new File(filePath));
		}
		return formatFileSize(size);
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] list = file.listFiles();
			// listFiles gives null for an unreadable folder, which then counts as 0.
			if (list != null) {
				for (File f : list) {
					size += getSize(f);
				}
			}
			return size;
		}
		// A path that does not exist counts as 0 instead of failing.
		return file.exists() ? file.length() : 0;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			// Example: 1536 bytes gives 1536/1024 = 1.5, so "1.5KB"; 2621440 bytes gives "2.5MB".
			// Trailing zeros are dropped by "#.##".
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}
}
