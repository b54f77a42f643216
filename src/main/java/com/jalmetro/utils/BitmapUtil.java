/*
 * Loads a picked image and shrinks it in two stages. compPictrue reads the bytes once and decodes
 * only the bounds to choose a power-of-two sample size, then decodes with it. comp then scales the
 * long side down to MAX_SIDE and lowers JPEG quality in steps of 10 until the output fits
 * MAX_BYTES or the quality reaches 10.
 */
package com.jalmetro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片读取与压缩
 */
public class BitmapUtil {
	/** 压缩后长边的最大像素 */
	private static final int MAX_SIDE = 1280;
	/** 压缩后JPEG的最大字节数 */
	private static final int MAX_BYTES = 500 * 1024;

	/**
	 * 读出输入流的全部字节并关闭流
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads until the stream reports -1. The finally block closes the input even when a
			// read throws.
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			inStream.close();
		}
		return outStream.toByteArray();
	}

	/**
	 * 字节转图片，无法解码时返回null
	 */
	public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
		if (bytes == null) {
			return null;
		}
		if (opts != null) {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * 压缩图片：长边缩到MAX_SIDE以内，JPEG质量逐步降低直到不超过MAX_BYTES
	 */
	public static Bitmap comp(Bitmap image) {
		if (image == null) {
			return null;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int side = Math.max(w, h);
		if (side > MAX_SIDE) {
			float scale = (float) MAX_SIDE / side;
			image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(w * scale)),
					Math.max(1, Math.round(h * scale)), true);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Example: quality 90 gives 700 KB and 80 gives 450 KB, so the loop stops at 80. There are
		// at most eight re-encodes, down to 10, and after that the output may still exceed
		// MAX_BYTES.
		while (baos.size() > MAX_BYTES && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		Bitmap result = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
		// Returns the re-decoded JPEG, so the caller gets an image that already carries the
		// compression. It falls back to the scaled bitmap if decoding fails.
		return result != null ? result : image;
	}

	/**
	 * 从相册返回的Uri读取图片（先按尺寸抽样，再压缩），读取失败返回null
	 */
	public static Bitmap compPictrue(Context context, Uri uri) {
		try {
			byte[] bytes = readStream(context.getContentResolver().openInputStream(uri));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			int sample = 1;
			// Keeps the sampled long side at or above MAX_SIDE. Example: for 4000x3000,
			// 4000/2=2000 gives sample 2, and 4000/4=1000 stops the loop. That decodes at
			// 2000x1500, which comp scales to 1280x960.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
				sample *= 2;
			}
			// A fresh Options clears inJustDecodeBounds; reusing the old one would decode only the
			// bounds and give null.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return comp(getPicFromBytes(bytes, opts));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
