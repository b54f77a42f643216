/*
 * Shows a grid of image thumbnails, one per URL in the list, and hands the loading of each image
 * to the shared ImageLoader with the caller's display options. A null URL list yields an empty
 * grid.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmetro.R;

import java.util.ArrayList;

/**
 * 维修详情的图片缩略图
 */
public class ImageGridAdapter extends BaseAdapter {
	private ArrayList<String> urls;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageGridAdapter(ArrayList<String> urls, Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.urls = urls;
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		// Only a fresh cell is inflated and a recycled one is reused as is. No holder is kept, so
		// the ImageView is looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
		}
		iv = (ImageView) convertView.findViewById(R.id.iv_image);
		imageLoader.displayImage(urls.get(position), iv, options);
		return convertView;
	}
}
