/*
 * A WebView with a horizontal ProgressBar added as a child along its top edge. Callers reach the
 * bar through getProgressBar to update its progress.
 */
package com.pelrorix.banner.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.pelrorix.banner.R;

/**
 * 顶部带加载进度条的WebView，进度由WebActivity的WebChromeClient设置
 */
public class ProgressWebView extends WebView {
	private ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3 dp to pixels, so density 2.0 gives 6 px.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView.LayoutParams takes width, height, x and y; an x and y of 0 pin the bar to the
		// top-left corner.
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.webview_progressbar_states));
		addView(progressBar);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}
}
