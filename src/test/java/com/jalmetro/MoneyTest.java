/*
 * These Robolectric tests drive the balance screen, its history list and the recharge screen
 * against the shared StubServer, checking both the widgets and the server's record of the
 * logged-in user. The static helpers seed a logged-in user, follow started intents into new
 * activities, poll with waitFor until network answers land, and press the pay button; MessageTest
 * reuses them. The static PayTask.paidForTests and WXPayService.paidForTests flags decide whether
 * a payment comes back paid. A test sets them just before paying, and the @After method clears
 * them so later tests again see unpaid answers.
 */
package com.jalmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalmetro.activity.BalanceActivity;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.MyBalanceActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.utils.UrlData;
import com.jalmetro.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.WXPayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static com.jalmetro.StubServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Balance and its history, recharge (payment stand-ins unpaid; paid only as set here). */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * This is the same instance as StubServerSupport.SERVER, so users that StubServerSupport seeds
     * are the ones read here.
     */
    static final StubServer SERVER = StubServerSupport.SERVER;
    static final String UNPAID_ALIPAY = "支付失败，未支付";
    /**
     * This toast is expected when no WeChat package is installed, which is the case unless a test
     * installs one as wechatAnswersThroughRechargeScreen does.
     */
    static final String NO_WECHAT = "未安装微信，无法微信支付，未支付";
    static final String BAD_AMOUNT = "充值金额不正确!";

    @After
    public void unpaid() {
        // Both flags are static and outlive a test in the same JVM, so leaving one true would make
        // every later payment succeed.
        PayTask.paidForTests = false;
        WXPayService.paidForTests = false;
    }

    // ---- helpers (MessageTest uses them too) ----

    /** The next started activity of that class (waiting for the network), or null. */
    static Intent started(Activity from, Class<?> screen) {
        // A one-element array lets the lambda hand its match out, because a lambda may only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // This drains the started-activity queue, so intents for other classes are consumed
            // and thrown away; a later call will not see them.
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            // Returning false makes waitFor poll again, because the wanted start may only happen
            // once a network answer arrives.
            return false;
        });
        // This stays null when waitFor gave up without a match.
        return found[0];
    }

    /**
     * The screen is built with the very intent that was started, so its extras reach the new
     * activity; setup() runs it through create, start and resume.
     */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent i = started(from, screen);
        assertNotNull(screen.getSimpleName() + " not started", i);
        return Robolectric.buildActivity(screen, i).setup();
    }

    /** A fresh logged-in user with that balance: the launcher screen goes on to the main frame. */
    static MainFrameActivity appStart(String balance) {
        // This seeds the server user and the app's stored login, which is what makes LoginActivity
        // move straight on to MainFrameActivity.
        StubServerSupport.loggedInUser(balance);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return open(login, MainFrameActivity.class).get();
    }

    static StubServer.User user() {
        // The server record is found by the user name held in the app's preferences, so it always
        // belongs to whoever the app thinks is logged in.
        return SERVER.user(com.jalmetro.utils.MyPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getUserName());
    }

    static boolean toast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // is never seen.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Rows of a pull-to-refresh list, without its header and footers. */
    static int rows(ListView lv) {
        // A list with no adapter yet gives -1, which keeps it apart from an empty list. For
        // example, a count of 13 with 1 header and 2 footers gives 10 rows.
        return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Scrolls to the list's end (the loading footer; the last footer is not selectable) and lets it lay out. */
    static void scrollToEnd(ListView lv) {
        // With a count of 13 this selects position 11, the loading footer, because the last
        // position cannot be selected.
        lv.setSelection(lv.getCount() - 2);
        // The main looper is idled at most 20 times for 50 ms each, until the last position is
        // visible; the assert below fails if layout never gets there.
        for (int i = 0; i < 20 && lv.getLastVisiblePosition() != lv.getCount() - 1; i++)
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
    }

    /**
     * The wait is measured by the wall clock inside waitFor, so background answers delivered
     * meanwhile are processed; tests use it to show that nothing else arrives.
     */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mine tab → balance. */
    static BalanceActivity balanceFromMine(String balance) {
        MainFrameActivity main = appStart(balance);
        // The balance entry belongs to the Mine tab's content, so the test waits for it before
        // clicking it.
        main.findViewById(R.id.tv_mine).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.tv_balance) != null));
        main.findViewById(R.id.tv_balance).performClick();
        return open(main, BalanceActivity.class).get();
    }

    static ActivityController<RechargeActivity> recharge(BalanceActivity balance) {
        balance.findViewById(R.id.btn_recharge).performClick();
        // The recharge screen is started for a result, so its intent is taken from the for-result
        // queue.
        Intent i = shadowOf(balance).getNextStartedActivityForResult().intent;
        // The same start also sits in the plain queue, and dropping it keeps later started() calls
        // from matching it.
        shadowOf(balance).getNextStartedActivity(); // the same start, also in the plain (last-first) list
        // value_balance is the key_type of a recharge begun from the balance screen; repair flows
        // send other values.
        assertEquals("value_balance", i.getStringExtra("key_type"));
        return Robolectric.buildActivity(RechargeActivity.class, i).setup();
    }

    static void pay(RechargeActivity r, boolean wechat, String amount) {
        // A click toggles the choice rather than setting it, so passing false leaves whatever was
        // chosen before.
        if (wechat) r.findViewById(R.id.checkBox_wx).performClick();
        ((EditText) r.findViewById(R.id.et_rechargePrice)).setText(amount);
        // Clearing the toasts lets toast() see only the answer to this click.
        ShadowToast.reset();
        r.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * This sends a form POST to the given URL, the way a payment provider's server callback
     * arrives, and returns the HTTP status code.
     */
    static int notify(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }

    /**
     * Odd numbers give credits and even numbers give debits, each with its own type and mark; for
     * example i = 1 gives id r1, type 2 and money +1.00, and i = 2 gives -2.00.
     */
    static Map<String, Object> balanceRow(int i) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", "r" + i);
        row.put("type", i % 2 == 0 ? "3" : "2");
        row.put("money", (i % 2 == 0 ? "-" : "+") + i + ".00");
        row.put("mark", i % 2 == 0 ? "查询维修记录" : "支付宝充值");
        row.put("createTime", "2026-12-0" + (i % 9 + 1) + " 10:00:00");
        return row;
    }

    // ---- jobs ----

    /** The balance is refreshed from the server; its history comes in pages of 10, then "no more". */
    @Test
    public void balanceAndHistoryPages() {
        StubServerSupport.loggedInUser("50.00");
        // Twelve rows make one full page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) user().balanceRows.add(balanceRow(i));
        // The balance differs from the 50.00 given at login, so seeing 66.60 shows the screen
        // asked the server again.
        SERVER.setBalance(user().phone, "66.60");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainFrameActivity main = open(login, MainFrameActivity.class).get();
        main.findViewById(R.id.tv_mine).performClick();
        main.findViewById(R.id.tv_balance).performClick();
        BalanceActivity balance = open(main, BalanceActivity.class).get();
        assertTrue(waitFor(() -> text(balance, R.id.tv_balance).equals("66.60")));
        assertEquals("明细", text(balance, R.id.public_top_bar_right_tv));

        balance.findViewById(R.id.public_top_bar_right_tv).performClick();
        MyBalanceActivity history = open(balance, MyBalanceActivity.class).get();
        ListView lv = ((PullToRefreshListView) history.findViewById(R.id.pullToRefreshListView_mybalance)).getRefreshableView();
        assertTrue(waitFor(() -> rows(lv) == 10));
        assertEquals("余额明细", text(history, R.id.public_top_bar_title));
        // Child 0 is the list header, so child 1 is the first row, the +1.00 credit, which is
        // shown in the pay-green colour.
        TextView money = lv.getChildAt(1).findViewById(R.id.tv_money);
        assertEquals("+1.00", money.getText().toString());
        assertEquals(history.getResources().getColor(R.color.green_pay), money.getCurrentTextColor());

        scrollToEnd(lv);
        // The listener is called directly with the idle state, which is what makes the history
        // screen ask for the next page once the footer is in view.
        history.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(waitFor(() -> rows(lv) == 12));
        scrollToEnd(lv);
        history.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The third request brings nothing back, so the screen shows this toast and the count
        // stays at 12.
        assertTrue(toast("没有更多了"));
        assertEquals(12, rows(lv));
    }

    /** An amount, Alipay or WeChat → an order on the server → the stand-ins answer unpaid; the screen says so and stays. */
    @Test
    public void rechargeIsUnpaid() {
        BalanceActivity balance = balanceFromMine("50.00");
        RechargeActivity r = recharge(balance).get();
        assertEquals("充值中心", text(r, R.id.public_top_bar_title));
        // Alipay is the default choice.
        assertTrue(((android.widget.CheckBox) r.findViewById(R.id.checkBox_zfb)).isChecked());

        pay(r, false, "100");
        assertTrue(toast(UNPAID_ALIPAY));
        // Passing true clicks the WeChat box; with no WeChat package installed the payment is
        // refused before anything opens.
        pay(r, true, "37.50");
        assertTrue(toast(NO_WECHAT));
        assertFalse(((android.widget.CheckBox) r.findViewById(R.id.checkBox_zfb)).isChecked());

        assertFalse(r.isFinishing());
        // Neither unpaid answer changed the balance or added a history row.
        assertEquals("50.00", user().balance.toPlainString());
        assertTrue(user().balanceRows.isEmpty());
    }

    // ---- rules ----

    /** Empty, zero, negative or non-numeric amounts are refused before any order; the server refuses 3 decimals. */
    @Test
    public void amountChecks() {
        BalanceActivity balance = balanceFromMine("50.00");
        RechargeActivity r = recharge(balance).get();
        // Each of these is refused on the device, before any order is sent.
        for (String bad : new String[]{"", "0", "-5", "abc"}) {
            pay(r, false, bad);
            assertTrue(bad, toast(BAD_AMOUNT));
        }
        // If an order had been sent, its payment answer would have replaced this toast within the
        // wait.
        settle(500);
        assertEquals(BAD_AMOUNT, ShadowToast.getTextOfLatestToast()); // no order, so no pay answer after it
        // 12.345 passes the device's check, and the server refuses it with a different message.
        pay(r, true, "12.345");
        assertTrue(toast("请输入正确的充值金额"));
        assertEquals("50.00", user().balance.toPlainString());
    }

    /** Paid (set here only): Alipay notifies the server, which credits once; the screen returns pay_result to the balance. */
    @Test
    public void paidAlipayCreditsOnce() throws Exception {
        BalanceActivity balance = balanceFromMine("50.00");
        ActivityController<RechargeActivity> rc = recharge(balance);
        RechargeActivity r = rc.get();
        // The flag is set after the recharge screen opens and before pay, so only this payment
        // comes back paid.
        PayTask.paidForTests = true;
        pay(r, false, "100");
        assertTrue(waitFor(r::isFinishing));
        // The balance screen is later fed this same code 1.
        assertEquals(1, shadowOf(r).getResultCode());
        Intent result = shadowOf(r).getResultIntent();
        assertTrue(result.getBooleanExtra("pay_result", false));
        assertNull(result.getSerializableExtra("entity"));
        // setScale(2) makes the comparison ignore how the server scaled its sum: 50.00 plus 100
        // gives 150.00.
        assertEquals("150.00", user().balance.setScale(2).toPlainString());

        // Robolectric does not deliver a result on its own, so it is handed to the balance screen
        // together with the recharge intent.
        shadowOf(balance).receiveResult(rc.getIntent(), 1, result);
        assertTrue(toast("支付成功"));
        assertTrue(waitFor(() -> text(balance, R.id.tv_balance).equals("150.00")));

        // Row 0 is the newest row; its orderNo is used to replay the callback below.
        Map<String, Object> row = user().balanceRows.get(0);
        assertEquals("+100.00", row.get("money"));
        assertEquals("支付宝充值", row.get("mark"));
        assertEquals("1", user().messages.get(0).get("type"));
        // The callback for the same order is sent again: it answers 200, yet the balance stays
        // 150.00 and there is still one row, so an order is credited once.
        assertEquals(200, notify(UrlData.alipayCallbackUrl, "out_trade_no=" + row.get("orderNo") + "&total_amount=100&trade_status=TRADE_SUCCESS"));
        assertEquals(new BigDecimal("150.00"), user().balance.setScale(2));
        assertEquals(1, user().balanceRows.size());
    }

    /** WeChat (installed and paid only here): unpaid stays; paid comes back through RechargeActivity (status ok) and the balance reloads. */
    @Test
    public void wechatAnswersThroughRechargeScreen() {
        BalanceActivity balance = balanceFromMine("50.00");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // With the package registered, the app's installed check passes and the WeChat path opens
        // WXPayEntryActivity.
        shadowOf(balance.getPackageManager()).installPackage(wechat);
        ActivityController<RechargeActivity> rc = recharge(balance);
        RechargeActivity r = rc.get();

        pay(r, true, "20");
        WXPayEntryActivity unpaid = open(r, WXPayEntryActivity.class).get();
        // The unpaid WeChat answer shows the same unpaid text as Alipay, and the entry screen
        // closes.
        assertTrue(toast(UNPAID_ALIPAY));
        assertTrue(unpaid.isFinishing());
        settle(300);
        // After the wait, nothing was started back toward RechargeActivity.
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        WXPayService.paidForTests = true;
        pay(r, false, "37.50"); // WeChat is still the choice
        WXPayEntryActivity paid = open(r, WXPayEntryActivity.class).get();
        Intent back = started(paid, RechargeActivity.class);
        assertEquals("ok", back.getStringExtra("status"));
        // Exactly these flags make the start reuse the open RechargeActivity and reach it through
        // onNewIntent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // newIntent delivers the intent as onNewIntent would on a device.
        rc.newIntent(back);
        assertTrue(r.isFinishing());
        // 50.00 plus 37.50 gives 87.50, reloaded on the balance screen.
        assertTrue(waitFor(() -> text(balance, R.id.tv_balance).equals("87.50")));
        assertEquals("+37.50", user().balanceRows.get(0).get("money"));
        assertEquals("微信充值", user().balanceRows.get(0).get("mark"));
    }
}
