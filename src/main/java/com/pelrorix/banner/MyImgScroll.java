/*
 * Auto-scrolling image pager. start stores the images, builds one indicator dot per image, sets an
 * adapter that repeats the list over a huge page count, and starts a Handler timer that advances
 * one page every scrollTime milliseconds. The timer keeps at most one pending message, gated by
 * IsStart, and touches, detaching and reattaching pause or resume it. A page-change listener moves
 * the focused dot, and a tap on a page reports its item through OnBannerItemClickListener. The
 * adapter relies on imageLoader and options, which start sets before setAdapter.
 */
package com.pelrorix.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrorix.banner.bean.ActiveItemBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyImgScroll extends ViewPager {
	private int mScrollTime = 0;
	private int oldIndex = 0;
	private int curIndex = 0;
	/**
	 * True while a scroll message is pending, so a second one is never posted.
	 */
	private AtomicBoolean IsStart = new AtomicBoolean(false);
	private List<ActiveItemBean> mImgLists;
	DisplayImageOptions options;
	ImageLoader imageLoader;

	private Handler mScrollHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Each tick normally advances one page, and with the endless count this walks forward
			// through the repeated list.
			if (getAdapter().getCount() == 2) {
				if (MyImgScroll.this.getCurrentItem() == 1)
					MyImgScroll.this.setCurrentItem(0);
				else
					MyImgScroll.this.setCurrentItem(1);
			} else
				MyImgScroll.this.setCurrentItem(MyImgScroll.this
						.getCurrentItem() + 1);

			// Clearing the flag first lets startAutoScroll post the next tick; without it the
			// chain would stop after one step.
			IsStart.set(false);
			startAutoScroll();
			return true;
		}

	});


	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void start(List<ActiveItemBean> imgLists, int scrollTime,
			final LinearLayout ovalLayout, final int ovalLayoutId,
			final int ovalLayoutItemId, final int focusedId, final int normalId) {
		imageLoader = ImageLoader.getInstance();

		// The gray color stands in while loading, for an empty URL and on failure; images are
		// cached in memory and on disc and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.gray_bg)
				.showImageForEmptyUri(R.color.gray_bg)
				.showImageOnFail(R.color.gray_bg).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		mImgLists = imgLists;
		mScrollTime = scrollTime;

		// Dots are rebuilt and the indices reset to the first page before the new adapter is set.
		setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, focusedId,
				normalId);
		curIndex = 0;
		oldIndex = 0;
		// 设置适配器
		MyPagerAdapter adapter = new MyPagerAdapter(imgLists);
		setAdapter(adapter);

		// Only a non-zero interval with at least two images enables the touch pause and the timer;
		// otherwise the pager stays where the user leaves it.
		if (scrollTime != 0 && mImgLists.size() > 1) {
			FixedSpeedScroller scroller = new FixedSpeedScroller(
					this.getContext());
			scroller.setDuration(this, 700);
			// 滑动图片时停止或者进行自动切换
			this.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						startAutoScroll();
					} else {
						stopAutoScroll();
					}
					// Returning false leaves the event to the ViewPager so dragging still works;
					// any touch other than lifting or a cancel pauses the timer.
					return false;
				}
			});
			// 设置定时切换
			startAutoScroll();
		}
	}

	/**
	 * 自定义的适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		final List<ActiveItemBean> mImgLists;

		public MyPagerAdapter(List<ActiveItemBean> imgLists) {
			mImgLists = imgLists;
		}

		@Override
		public int getCount() {
			// Two or more images give Integer.MAX_VALUE pages so paging can keep moving forward;
			// instantiateItem folds each position back into the list.
			if (mImgLists.size() < 1) {
				return 0;
			} else if (mImgLists.size() == 1) {
				return 1;
			} else {
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public int getItemPosition(Object object){
		    return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Example: with 3 images, page 7 shows index 7 % 3 = 1.
			int index = position % mImgLists.size();

			ActiveItemBean item = mImgLists.get(index);
			ImageView imageView = new ImageView(getContext());

			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setAdjustViewBounds(true);

			// A null entry still yields an empty, unclickable ImageView, so every position has a
			// page.
			if (item != null) {
				// The item rides on the view's tag, so the click listener reads it back from
				// whichever view was tapped.
				imageView.setTag(item);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActiveItemBean bannerItem = (ActiveItemBean) v.getTag();
						if (onBannerItemClickListener != null) {
							onBannerItemClickListener.onItemClicked(bannerItem);
						}
					}
				});

				String imgUrl = item.getImageUrl();
					imageLoader.displayImage(imgUrl, imageView, options);
					// Pages with an item switch from CENTER to CENTER_CROP.
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			container.addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private void startAutoScroll() {

		// Posting only when nothing is pending keeps repeated ACTION_UP or attach calls from
		// queueing extra ticks.
		if (!IsStart.get()) {
			IsStart.set(true);
			mScrollHandler.sendMessageDelayed(mScrollHandler.obtainMessage(0),
					mScrollTime);
		}
	}

	private void stopAutoScroll() {

		IsStart.set(false);
		// Dropping the pending tick means no page change fires after a touch or detach.
		mScrollHandler.removeMessages(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Scrolling stopped at detach goes on when the banner is shown again.
		if (mScrollTime != 0 && mImgLists != null && mImgLists.size() > 1) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	private void setOvalLayout(final LinearLayout ovalLayout,
			final int ovalLayoutId, final int ovalLayoutItemId,
			final int focusedId, final int normalId) {

		if (ovalLayout != null) {
			// Cleared first so that calling start again does not pile up dots.
			ovalLayout.removeAllViews();

			// With fewer than two images the row is hidden and no page listener is set.
			if (mImgLists.size() < 2) {
				ovalLayout.setVisibility(View.GONE);
			} else {
				ovalLayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(getContext());
				for (int i = 0; i < mImgLists.size(); i++) {
					// One dot per image, inflated without a parent.
					ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
				}

				// 默认选中第一项
				View view = ovalLayout.getChildAt(0);
				if (view != null) {
					view.findViewById(ovalLayoutItemId).setBackgroundResource(
							focusedId);
				}

				// setOnPageChangeListener holds a single listener, so a later start with two or
				// more images replaces this one.
				setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					public void onPageSelected(int index) {

						if (mImgLists == null) {
							return;
						}
						if (ovalLayout == null) {
							return;
						}

						try {

							// Example: with 3 images, page 5 selects dot 5 % 3 = 2, and the dot at
							// oldIndex goes back to normal.
							curIndex = index % mImgLists.size();

							ovalLayout.getChildAt(oldIndex)
									.findViewById(ovalLayoutItemId)
									.setBackgroundResource(normalId);

							// 更改当前点的选中状态
							ovalLayout.getChildAt(curIndex)
									.findViewById(ovalLayoutItemId)
									.setBackgroundResource(focusedId);
							oldIndex = curIndex;

						} catch (Exception e) {
							// A failed dot update is printed and ignored; paging itself is not
							// affected.
							e.printStackTrace();
						}

					}

					public void onPageScrollStateChanged(int state) {

					}

				});
			}
		}
	}

	/**
	 * Null until set, and taps are then ignored.
	 */
	private OnBannerItemClickListener onBannerItemClickListener;

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		this.onBannerItemClickListener = listener;
	}

	public static interface OnBannerItemClickListener {
		public void onItemClicked(ActiveItemBean item);
	}
}
