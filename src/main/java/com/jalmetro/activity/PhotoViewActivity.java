/*
 * Full-screen image pager: each page loads one URL from the "image_urls" extra with Universal
 * Image Loader, and tapping an image closes the screen. The pager starts at "image_index" when
 * that index is in range. A text indicator shows the 1-based position over the total and is kept
 * up to date by a page-change listener.
 */
package com.jalmetro.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalmetro.R;
import com.jalmetro.base.BaseActivity;

import java.util.ArrayList;

/**
 * 查看大图：左右滑动切换，点击图片返回
 * extras: "image_urls" 原图地址列表, "image_index" 首先显示的下标
 */
public class PhotoViewActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager viewPager;
	private TextView tvIndicator;
	private ArrayList<String> urls;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		// A missing list becomes empty so the adapter and the indicator can call size() without
		// null checks; the indicator then reads "0/0".
		if (urls == null) {
			urls = new ArrayList<String>();
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// Black is shown while loading, for an empty URL and on failure; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.color.black)
				.showImageForEmptyUri(R.color.black).showImageOnFail(R.color.black)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();

		viewPager = (ViewPager) getView(R.id.vp_photo);
		tvIndicator = (TextView) getView(R.id.tv_indicator);
		viewPager.setAdapter(new PhotoAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An out-of-range index, for example 5 with three URLs, leaves the pager on page 0.
		if (index >= 0 && index < urls.size()) {
			viewPager.setCurrentItem(index, false);
		}
		// Called directly because staying on page 0 dispatches no onPageSelected.
		showIndicator(viewPager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// For example, position 1 of three URLs shows "2/3".
		tvIndicator.setText(urls.isEmpty() ? "0/0" : (position + 1) + "/" + urls.size());
	}

	class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new view is built for every page; destroyItem removes it, so views are not reused.
			ImageView iv = new ImageView(PhotoViewActivity.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls.get(position), iv, options);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
