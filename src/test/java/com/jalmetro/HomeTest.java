/*
 * Robolectric tests for the home frame: the banner and sharing, the unread-message dot, web pages,
 * the service phone, the mine tab and the older screens. Each test seeds the stub server SERVER
 * with a logged-in user and opens screens through StartScreens. Tests then click views and check
 * the intents started, the URLs loaded and the texts shown. Robolectric shadows expose drawables,
 * WebViews and started activities, and ShadowLooper advances main-thread time where the banner's
 * timing matters.
 */
package com.jalmetro;

import static com.jalmetro.StartScreens.click;
import static com.jalmetro.StartScreens.follow;
import static com.jalmetro.StartScreens.open;
import static com.jalmetro.StartScreens.screen;
import static com.jalmetro.StartScreens.started;
import static com.jalmetro.StartScreens.toast;
import static com.jalmetro.StartScreens.waitDialog;
import static com.jalmetro.StartScreens.waitScreen;
import static com.jalmetro.StubServerSupport.SERVER;
import static com.jalmetro.StartScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalmetro.activity.AboutMineActivity;
import com.jalmetro.activity.BalanceActivity;
import com.jalmetro.activity.CheckEvaluateHistoryActivity;
import com.jalmetro.activity.CheckInspectionCarActivity;
import com.jalmetro.activity.CheckInsuranceHistoryActivity;
import com.jalmetro.activity.CheckRepairActivity;
import com.jalmetro.activity.CheckRepairSerchSuccessCJDActivity;
import com.jalmetro.activity.MainActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.MineActivity;
import com.jalmetro.activity.MyBalanceActivity;
import com.jalmetro.activity.MyMessageActivity;
import com.jalmetro.activity.RechargeActivity;
import com.jalmetro.activity.UpdatePasswordActivity;
import com.jalmetro.activity.UserProtocolActivity;
import com.pelrorix.banner.MyImgScroll;
import com.pelrorix.banner.bean.ActiveItemBean;
import com.pelrorix.banner.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Banner and share, message dot, web pages and service phone, mine tab, older screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells the red-dot
     * icon apart from the plain one.
     */
    private static int drawn(Activity a, int imageViewId) {
        return shadowOf(((ImageView) a.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the last URL loaded into that WebView, or null before any load.
     */
    private static String loadedUrl(Activity a, int webViewId) {
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** An unread notice for the user, as the server keeps it. */
    private static void unreadNotice(String phone) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("id", "start-" + phone);
        msg.put("type", "3");
        msg.put("title", "系统维护通知");
        msg.put("content", "本周六凌晨系统维护");
        synchronized (SERVER) {
            SERVER.user(phone).messages.add(0, msg);
        }
    }

    @Test
    public void bannerAdsScrollByThemselvesATapIsCountedAndOpensTheSharablePage() {
        StubServerSupport.loggedInUser("20.00");
        // The ActivityController is kept so the test can later pause, stop and destroy the home
        // screen.
        ActivityController<MainFrameActivity> home = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity frame = home.get();
        MyImgScroll banner = frame.findViewById(R.id.bannerViewPager);
        // On failure, the message reports the adapter and the latest toast.
        assertTrue("banner " + banner.getAdapter() + ", last toast " + ShadowToast.getTextOfLatestToast(),
                until(() -> banner.getAdapter() != null && banner.getChildCount() > 0));
        View first = bannerPage(banner, "1");
        // Five seconds of main-looper time let the banner advance by itself from page 0 to page 1.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, banner.getCurrentItem());

        // The tap must raise the server's click count for ad "1" by exactly one.
        int before = SERVER.clicks("1");
        first.performClick();
        assertTrue(until(() -> SERVER.clicks("1") == before + 1));
        Intent page = started(frame, WebActivity.class);
        WebActivity web = open(WebActivity.class, page);
        StartScreens.shot(web.getWindow().getDecorView(), "web");
        assertTrue(screen(web).contains("[新用户首查五折][分享]"));
        // The web page loads the ad's page path on the stub server.
        assertEquals(SERVER.baseUrl() + "/page/advert/1", loadedUrl(web, R.id.progressWebview));

        click(web, R.id.public_top_bar_right_tv);
        Dialog share = waitDialog("微信好友");
        StartScreens.shot(share.getWindow().getDecorView(), "share");
        // The share dialog's full visible text, in order.
        assertEquals("[分享到][微信好友][微信朋友圈][取消]", StartScreens.text(share.getWindow().getDecorView()));
        GridView grid = share.findViewById(R.id.share_other_grid);
        // Item 0 is a WeChat friend. With no WeChat client in the test device, sharing fails with
        // a toast and the dialog still closes.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("分享失败，你未安装微信客户端", toast("微信"));
        assertFalse(share.isShowing());

        // After the screen is destroyed, more looper time must leave the banner on the same page.
        int shown = banner.getCurrentItem(); // the home screen closes: its banner stops turning
        home.pause().stop().destroy();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(shown, banner.getCurrentItem());
    }

    /** The banner's page that shows the ad with the given id. */
    private static View bannerPage(MyImgScroll banner, String advertId) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            Object tag = banner.getChildAt(i).getTag();
            if (tag instanceof ActiveItemBean && advertId.equals(((ActiveItemBean) tag).getActiveId()))
                return banner.getChildAt(i);
        }
        throw new AssertionError("no banner page for ad " + advertId);
    }

    @Test
    public void anUnreadMessageShowsTheRedDotAndTheIconOpensTheMessages() {
        String phone = StubServerSupport.loggedInUser("0");
        unreadNotice(phone);
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        // The unread notice turns the top-bar icon into the red dot, and opening the messages
        // turns it back to the plain icon.
        assertTrue(until(() -> drawn(frame, R.id.public_top_bar_right_iv) == R.drawable.message_red));
        click(frame, R.id.public_top_bar_right_iv);
        follow(frame, MyMessageActivity.class);
        assertTrue(until(() -> drawn(frame, R.id.public_top_bar_right_iv) == R.drawable.message));
    }

    @Test
    public void sampleReportAgreementAndServicePhone() {
        StubServerSupport.loggedInUser("0");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.rl_report);
        Intent report = started(frame, CheckRepairSerchSuccessCJDActivity.class);
        // The sample report is opened with key_type "value_webview_report".
        assertEquals("value_webview_report", report.getStringExtra("key_type"));
        CheckRepairSerchSuccessCJDActivity page = open(CheckRepairSerchSuccessCJDActivity.class, report);
        assertTrue(until(() -> loadedUrl(page, R.id.wv_cjd) != null));
        assertTrue(loadedUrl(page, R.id.wv_cjd).startsWith(SERVER.baseUrl() + "/page/"));
        // A one-element array lets the lambda record the allow argument. null would mean the
        // callback never ran, and FALSE confirms the location was refused.
        Boolean[] located = {null}; // a page that asks for the location is not given it
        shadowOf((WebView) page.findViewById(R.id.wv_cjd)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt(SERVER.baseUrl(), (origin, allow, retain) -> located[0] = allow);
        assertEquals(Boolean.FALSE, located[0]);

        click(frame, R.id.tv_mine);
        click(frame, R.id.ll_about);
        AboutMineActivity about = follow(frame, AboutMineActivity.class);
        assertTrue(screen(about).startsWith("[关于我们][车况查询]"));
        click(about, R.id.tv_userProtocol);
        CheckRepairSerchSuccessCJDActivity agreement = follow(about, CheckRepairSerchSuccessCJDActivity.class);
        assertTrue(until(() -> loadedUrl(agreement, R.id.wv_cjd) != null));
        assertTrue(screen(agreement).contains("协议"));

        click(frame, R.id.tv_main);
        click(frame, R.id.rl_service);
        // Confirming the service dialog with its second button must start ACTION_DIAL with a tel:
        // URI.
        waitDialog("4000000000").findViewById(R.id.dialog_builder_second).performClick();
        Intent dial = shadowOf(frame).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void mineTabRefreshesTheBalanceAndLinksToItsScreens() {
        String phone = StubServerSupport.loggedInUser("20.00");
        // The server balance differs from the one set at login, so seeing "35.50" shows that the
        // tab refreshed from the server.
        SERVER.setBalance(phone, "35.50");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.tv_mine);
        String mine = waitScreen(frame, "余额：￥35.50");
        StartScreens.shot(frame.getWindow().getDecorView(), "mine");
        assertTrue(mine, mine.contains("[" + phone + "][账户管理（修改密码）][余额：￥35.50][充值]"));

        // Maps each view to the activity it must start. HashMap order is arbitrary, so each click
        // is checked on its own.
        Map<Integer, Class<?>> links = new HashMap<>();
        links.put(R.id.tv_balance, BalanceActivity.class);
        links.put(R.id.ll_account, UpdatePasswordActivity.class);
        links.put(R.id.ll_insurance, CheckInsuranceHistoryActivity.class);
        links.put(R.id.ll_evaluate, CheckEvaluateHistoryActivity.class);
        links.put(R.id.ll_about, AboutMineActivity.class);
        for (Map.Entry<Integer, Class<?>> link : links.entrySet()) {
            click(frame, link.getKey());
            started(frame, link.getValue());
        }
        click(frame, R.id.tv_chongzhi);
        // The recharge link on the mine tab passes key_type "value_mine".
        assertEquals("value_mine", started(frame, RechargeActivity.class).getStringExtra("key_type"));
        // The repair link switches the frame's pager to page 2 instead of starting an activity.
        click(frame, R.id.ll_repair);
        assertEquals(2, frame.mViewPager.getCurrentItem());
    }

    @Test
    public void olderScreensOpenAndTheirLinksWork() {
        String phone = StubServerSupport.loggedInUser("20.00");
        unreadNotice(phone);
        MainActivity main = open(MainActivity.class, null);
        // On the older main screen, the unread notice shows image_point.
        assertTrue(until(() -> main.findViewById(R.id.image_point).getVisibility() == View.VISIBLE));
        StartScreens.shot(main.getWindow().getDecorView(), "main");
        assertTrue(screen(main).startsWith("[账号:" + phone + "][余额:￥20.00元]"));
        int[] ids = {R.id.imageView_myBalance, R.id.imageView_myAccount, R.id.imageView_myMessage, R.id.ll4};
        Class<?>[] opens = {MyBalanceActivity.class, MineActivity.class, MyMessageActivity.class, CheckInspectionCarActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            started(main, opens[i]);
        }
        click(main, R.id.ll1);
        // The first button of the tip dialog leads on to CheckRepairActivity.
        waitDialog("温馨提示").findViewById(R.id.dialog_builder_first).performClick();
        started(main, CheckRepairActivity.class);

        MineActivity mine = open(MineActivity.class, null);
        assertTrue(screen(mine).startsWith("[我的账户][" + phone + "]"));
        click(mine, R.id.ll_repair);
        Intent records = started(mine, MainFrameActivity.class);
        assertEquals("value_record", records.getStringExtra("key_type"));
        // An intent with key_type "value_record" opens the frame on page 2.
        assertEquals(2, open(MainFrameActivity.class, records).mViewPager.getCurrentItem());
        click(mine, R.id.tv_chongzhi);
        // MineActivity passes "我的" as key_type, unlike the mine tab's "value_mine".
        assertEquals("我的", started(mine, RechargeActivity.class).getStringExtra("key_type"));

        CheckInspectionCarActivity inspection = open(CheckInspectionCarActivity.class, null);
        assertTrue(screen(inspection).startsWith("[年检预约]"));
        click(inspection, R.id.tv_phone);
        assertEquals("tel:4000000000", shadowOf(inspection).getNextStartedActivity().getDataString());

        UserProtocolActivity protocol = open(UserProtocolActivity.class, null);
        assertTrue(screen(protocol).startsWith("[用户使用协议][用户使用协议"));
        // The top bar's left icon closes the agreement screen.
        click(protocol, R.id.public_top_bar_left_ll_iv);
        assertTrue(protocol.isFinishing());
    }
}
