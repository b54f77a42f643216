/*
 * These tests drive the search tab's form: VIN typed on the custom keyboard or pasted from the
 * clipboard, brand looked up by VIN or picked through FirstBrandActivity and SecondBrandActivity,
 * a licence photo from the gallery or camera, then submit and pay from the balance or after a
 * recharge. They also cover the draft saved on exit, the letter index of the series list, and the
 * older CheckRepairActivity flow with its detail and photo screens. Helpers simulate taps, call
 * the keyboard's listener by reflection, and walk the brand pickers by passing each activity
 * result back by hand, since Robolectric does not chain them. Server state is read through SERVER
 * and the phone field.
 */
package com.jalmetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.CheckRepairActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessActivity;
import com.jalmetro.activity.FirstBrandActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.PhotoViewActivity;
import com.jalmetro.activity.SecondBrandActivity;
import com.jalmetro.activity.fragment.CheckRepairAllFragment;
import com.jalmetro.widget.MyLetterListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** Search tab, query and pay, older repair screens, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RepairSearchTest extends RepairTestBase {

    /**
     * The tap is a down and an up event 50 ms apart at x = 5 and the given y; the letter index
     * maps y to a letter.
     */
    private static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
    }

    /** Picks brand and series through FirstBrandActivity → SecondBrandActivity and returns the result to host. */
    private static void pickSeries(Activity host, Intent started, int brandRow, int seriesRow) {
        FirstBrandActivity first = Robolectric.buildActivity(FirstBrandActivity.class, started).setup().get();
        ListView brands = ((PullToRefreshListView) first.findViewById(R.id.lv_data)).getRefreshableView();
        // The header and footer count as list items, so more than 2 means at least one brand row
        // has loaded.
        assertTrue(waitFor(() -> brands.getCount() > 2));
        // One is added to the row number because of the header.
        brands.performItemClick(null, brandRow + 1, brandRow + 1);
        Intent toSecond = shadowOf(first).getNextStartedActivity();
        SecondBrandActivity second = Robolectric.buildActivity(SecondBrandActivity.class, toSecond).setup().get();
        ListView series = ((PullToRefreshListView) second.findViewById(R.id.lv_data)).getRefreshableView();
        assertTrue(waitFor(() -> series.getCount() > 2));
        series.performItemClick(null, seriesRow + 1, seriesRow + 1);
        // A click on a series finishes the second screen; its result is passed to the first
        // screen, which then finishes, and its result is passed to the host, in that order.
        assertTrue(second.isFinishing());
        shadowOf(first).receiveResult(toSecond, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        assertTrue(first.isFinishing());
        shadowOf(host).receiveResult(started, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
    }

    /** Types on the custom keyboard's keys (KeyboardUtil's key listener). */
    private static void typeOnKeyboard(MainFrameActivity frame, String keys) throws Exception {
        android.inputmethodservice.KeyboardView kv = (android.inputmethodservice.KeyboardView) frame.findViewById(R.id.keyboard_view);
        // getOnKeyboardActionListener is not public on KeyboardView, so it is reached by
        // reflection.
        java.lang.reflect.Method m = android.inputmethodservice.KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        m.setAccessible(true);
        android.inputmethodservice.KeyboardView.OnKeyboardActionListener keyListener =
                (android.inputmethodservice.KeyboardView.OnKeyboardActionListener) m.invoke(kv);
        for (char c : keys.toCharArray()) {
            // Each character is sent as its own key code, with no extra key codes.
            keyListener.onKey(c, null);
        }
    }

    /** VIN on the custom keyboard and from the clipboard, brand by VIN, then picked, photo, mark. */
    @Test
    public void searchTabFillsTheForm() throws Exception {
        MainFrameActivity frame = startSearchTab("100.00");
        ClipboardManager cm = (ClipboardManager) frame.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds a lower-case VIN, and the prompt below shows it in upper case.
        cm.setPrimaryClip(ClipData.newPlainText("vin", VIN_BMW.toLowerCase()));
        EditText vin = (EditText) frame.findViewById(R.id.et_vin);

        // Tapping the VIN field opens the custom keyboard and, since the clipboard holds a VIN,
        // offers to paste it.
        touch(vin, 5);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.rl_keyboard).getVisibility());
        // Button 2 declines the paste.
        click(dialog("检测到已复制的VIN码：" + VIN_BMW + "，是否粘贴？"), 2); // not this one: type another
        typeOnKeyboard(frame, VIN_RECORDS);
        assertEquals(VIN_RECORDS, vin.getText().toString());
        assertTrue(waitFor(() -> text(frame, R.id.tv_brand).equals("奥迪")));
        assertEquals("￥30.00元", text(frame, R.id.tv_price));

        // the clipboard's VIN, pasted: its brand replaces the one found before
        touch(vin, 5);
        // Button 1 pastes.
        click(dialog("检测到已复制的VIN码：" + VIN_BMW), 1);
        assertEquals(VIN_BMW, vin.getText().toString());
        assertTrue(waitFor(() -> text(frame, R.id.tv_brand).equals("宝马")));
        // This brand brings up a support notice, which is confirmed.
        click(dialog(frame.getString(R.string.support_message1)), 1);
        assertEquals("￥40.00元", text(frame, R.id.tv_price));

        // a picked series replaces the brand found by VIN; it needs the licence: the dialog says so
        frame.findViewById(R.id.rl_selectBrand).performClick();
        pickSeries(frame, shadowOf(frame).getNextStartedActivity(), 0, 0);
        assertEquals("A4L", text(frame, R.id.tv_brand));
        // The dialog's message is the two strings joined by a newline.
        assertEquals(frame.getString(R.string.VIN_info) + "\n" + frame.getString(R.string.issupport_message5),
                text(dialog(frame.getString(R.string.VIN_info)), R.id.dialog_builder_message));
        assertEquals("拍照上传车辆行驶证", text(frame, R.id.tv_pictrue));

        frame.findViewById(R.id.iv_pictrue).performClick();
        dialog("从相册选择").findViewById(R.id.xiangce).performClick();
        Intent pick = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // galleryPick supplies a result intent whose data points at an image file.
        shadowOf(frame).receiveResult(pick, Activity.RESULT_OK, galleryPick());
        assertTrue(((android.widget.ImageView) frame.findViewById(R.id.iv_pictrue)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** Submit with a VIN → order → pay from the balance → the records tab shows the result. */
    @Test
    public void submitPaysFromBalanceAndShowsTheRecord() throws Exception {
        MainFrameActivity frame = startSearchTab("100.00");
        ((EditText) frame.findViewById(R.id.et_vin)).setText(VIN_RECORDS);
        assertTrue(waitFor(() -> text(frame, R.id.tv_brand).equals("奥迪")));
        ((EditText) frame.findViewById(R.id.et_mark)).setText("朋友的车");
        ((CheckBox) frame.findViewById(R.id.cb_agree)).setChecked(true);

        frame.findViewById(R.id.btn_submit).performClick();
        click(dialog("确定支付本次查询费用30.00元？"), 1);
        // 100.00 minus the 30.00 fee gives 70.00.
        assertTrue(waitFor(() -> "70.00".equals(balance())));
        // Page 2 of the pager is the records tab, where a paid order leads.
        assertEquals(2, frame.mViewPager.getCurrentItem());
        // The form is cleared once the order has been paid.
        assertEquals("", ((EditText) frame.findViewById(R.id.et_vin)).getText().toString());

        List<CheckRepairAllFragment> tabs = tabs(frame);
        assertTrue(waitFor(() -> "朋友的车".equals(marks(tabs.get(0)))));
        String row = texts(row(tabs.get(0), 0));
        assertTrue(row, row.contains("[查询成功][车型:奥迪][VIN:" + VIN_RECORDS + "][备注:朋友的车][合计:￥30.00][共4条维修保养记录]"));
        assertEquals(new java.math.BigDecimal("70.00"), SERVER.user(phone).balance);
    }

    /** Short balance → recharge prompt with the shortfall → (paid) → "pay now" → paid. */
    @Test
    public void shortBalanceOffersRechargeThenPay() throws Exception {
        MainFrameActivity frame = startSearchTab("5.00");
        ((EditText) frame.findViewById(R.id.et_vin)).setText(VIN_NO_RECORDS);
        // For this brand only maintenance records can be queried, and the notice is confirmed.
        click(dialog("该车型仅支持查询保养记录"), 1);
        ((CheckBox) frame.findViewById(R.id.cb_agree)).setChecked(true);
        frame.findViewById(R.id.btn_submit).performClick();

        click(dialog("很抱歉！当前余额为5.00元，不足以支付本次查询，请充值"), 2);
        Intent recharge = shadowOf(frame).getNextStartedActivity();
        assertTrue(recharge.getComponent().getClassName().endsWith("RechargeActivity"));
        assertEquals("value_repair", recharge.getStringExtra("key_type"));
        // This brand costs 20.00, so the shortfall is 20.00 minus 5.00, which gives 15.00.
        assertEquals("15.00", recharge.getStringExtra("totalMoney"));

        rechargePaid(frame, recharge);
        click(dialog(frame.getString(R.string.recharge_success)), 2);
        assertTrue(waitFor(() -> frame.mViewPager.getCurrentItem() == 2));
        List<CheckRepairAllFragment> tabs = tabs(frame);
        assertTrue(waitFor(() -> tabs.get(0).historys != null && tabs.get(0).historys.size() == 1
                && "5".equals(tabs.get(0).historys.get(0).getStatus())));
        // 5.00 plus the 15.00 recharge minus the 20.00 fee gives zero.
        assertEquals(0, SERVER.user(phone).balance.signum());
    }

    /** An unknown VIN prefix: the server's message, the brand left to pick by hand; no order without it. */
    @Test
    public void vinLookupFailureLeavesBrandToPick() {
        MainFrameActivity frame = startSearchTab("100.00");
        ((EditText) frame.findViewById(R.id.et_vin)).setText("ZZZ2A21K5D4000001");
        assertToast("未能识别该车架号的品牌，请手动选择品牌");
        assertEquals("请手动选择车型品牌*", text(frame, R.id.tv_brand));
        // No price is shown until a brand is known.
        assertEquals(View.GONE, frame.findViewById(R.id.tv_price).getVisibility());

        ((CheckBox) frame.findViewById(R.id.cb_agree)).setChecked(true);
        frame.findViewById(R.id.btn_submit).performClick();
        assertToast("请选择车型品牌");
        frame.findViewById(R.id.rl_selectBrand).performClick();
        assertEquals(FirstBrandActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
        // Neither tap created an order on the server.
        assertTrue(SERVER.user(phone).orders.isEmpty());
    }

    /** The form is kept as a draft when the app exits (back twice) and restored on the next start, photo too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start example runs: decodes the draft's photo file
    public void draftSavedOnExitAndRestored() throws Exception {
        MainFrameActivity frame = startSearchTab("100.00");
        ((EditText) frame.findViewById(R.id.et_vin)).setText(VIN_NO_RECORDS);
        click(dialog("该车型仅支持查询保养记录"), 1);
        ((EditText) frame.findViewById(R.id.et_mark)).setText("草稿");
        ((CheckBox) frame.findViewById(R.id.cb_agree)).setChecked(true);
        frame.findViewById(R.id.iv_pictrue).performClick(); // the photo from the camera, into the media store
        dialog("拍照").findViewById(R.id.paizhao).performClick();
        Intent camera = shadowOf(frame).getNextStartedActivity();
        // The camera writes to the URI in EXTRA_OUTPUT; registering an input stream there makes
        // reads of that URI return the gallery image's bytes.
        android.net.Uri shot = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        shadowOf(frame.getContentResolver()).registerInputStream(shot,
                new java.io.FileInputStream(galleryPick().getData().getPath()));
        // A camera result carries no data; the photo is read from the URI.
        shadowOf(frame).receiveResult(camera, Activity.RESULT_OK, null);

        frame.onKeyDown(KeyEvent.KEYCODE_BACK, null); // the custom keyboard is not open: first back warns
        assertToast(frame.getString(R.string.tip_exit_app));
        frame.onKeyDown(KeyEvent.KEYCODE_BACK, null); // second back within 2 s exits, caching the form
        assertTrue(frame.isFinishing());

        // A new instance reads the cached form in the same application.
        MainFrameActivity again = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        again.findViewById(R.id.tv_search).performClick();
        // Button 1 accepts the prompt that comes up when the search tab opens with a draft.
        click(dialog("温馨提示"), 1);
        idle(300);
        assertEquals(VIN_NO_RECORDS, text(again, R.id.et_vin));
        assertEquals("本田", text(again, R.id.tv_brand));
        // The restored brand brings back its 20.00 price.
        assertEquals("￥20.00元", text(again, R.id.tv_price));
        assertEquals("草稿", text(again, R.id.et_mark));
        assertTrue(((CheckBox) again.findViewById(R.id.cb_agree)).isChecked());
        assertTrue(((android.widget.ImageView) again.findViewById(R.id.iv_pictrue)).getDrawable()
                instanceof android.graphics.drawable.BitmapDrawable);

        // a draft that was submitted is cleared
        again.findViewById(R.id.btn_submit).performClick();
        // Button 2 cancels the payment, yet the draft is already cleared, so submitting alone
        // clears it.
        click(dialog("确定支付本次查询费用20.00元？"), 2);
        assertNull(com.jalmetro.utils.CacheUtil.getInstance(again).getCheckRepairInfo());
    }

    /** A letter of the index brings its group's first row to the top (the list's header row counted). */
    @Test
    @Config(qualifiers = "w320dp-h100dp")
    public void letterIndexJumpsToGroup() {
        StubServerSupport.loggedInUser("100.00");
        SecondBrandActivity second = Robolectric.buildActivity(SecondBrandActivity.class, new Intent().putExtra("id", "1")).setup().get();
        ListView list = ((PullToRefreshListView) second.findViewById(R.id.lv_data)).getRefreshableView();
        // The wait's outcome is not checked here; the next line asserts the count.
        waitFor(() -> list.getCount() == 4);
        assertEquals(4, list.getCount()); // header, A4L (A), Q5 (Q), footer
        MyLetterListView letters = (MyLetterListView) second.findViewById(R.id.letterListView);

        // With 26 equal bands, Q is band 16 ('Q' minus 'A'), so y is the middle of that band; Q5
        // is at list position 2 after the header and A4L.
        touch(letters, letters.getHeight() * (('Q' - 'A') + 0.5f) / 26f);
        idle(100);
        assertEquals(2, list.getFirstVisiblePosition());
        // A top of 0 shows the row sits flush with the top of the list.
        assertEquals(0, list.getChildAt(0).getTop());
        // 0.5 of one band's height is the middle of the A band, which jumps to position 1.
        touch(letters, letters.getHeight() * 0.5f / 26f); // A
        idle(100);
        assertEquals(1, list.getFirstVisiblePosition());
    }

    /** The older screen: brand + licence photo → order → pay → the records tab; the detail screen's images. */
    @Test
    public void olderRepairScreens() throws Exception {
        phone = StubServerSupport.loggedInUser("100.00");
        // The older screen is built without an intent.
        CheckRepairActivity old = Robolectric.buildActivity(CheckRepairActivity.class).setup().get();
        assertEquals("选择车型品牌*", text(old, R.id.tv_brand));
        old.findViewById(R.id.rl_selectBrand).performClick();
        pickSeries(old, shadowOf(old).getNextStartedActivity(), 0, 0); // 奥迪 A4L, licence needed
        click(dialog(old.getString(R.string.VIN_info)), 1);
        // Both notices for this series are confirmed with button 1.
        click(dialog(old.getString(R.string.issupport_message5)), 1);
        assertEquals("￥30.00元", text(old, R.id.tv_price));

        old.findViewById(R.id.btn_submit).performClick();
        // Submitting without a photo is refused.
        assertToast("请上传车辆行驶证或车辆铭牌");
        old.findViewById(R.id.iv_pictrue).performClick();
        dialog("从相册选择").findViewById(R.id.xiangce).performClick();
        shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivity(), Activity.RESULT_OK, galleryPick());
        // A real sleep is needed here, since Robolectric's clock does not move the wall clock.
        Thread.sleep(2100); // the submit button ignores taps within 2 s (wall clock)
        old.findViewById(R.id.btn_submit).performClick();
        click(dialog("确定支付本次查询费用30.00元？"), 1);
        // peek waits without consuming the start that the next line takes.
        assertTrue(waitFor(() -> shadowOf(old).peekNextStartedActivity() != null));
        Intent records = shadowOf(old).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), records.getComponent().getClassName());
        assertEquals("value_record", records.getStringExtra("key_type"));
        assertTrue((records.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Building MainFrameActivity with this intent opens page 2, the records tab.
        assertEquals(2, Robolectric.buildActivity(MainFrameActivity.class, records).setup().get().mViewPager.getCurrentItem());

        // the licence is read (VIN with records): the older detail screen shows them and the photo
        List<Map<String, Object>> orders = SERVER.user(phone).orders;
        String orderNo = (String) orders.get(0).get("orderNo");
        // A photo order starts in status 1, querying.
        assertEquals("1", orders.get(0).get("status"));
        // The server completes the query as if the licence showed VIN_RECORDS.
        SERVER.finishPhotoQuery(phone, orderNo, VIN_RECORDS);
        CheckRepairSerchSuccessActivity detail = Robolectric.buildActivity(CheckRepairSerchSuccessActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckRepairSerchSuccessActivity.class)
                        .putExtra("orderNo", orderNo).putExtra("titleName", "奥迪 A4L")).setup().get();
        assertTrue(waitFor(() -> text(detail, R.id.tv_repair_count).equals("维修次数：4")));
        assertEquals("最后进店：2016-04-18", text(detail, R.id.tv_time));
        assertEquals("30410公里", text(detail, R.id.tv_kilometer));
        GridView grid = (GridView) detail.findViewById(R.id.image_gridview);
        // The single uploaded photo is the only image in the grid.
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent photos = shadowOf(detail).getNextStartedActivity();
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
        assertEquals("1/1", text(viewer, R.id.tv_indicator));
        // The viewer gets the upload's URL, named by the order number.
        assertTrue(photos.getStringArrayListExtra("image_urls").get(0).endsWith("/img/upload/" + orderNo + ".jpg"));
    }

    /** The older screen: a photo that cannot be saved stops the submit; a recharge keeps the brand. */
    @Test
    public void olderScreenSubmitRules() throws Exception {
        phone = StubServerSupport.loggedInUser("5.00");
        CheckRepairActivity old = Robolectric.buildActivity(CheckRepairActivity.class).setup().get();
        old.findViewById(R.id.rl_selectBrand).performClick();
        pickSeries(old, shadowOf(old).getNextStartedActivity(), 0, 0); // 奥迪 A4L, 30.00
        click(dialog(old.getString(R.string.VIN_info)), 1);
        click(dialog(old.getString(R.string.issupport_message5)), 1);
        old.findViewById(R.id.iv_pictrue).performClick();
        dialog("从相册选择").findViewById(R.id.xiangce).performClick();
        shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivity(), Activity.RESULT_OK, galleryPick());

        Path storage = Paths.get(CheckRepairActivity.APP_FILE_PATH); // where the photo is saved
        if (Files.exists(storage)) {
            try (Stream<Path> all = Files.walk(storage)) {
                // Paths are deleted in reverse order, so children go before their folders.
                all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(storage.getParent());
        // A plain file in place of the folder makes saving the photo fail.
        Files.createFile(storage); // storage unavailable: a file where the folder was
        try {
            old.findViewById(R.id.btn_submit).performClick();
            assertToast("图片保存失败");
            // No order is created when the photo cannot be saved.
            assertEquals(0, SERVER.user(phone).orders.size());
        } finally {
            // The folder is restored even if an assert fails, so later tests can save photos.
            Files.delete(storage);
            Files.createDirectories(storage);
        }

        Thread.sleep(2100); // the submit button ignores taps within 2 s (wall clock)
        old.findViewById(R.id.btn_submit).performClick();
        click(dialog("很抱歉！当前余额为5.00元，不足以支付本次查询，请充值"), 2);
        Intent recharge = shadowOf(old).getNextStartedActivity();
        // totalMoney is overridden to 10.00, less than the 25.00 shortfall (30.00 minus 5.00),
        // which leaves a balance of 15.00.
        rechargePaid(old, recharge.putExtra("totalMoney", "10.00")); // less than the 25.00 short
        click(dialog("很抱歉！当前余额为15.00元，不足以支付本次查询，请充值"), 2);
        // The new prompt asks for 30.00 minus 15.00, which gives 15.00.
        assertEquals("15.00", shadowOf(old).getNextStartedActivity().getStringExtra("totalMoney"));
    }
}
