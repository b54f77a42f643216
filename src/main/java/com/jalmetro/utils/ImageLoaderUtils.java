/*
 * Wraps the Universal Image Loader singleton to show images in ImageView objects with placeholder
 * resources. getInstance keeps one shared helper, and each call after the first resets its default
 * placeholder id (to R.color.gray_bg for the no-argument form), so the last caller's choice
 * applies to later display calls everywhere. Display options are built per placeholder pair and
 * kept in a static map of soft references, so repeated requests reuse them until memory pressure
 * clears them. Display calls pass the shared DisplayListener unless the caller supplies its own
 * listener.
 */
package com.jalmetro.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalmetro.R;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载帮助类
 * 
 */
public class ImageLoaderUtils {
	private ImageLoader imageLoader;
	private DisplayListener listener;
	private DisplayImageOptions.Builder builder;
	private static ImageLoaderUtils loader;
	private static HashMap<String, SoftReference<DisplayImageOptions>> mDisplayImageOptions;
	/**
	 * Placeholder used by the display methods that take no resource id; overwritten by every
	 * getInstance call.
	 */
	private int defaultIconResId;

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static ImageLoaderUtils getInstance() {
		// On first creation the constructor already runs init, so init is called explicitly only
		// for an existing instance.
		if (loader == null) {
			loader = new ImageLoaderUtils();
		} else {
			loader.init(R.color.gray_bg);
		}
		return loader;
	}

	public static ImageLoaderUtils getInstance(int defaultIconResId) {
		if (loader == null) {
			loader = new ImageLoaderUtils(defaultIconResId);
		} else {
			loader.init(defaultIconResId);
		}
		return loader;
	}

	public ImageLoaderUtils(int defaultIconResId) {
		init(defaultIconResId);
	}

	public ImageLoaderUtils() {
		init(R.color.gray_bg);
	}

	private void init(int defaultIconResId) {
		this.defaultIconResId = defaultIconResId;
		// The loader, listener and builder are created once; later init calls change only the
		// placeholder id.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			listener = new DisplayListener();
			builder = new DisplayImageOptions.Builder();
		}
	}

	// 按默认图片获取显示配置，加载中、空地址和失败时都显示该图片
	public static DisplayImageOptions getImageOptions(final int defaultRid) {
		// Uses one resource for loading, empty URI and failure; for example, getImageOptions(5)
		// looks up the key "5,5".
		return getImageOptions(defaultRid, defaultRid);
	}

	// 获取显示配置，按加载中和失败图片的资源id以软引用缓存
	public static DisplayImageOptions getImageOptions(final int defaultStartRid,
			final int defaultFailedRid) {
		if (mDisplayImageOptions == null) {
			mDisplayImageOptions = new HashMap<String, SoftReference<DisplayImageOptions>>();
		}
		// The key joins both ids with a comma, so ids 1 and 23 give "1,23" and ids 12 and 3 give
		// "12,3", keeping the two apart.
		String key = defaultStartRid + "," + defaultFailedRid;
		SoftReference<DisplayImageOptions> softReference = mDisplayImageOptions
				.get(key);
		DisplayImageOptions displayImageOptions = null;
		// A soft reference may have been cleared by the garbage collector, in which case get
		// returns null and the options are rebuilt below.
		if (softReference != null) {
			displayImageOptions = softReference.get();
		}
		if (displayImageOptions == null) {
			// The options cache in memory and on disk and respect EXIF orientation. The start id
			// shows while loading, and the failed id shows for an empty URI or a load failure.
			displayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultStartRid)
					.showImageForEmptyUri(defaultFailedRid)
					.showImageOnFail(defaultFailedRid).cacheInMemory(true)
					.cacheOnDisc(true).considerExifParams(true).build();
			mDisplayImageOptions.put(key,
					new SoftReference<DisplayImageOptions>(displayImageOptions));
		}

		return displayImageOptions;
	}

	/**
	 * 加载SDCARD图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	public void loadImageSDCARD(ImageView imageView, String uri) {
		imageLoader.displayImage("file:///" + uri, imageView,
				getImageOptions(defaultIconResId), listener);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	public void displayImage(ImageView imageView, String uri) {
		imageLoader.displayImage(uri, imageView, getImageOptions(defaultIconResId),
				listener);
	}
	
	/**
	 * 加载图片，使用指定的默认图片
	 * 
	 * @param imageView
	 * @param uri
	 * @param resId
	 */
	public void displayImage(ImageView imageView, String uri,int resId) {
		imageLoader.displayImage(uri, imageView, getImageOptions(resId), listener);
	}

	/**
	 * 加载图片，使用自定义监听
	 * 
	 * @param imageView
	 * @param uri
	 * @param loadingListener
	 */
	public void displayImage(ImageView imageView, String uri,
			ImageLoadingListener loadingListener) {
		imageLoader.displayImage(uri, imageView, getImageOptions(defaultIconResId),
				loadingListener);
	}

	/**
	 * 清除imageloader内存缓存
	 */
	public static void onClearMemoryClick() {
		// Both clear methods act on the library singleton directly, so they work without
		// getInstance.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/** 清除imageloader硬盘缓存 */
	public static void onClearDiskClick() {
		ImageLoader.getInstance().clearDiskCache();
	}

	private static class DisplayListener extends SimpleImageLoadingListener {
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Sets the bitmap on the view itself; the cast relies on every view reaching this
			// listener being an ImageView, which holds for the display methods above.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				imageView.setImageBitmap(loadedImage);
			}
		}
	}

}
