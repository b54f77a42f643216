/*
 * Provides a base AlertDialog that, once created, sits at the bottom of the screen at full screen
 * width and uses the bottom-dialog window animation. The constructors store the context. onCreate
 * captures the window, and the offset, gravity and animation setters all work on that window, so
 * they need onCreate to have run first.
 */
package com.pelrorix.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog基类
 */
public class ShareBaseDialog extends AlertDialog {
    protected Context mContext;
    protected Window window;

    public ShareBaseDialog(Context context) {
        super(context);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public ShareBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Unlike the other two constructors, this one leaves cancelability to the passed flag and does
     * not turn on cancel-on-outside-touch.
     */
    public ShareBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        //这里用个样式是为了 展示动画效果
        window.setWindowAnimations(R.style.dialog_bottom);
        //这个Gravity针对于最终的Dialog位置
        window.setGravity(Gravity.BOTTOM);
        //然后窗口宽度要手动设置一下  WRAP_CONTENT是根据里面的组件来适应的  很显然   我们这里不是这么做的
        //获得屏幕宽度
        WindowManager m = window.getWindowManager();
        //然后构造布局参数
        WindowManager.LayoutParams p = window.getAttributes();
        // 设置窗口宽度为屏幕宽度
        p.width = m.getDefaultDisplay().getWidth();
        //最后给window设置上这个参数
        window.setAttributes(p);
    }

    protected void initLayout() {

    }

    public void setShowAtDownView(View downView) {
        //把窗口的Y偏移设为该View的高度
        WindowManager.LayoutParams wl = window.getAttributes();
        // Uses the view's current height, which is 0 until the view has been laid out; with bottom
        // gravity a positive y lifts the dialog up from the bottom edge.
        wl.y = downView.getHeight();
        window.setAttributes(wl);
    }

    public void setShowAtY(int y) {
        //修改窗口的Y偏移
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.y = y;
        window.setAttributes(wl);
    }

    public void setGravity(int g) {
        window.setGravity(g);
    }

    public void setWindowAnimations(int windowAnimations) {
        window.setWindowAnimations(windowAnimations);
    }
}
