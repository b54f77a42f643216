package com.jalmetro.tmpstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.StubServerSupport;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExploreStartTest {
    static { StubServerSupport.SERVER.toString(); }

    static void shot(View v, String name) throws Exception {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/build-start/shots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append("] ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
    static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, sb); return sb.toString(); }

    @Test
    public void login() throws Exception {
        new java.io.File("/tmp/build-start/shots").mkdirs();
        StubServerSupport.freshStart();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        StubServerSupport.waitFor(() -> false == true || true);
        shot(a.getWindow().getDecorView(), "login");
        System.out.println("LOGIN: " + texts(a.getWindow().getDecorView()));
        ((EditText) a.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) a.findViewById(R.id.et_pwd)).setText("bad");
        a.findViewById(R.id.btn_login).performClick();
        StubServerSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_pwd)).setText("123456");
        a.findViewById(R.id.btn_login).performClick();
        StubServerSupport.waitFor(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT: " + next);
        MainFrameActivity m = Robolectric.buildActivity(MainFrameActivity.class, next).setup().get();
        StubServerSupport.waitFor(() -> false);
        shot(m.getWindow().getDecorView(), "frame0");
        System.out.println("FRAME: " + texts(m.getWindow().getDecorView()));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null) { shot(d.getWindow().getDecorView(), "frame0_dialog"); System.out.println("DIALOG: " + texts(d.getWindow().getDecorView())); d.dismiss(); }
        m.findViewById(R.id.tv_search).performClick();
        d = ShadowDialog.getLatestDialog();
        shot(d.getWindow().getDecorView(), "notice"); System.out.println("NOTICE: " + texts(d.getWindow().getDecorView()));
        for (int id : new int[]{R.id.tv_record, R.id.tv_mine}) {
            m.findViewById(id).performClick();
            StubServerSupport.waitFor(() -> false);
            shot(m.getWindow().getDecorView(), "tab" + id);
            System.out.println("TAB: " + texts(m.getWindow().getDecorView()));
        }
    }
}
