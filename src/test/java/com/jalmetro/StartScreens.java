package com.jalmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the start/account/home tests do on a screen: open an activity as the system would, follow
 * the intent a screen started, type, read the texts shown, the toast and the dialog on top.
 */
public final class StartScreens {
    static {
        StubServerSupport.SERVER.toString();
    }

    private StartScreens() {
    }

    /** Idles the main looper until the condition holds; false after 30 s (the machine may be busy). */
    public static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 3; i++) if (StubServerSupport.waitFor(condition)) return true;
        return false;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        StubServerSupport.waitFor(() -> true);
        return activity;
    }

    /** The next activity that {@code from} started, checked to be {@code type}, opened. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return open(type, started(from, type));
    }

    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** The texts of the visible views, in layout order, each in brackets. */
    public static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    public static String screen(Activity a) {
        return text(a.getWindow().getDecorView());
    }

    /** Waits for the server's answer to come and for {@code shown} to appear on the screen. */
    public static String waitScreen(Activity a, String shown) {
        until(() -> screen(a).contains(shown));
        return screen(a);
    }

    /** The dialog shown last that is still up, or null once it has gone. */
    public static Dialog dialog() {
        Dialog top = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) top = d;
        return top;
    }

    /** Whether a dialog that is up shows {@code shown}. */
    public static boolean showing(String shown) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(shown)) return true;
        return false;
    }

    public static Dialog waitDialog(String shown) {
        assertTrue("no dialog showing " + shown,
                until(() -> dialog() != null && text(dialog().getWindow().getDecorView()).contains(shown)));
        return dialog();
    }

    /** Waits for a toast holding {@code part}, then gives its text. */
    public static String toast(String part) {
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** A PNG of the view (laid out at its own size, or at {@code width} if not yet laid out). */
    public static void png(View v, int width, File file) throws IOException {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With -Dstart.shots=DIR (an exploring run), saves a PNG of the view there; otherwise nothing. */
    public static void shot(View v, String name) {
        String dir = System.getProperty("start.shots");
        if (dir == null) return;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        try {
            png(v, 320, new File(dir, name + ".png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
