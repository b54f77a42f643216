/*
 * Drives the app's start path under Robolectric against the shared stub server: the launcher
 * opening LoginActivity, a saved login moving on by token, a password login into
 * MainFrameActivity, an expired token sending the user back to the login form, tab switching with
 * the search notice and double-back exit, and the update check. Each test begins either with
 * freshStart, which forgets the preference singleton, or with loggedInUser, which saves a ready
 * session. It then opens activities through the StartScreens helpers and asserts on screen text,
 * toasts, dialogs and the saved preferences.
 */
package com.jalmetro;

import static com.jalmetro.StartScreens.click;
import static com.jalmetro.StartScreens.follow;
import static com.jalmetro.StartScreens.open;
import static com.jalmetro.StartScreens.screen;
import static com.jalmetro.StartScreens.toast;
import static com.jalmetro.StartScreens.type;
import static com.jalmetro.StartScreens.waitDialog;
import static com.jalmetro.StubServerSupport.SERVER;
import static com.jalmetro.StartScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.utils.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;

/** Start, log in, expired token, the main frame's tabs, the update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Fetched anew on each call because freshStart nulls MyPreference's singleton field, so a
     * reference kept from before it could point at a discarded instance.
     */
    private static MyPreference pref() {
        return MyPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * The same launch intent the home screen would send, so the tests start the app by its
     * launcher entry rather than by naming an activity alone.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.jalmetro");
    }

    @Test
    public void launcherShowsTheLoginFormAndASavedLoginGoesOnByToken() {
        // Clears any saved token and login flag so that this first open has nothing to log in with
        // and must show the form.
        StubServerSupport.freshStart();
        LoginActivity form = open(LoginActivity.class, launcher());
        StartScreens.shot(form.getWindow().getDecorView(), "login");
        assertEquals("[登录][车况查询][登录][用户注册][忘记密码]", screen(form));
        assertFalse(form.isFinishing());

        // The session is saved with balance 10.00 and the server is then set to 66.50, so the
        // final assertion can only pass if the login by token fetched the balance from the server.
        String phone = StubServerSupport.loggedInUser("10.00");
        SERVER.setBalance(phone, "66.50");
        LoginActivity saved = open(LoginActivity.class, launcher());
        // With a saved login, LoginActivity finishes by itself; until waits for that instead of
        // checking once.
        assertTrue(until(saved::isFinishing));
        follow(saved, MainFrameActivity.class);
        assertEquals("66.50", pref().getBalance());
    }

    @Test
    public void loginReachesTheMainFrameWithFourTabsAndAWrongPasswordShowsTheServersMessage() {
        StubServerSupport.freshStart();
        // The account's password is secret1, so secret9 below must be refused with the server's
        // own message.
        SERVER.addUser("13911110002", "secret1", "12.00");
        LoginActivity login = open(LoginActivity.class, launcher());
        type(login, R.id.et_phone, "13911110002");
        type(login, R.id.et_pwd, "secret9");
        click(login, R.id.btn_login);
        assertEquals("密码错误", toast("密码错误"));
        assertFalse(login.isFinishing());
        // A refused login saves no token.
        assertNull(pref().getToken());

        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.btn_login);
        assertTrue(until(login::isFinishing));
        MainFrameActivity frame = follow(login, MainFrameActivity.class);
        StartScreens.shot(frame.getWindow().getDecorView(), "frame");
        assertTrue(screen(frame).startsWith("[首页][查询][记录][我的]"));
        assertTrue(frame.findViewById(R.id.tv_main).isSelected());
        // One page per tab: 首页, 查询, 记录, 我的.
        assertEquals(4, frame.adapter.getCount());
        MyPreference pref = pref();
        assertTrue(pref.getIsLogin());
        assertEquals("13911110002", pref.getUserName());
        assertEquals("secret1", pref.getPassWord());
        assertEquals("12.00", pref.getBalance());
        assertNotNull(pref.getToken());
        // Login also stores the device width in pixels, taken from the display metrics.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, pref.getDisplayWidth());
    }

    @Test
    public void anExpiredTokenShowsTheMessageAndTheLoginFormWhichStays() {
        // loggedInUser already calls freshStart, so the session here is new; the server then
        // treats its token as expired.
        StubServerSupport.loggedInUser("20.00");
        SERVER.expireToken(pref().getToken());
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.tv_mine);
        assertTrue(toast("登录已失效").contains("登录已失效"));
        Intent again = StartScreens.started(frame, LoginActivity.class);
        // LoginActivity is started with tokenResponse "no"; opened with it, the form stays and the
        // login flag is still true.
        assertEquals("no", again.getStringExtra("tokenResponse"));
        LoginActivity login = open(LoginActivity.class, again);
        assertFalse(login.isFinishing());
        assertTrue(pref().getIsLogin());
        assertTrue(screen(login).contains("[忘记密码]"));
    }

    @Test
    public void tabsSwitchTheSearchTabNoticeCanBeKeptOffAndBackTwiceExits() {
        StubServerSupport.loggedInUser("20.00");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.tv_record);
        // The record tab is page 2 of the pager (0 home, 1 search, 2 record, 3 mine).
        assertEquals(2, frame.mViewPager.getCurrentItem());
        assertTrue(frame.findViewById(R.id.tv_record).isSelected());

        click(frame, R.id.tv_search);
        Dialog notice = waitDialog("温馨提示");
        StartScreens.shot(notice.getWindow().getDecorView(), "notice");
        // The notice comes before the switch: the pager stays on page 2 until the dialog's first
        // button is pressed.
        assertEquals(2, frame.mViewPager.getCurrentItem());
        ((CheckBox) notice.findViewById(R.id.cb)).setChecked(true);
        notice.findViewById(R.id.dialog_builder_first).performClick();
        assertEquals(1, frame.mViewPager.getCurrentItem());
        assertTrue(frame.findViewById(R.id.tv_search).isSelected());

        click(frame, R.id.tv_main);
        click(frame, R.id.tv_search);
        assertFalse("不再提醒 kept: no notice", StartScreens.showing("温馨提示"));
        assertEquals(1, frame.mViewPager.getCurrentItem());

        click(frame, R.id.tv_main);
        // The same ACTION_DOWN is sent twice: the first only warns with a toast, the second
        // finishes the frame and kills the process.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        frame.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", toast("退出"));
        assertFalse(frame.isFinishing());
        frame.dispatchKeyEvent(back);
        assertTrue(frame.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anOlderVersionGetsTheUpdateDialogOnHomeAndFromTheMineTab() {
        StubServerSupport.loggedInUser("20.00");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        // The server's latest version 2.1.0 is newer than the app's 2.0.1, so the dialog appears
        // on opening the home page.
        Dialog update = waitDialog("发现新版本");
        StartScreens.shot(update.getWindow().getDecorView(), "update");
        assertTrue(StartScreens.text(update.getWindow().getDecorView())
                .startsWith("[发现新版本][V2.1.0][新增车架号查询][优化报告页面][修复已知问题][以后再说][立即更新]"));
        // 以后再说 closes the dialog but keeps the update flag, which the mine tab shows as the
        // ll_update_pop badge.
        update.findViewById(R.id.btn_quXiaoWf).performClick();
        assertNull(StartScreens.dialog());
        assertTrue(pref().getUpdateVersion());

        click(frame, R.id.tv_mine);
        assertEquals(View.VISIBLE, frame.findViewById(R.id.ll_update_pop).getVisibility());
        click(frame, R.id.ll_version);
        waitDialog("V2.1.0").dismiss();

        SERVER.setLatestVersion("2.0.1"); // the app's own version: "latest version", and the badge goes
        // The finally puts 2.1.0 back because SERVER is shared by every test in the JVM.
        try {
            click(frame, R.id.ll_version);
            waitDialog("当前为最新版本").dismiss();
            assertEquals(View.GONE, frame.findViewById(R.id.ll_update_pop).getVisibility());
            assertFalse(pref().getUpdateVersion());
        } finally {
            SERVER.setLatestVersion("2.1.0");
        }

        // once the app is updated to 2.1.0, it asks with the version it has: "latest version"
        org.robolectric.Shadows.shadowOf(frame.getPackageManager())
                .getInternalMutablePackageInfo(frame.getPackageName()).versionName = "2.1.0";
        // Now the app's version equals the server's 2.1.0, so the check reports no newer version.
        click(frame, R.id.ll_version);
        waitDialog("当前为最新版本");
    }
}
