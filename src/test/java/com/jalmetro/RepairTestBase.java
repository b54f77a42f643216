package com.jalmetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.activity.fragment.CheckRepairAllFragment;
import com.jalmetro.activity.fragment.RecordFragment;
import com.jalmetro.entity.CodeEntity;
import com.jalmetro.utils.GsonUtil;
import com.jalmetro.utils.HttpUtils_2;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.UrlData;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the repair tests share: start the app logged in, wait for screens and dialogs, set up orders. */
abstract class RepairTestBase {
    static final stubserver.StubServer SERVER = StubServerSupport.SERVER;
    static final String VIN_RECORDS = "LFV2A21K5D4000001"; // 奥迪, 4 records in the data file
    static final String VIN_NO_RECORDS = "LHGCP1680D8000003"; // 本田, no records
    static final String VIN_BMW = "WBAVA33598NL00002"; // 宝马, 2 records

    String phone;
    /** The main frame that startApp opened, to close it. */
    org.robolectric.android.controller.ActivityController<MainFrameActivity> frameControl;

    /** A new user with this balance, started from the launcher screen into the main frame. */
    MainFrameActivity startApp(String balance) {
        phone = StubServerSupport.loggedInUser(balance);
        return startApp();
    }

    /** The launcher screen with the saved login, into the main frame. */
    MainFrameActivity startApp() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(StubServerSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MainFrameActivity"));
        frameControl = Robolectric.buildActivity(MainFrameActivity.class, next).setup();
        MainFrameActivity frame = frameControl.get();
        idle(300);
        return frame;
    }

    /** The search tab, through its notice dialog. */
    MainFrameActivity startSearchTab(String balance) {
        MainFrameActivity frame = startApp(balance);
        frame.findViewById(R.id.tv_search).performClick();
        click(dialog("温馨提示"), 1);
        assertTrue(frame.mViewPager.getCurrentItem() == 1);
        return frame;
    }

    static String token() {
        return MyPreference.getInstance(RuntimeEnvironment.getApplication()).getToken();
    }

    static String balance() {
        return MyPreference.getInstance(RuntimeEnvironment.getApplication()).getBalance();
    }

    /** Runs the main looper, moving the clock on, for about ms milliseconds. */
    static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        return StubServerSupport.waitFor(condition);
    }

    /** The showing dialog whose texts contain the given text (waits for the server). */
    static Dialog dialog(final String text) {
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        assertNotNull("dialog with " + text + "; latest: " + latestDialogText(), found[0]);
        return found[0];
    }

    /** Waits for this toast (ToastUtil shows it from another thread through the main looper). */
    static void assertToast(final String expected) {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        org.junit.Assert.assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    static String latestDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "none" : (d.isShowing() ? "" : "(closed) ") + texts(d.getWindow().getDecorView());
    }

    /** Clicks the first (1) or second (2) button of a DialogBuilder dialog. */
    static void click(Dialog d, int which) {
        d.findViewById(which == 1 ? R.id.dialog_builder_first : R.id.dialog_builder_second).performClick();
    }

    /** The visible texts of a view tree, each in brackets. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        texts(v, sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A small JPEG standing in for the licence photo, as the gallery would hand it over. */
    static Intent galleryPick() throws Exception {
        File img = File.createTempFile("licence", ".jpg");
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(img)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(android.net.Uri.fromFile(img));
    }

    /**
     * Recharges on RechargeActivity (Alipay, the amount it offers) with the Alipay stand-in set
     * paid for this one call, and hands its result to the screen that started it.
     */
    static void rechargePaid(Activity host, Intent started) {
        final RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();
        PayTask.paidForTests = true;
        try {
            r.findViewById(R.id.btn_ok).performClick();
            assertTrue(waitFor(r::isFinishing));
        } finally {
            PayTask.paidForTests = false;
        }
        shadowOf(host).receiveResult(started, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
    }

    // ---- orders made on the server before the app starts (the same calls the app makes) ----

    static String post(String url, RequestParams params) {
        final String[] out = new String[1];
        HttpUtils_2.post(RuntimeEnvironment.getApplication(), url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                out[0] = s;
            }

            @Override
            public void onFailure(Throwable t, String s) {
                out[0] = "failure " + t;
            }
        });
        assertTrue(waitFor(() -> out[0] != null));
        return out[0];
    }

    /** A VIN order with this mark, paid when pay is true; returns the order number. */
    static String vinOrder(String vin, String seriesId, String mark, boolean pay) {
        RequestParams p = new RequestParams();
        p.put("token", token());
        p.put("vin", vin);
        p.put("brandId", seriesId);
        p.put("mark", mark);
        String orderNo = GsonUtil.fromJson(post(UrlData.CREATE_ORDER_WITH_VIN_URL, p), CodeEntity.class).getData();
        if (pay) {
            pay(orderNo);
        }
        return orderNo;
    }

    /** A paid photo order (status 1 until the licence is read). */
    static String photoOrder(String seriesId, String mark) throws Exception {
        RequestParams p = new RequestParams();
        p.put("token", token());
        p.put("brandId", seriesId);
        p.put("mark", mark);
        p.put("images", new File(galleryPick().getData().getPath()));
        String orderNo = GsonUtil.fromJson(post(UrlData.CHECKRAPAIR_SUBMIT_URL, p), CodeEntity.class).getData();
        pay(orderNo);
        return orderNo;
    }

    static void pay(String orderNo) {
        RequestParams p = new RequestParams();
        p.put("token", token());
        p.put("orderNo", orderNo);
        assertTrue(post(UrlData.CHECKRAPAIR_PAY_URL, p).contains("\"0\""));
    }

    // ---- the records tab ----

    static RecordFragment records(MainFrameActivity frame) {
        return (RecordFragment) frame.mFragments.get(2);
    }

    /** The three tab fragments the records tab shows now (0 all, 1 awaiting payment, 2 querying). */
    @SuppressWarnings("unchecked")
    static List<CheckRepairAllFragment> tabs(MainFrameActivity frame) throws Exception {
        RecordFragment rf = records(frame);
        Field adapter = RecordFragment.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        Object pager = adapter.get(rf);
        Field fragments = pager.getClass().getDeclaredField("fragments");
        fragments.setAccessible(true);
        return (List<CheckRepairAllFragment>) fragments.get(pager);
    }

    /** The marks of a tab's rows, in order, e.g. "甲 乙". */
    static String marks(CheckRepairAllFragment tab) {
        StringBuilder sb = new StringBuilder();
        if (tab.historys != null) {
            for (com.jalmetro.entity.RepairHistoryListEntity e : tab.historys) {
                sb.append(sb.length() == 0 ? "" : " ").append(e.getMark());
            }
        }
        return sb.toString();
    }

    static ListView listOf(CheckRepairAllFragment tab) {
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.pullToRefreshListView_history)).getRefreshableView();
    }

    /** Row i of a tab, as its adapter draws it. */
    static View row(CheckRepairAllFragment tab, int i) {
        return tab.adapter.getView(i, null, listOf(tab));
    }

    static int rowIndex(CheckRepairAllFragment tab, String mark) {
        for (int i = 0; i < tab.historys.size(); i++) {
            if (mark.equals(tab.historys.get(i).getMark())) {
                return i;
            }
        }
        throw new AssertionError("no row " + mark + " in " + marks(tab));
    }
}
