/*
 * Inflates the banner layout, sizes its background image and pager to the full screen width at a
 * 2.2:1 ratio, and passes images on to the pager. All constructors lead to the three-argument one,
 * which builds and sizes the views, and updateImg then starts the pager with a five-second
 * interval and the indicator row found here.
 */
package com.pelrorix.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrorix.banner.bean.ActiveItemBean;
import com.pelrorix.banner.utils.Tools;

import java.util.ArrayList;

public class BannerPanel extends LinearLayout {
    private LinearLayout mLayIndicator;
    private MyImgScroll mMyImgScroll;

    public BannerPanel(Context context) {
        this(context, null);
    }

    public BannerPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater li = LayoutInflater.from(context);
        // Passing this as parent but false for attach lets init size the views before the root is
        // added once below.
        View root = li.inflate(R.layout.banner_panel, this,
                false);

        init(root);
        this.addView(root);
    }

    private void init(View root) {
        // In the layout editor the lookups and screen measurement are skipped, so mMyImgScroll and
        // mLayIndicator stay null there.
        if (isInEditMode())
            return;

        ImageView bgImageView = (ImageView) root.findViewById(R.id.bg_iv);
        mMyImgScroll = (MyImgScroll) root.findViewById(R.id.bannerViewPager);
        mLayIndicator = (LinearLayout) root.findViewById(R.id.layIndicator);

        int screenWidth = Tools.getScreenPixelsWidth(getContext());
        // Example: a 1080-pixel-wide screen gives 1080 / 2.2 = 490.9, truncated to 490.
        int height = (int) (screenWidth / 2.2f);
        // Both views fill the width at that height.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);

        bgImageView.setLayoutParams(rl);
        mMyImgScroll.setLayoutParams(rl);

    }

    /**
     * Sets the listener first, then restarts the pager with this list, rebuilding the dots inside
     * mLayIndicator.
     */
    public void updateImg(MyImgScroll.OnBannerItemClickListener listener, ArrayList<ActiveItemBean> imgList) {
        mMyImgScroll.setOnBannerItemClickListener(listener);
        mMyImgScroll.start(imgList, 5000, mLayIndicator, R.layout.bid_banner_circle, R.id.add_circle_item,
                R.drawable.banner_circle_focused, R.drawable.banner_circle_normal);
    }
}
