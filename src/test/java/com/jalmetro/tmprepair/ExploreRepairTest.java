package com.jalmetro.tmprepair;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.StubServerSupport;
import com.jalmetro.activity.*;
import com.jalmetro.activity.fragment.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreRepairTest {
    static { StubServerSupport.SERVER.toString(); }

    static void shot(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-repair/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
    static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, sb); return sb.toString(); }
    static void settle(long ms) { long end = System.currentTimeMillis() + ms; while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); try { Thread.sleep(20); } catch (InterruptedException e) { } } }
    static Dialog dlg(String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) { shot(d.getWindow().getDecorView(), name); System.out.println("DIALOG " + name + ": " + texts(d.getWindow().getDecorView())); return d; }
        System.out.println("DIALOG " + name + ": none"); return null;
    }
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void explore() throws Exception {
        StubServerSupport.loggedInUser("100.00");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StubServerSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        MainFrameActivity m = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        settle(1500);
        Dialog d0 = ShadowDialog.getLatestDialog(); if (d0 != null) d0.dismiss();
        m.findViewById(R.id.tv_search).performClick();
        Dialog d = dlg("notice");
        if (d != null) d.findViewById(R.id.dialog_builder_first).performClick();
        settle(1500);
        View root = m.getWindow().getDecorView();
        shot(root, "search0");
        System.out.println("SEARCH: " + texts(root));
        ClipboardManager cm = (ClipboardManager) m.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("vin", "LFV2A21K5D4000001"));
        EditText vin = (EditText) m.findViewById(R.id.et_vin);
        tap(vin);
        settle(300);
        d = dlg("clip");
        shot(root, "search_kb");
        System.out.println("KB visible: " + m.findViewById(R.id.rl_keyboard).getVisibility());
        if (d != null) d.findViewById(R.id.dialog_builder_first).performClick();
        settle(1500);
        d = dlg("afterVin");
        if (d != null) d.findViewById(R.id.dialog_builder_first).performClick();
        shot(root, "search_vin");
        System.out.println("SEARCH2: " + texts(root) + " toast=" + ShadowToast.getTextOfLatestToast());
        ((EditText) m.findViewById(R.id.et_mark)).setText("测试备注");
        ((android.widget.CheckBox) m.findViewById(R.id.cb_agree)).setChecked(true);
        m.findViewById(R.id.btn_submit).performClick();
        settle(1500);
        d = dlg("payconfirm");
        if (d != null) d.findViewById(R.id.dialog_builder_first).performClick();
        settle(2500);
        shot(root, "records");
        System.out.println("RECORDS: " + texts(root) + " toast=" + ShadowToast.getTextOfLatestToast() + " page=" + m.mViewPager.getCurrentItem());
    }
}
