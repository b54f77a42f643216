/*
 * Robolectric tests that drive the account screens against the shared stub server SERVER. Each
 * test starts from a clean stub state through freshStart or loggedInUser and opens a screen with
 * open. It then types and clicks through the StartScreens helpers and checks the toasts, the
 * launched intents, and the users the server stores. follow and started pick up the activity or
 * intent the previous screen launched. Conditions that depend on server replies are checked
 * through until.
 */
package com.jalmetro;

import static com.jalmetro.StartScreens.click;
import static com.jalmetro.StartScreens.follow;
import static com.jalmetro.StartScreens.open;
import static com.jalmetro.StartScreens.screen;
import static com.jalmetro.StartScreens.started;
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

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.jalmetro.activity.ForgetPasswordActivity;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.activity.RegisterActivity;
import com.jalmetro.activity.UpdatePasswordActivity;
import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.MyPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Register, forgotten password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    /**
     * The app's preference store, read to check the token, the login flag and the saved user name.
     */
    private static MyPreference pref() {
        return MyPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Asks for an SMS code on the form and gives the one the server issued. */
    private static String code(Activity form, String phone, String type) {
        type(form, R.id.et_phone, phone);
        click(form, R.id.tv_getcode);
        toast("验证码已发送");
        assertTrue(until(() -> SERVER.smsCode(phone, type) != null));
        return SERVER.smsCode(phone, type);
    }

    /**
     * Always returns a code different from the given one: "1111" gives "2222", and anything else
     * gives "1111".
     */
    private static String wrong(String code) {
        return code.equals("1111") ? "2222" : "1111";
    }

    @Test
    public void registerWithTheSmsCodeAndLandOnTheLoginFormWithThePhoneFilledIn() {
        StubServerSupport.freshStart();
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_register);
        RegisterActivity register = follow(login, RegisterActivity.class);
        // Screenshot named "register".
        StartScreens.shot(register.getWindow().getDecorView(), "register");
        // screen joins the visible texts, each in brackets. The register form must begin with its
        // title and login link and end with the submit button.
        assertTrue(screen(register).startsWith("[用户注册][登录]"));
        assertTrue(screen(register).endsWith("[立即注册]"));

        String phone = "13922220001";
        String code = code(register, phone, "1");
        type(register, R.id.et_pwd, "abc123");
        // A wrong code is tried first, and the server must not create the user.
        type(register, R.id.et_code, wrong(code));
        click(register, R.id.btn_submit);
        assertEquals("验证码错误", toast("验证码错误"));
        assertNull(SERVER.user(phone));

        type(register, R.id.et_code, code);
        click(register, R.id.btn_submit);
        assertEquals("注册成功", toast("注册成功"));
        Intent back = started(register, LoginActivity.class);
        // Masking checks that the CLEAR_TOP bit is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The login form opened with the returned intent shows the phone that was just registered.
        LoginActivity again = open(LoginActivity.class, back);
        assertEquals(phone, text(again, R.id.et_phone));
        // The server stores the password exactly as typed.
        assertEquals("abc123", SERVER.user(phone).password);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCodeAndLogsIn() {
        StubServerSupport.freshStart();
        // Seeds an existing user with an old password, so the reset can be seen to replace it.
        SERVER.addUser("13922220002", "oldpass1", "0");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget);
        ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
        assertTrue(screen(forget).startsWith("[忘记密码][登录]"));

        String code = code(forget, "13922220002", "2");
        type(forget, R.id.et_pwd, "newpass1");
        type(forget, R.id.et_code, code);
        click(forget, R.id.btn_submit);
        assertEquals("设置成功", toast("设置成功"));
        assertEquals("newpass1", SERVER.user("13922220002").password);

        // The login form started after the reset arrives with the new password already filled in.
        LoginActivity again = open(LoginActivity.class, started(forget, LoginActivity.class));
        assertEquals("newpass1", text(again, R.id.et_pwd));
        click(again, R.id.btn_login);
        // A successful login finishes the form once the server replies, and then MainFrameActivity
        // must have been started.
        assertTrue(until(again::isFinishing));
        started(again, MainFrameActivity.class);
    }

    @Test
    public void changePasswordFromTheMineTabRefusesAWrongOldPassword() {
        // The password checks below rely on the stub user starting with "123456".
        String phone = StubServerSupport.loggedInUser("0");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.tv_mine);
        click(frame, R.id.ll_account);
        UpdatePasswordActivity update = follow(frame, UpdatePasswordActivity.class);
        assertTrue(screen(update).startsWith("[修改密码]"));

        type(update, R.id.et_oldPwd, "wrong11");
        type(update, R.id.et_newPwd, "newpass2");
        click(update, R.id.btn_submit);
        assertEquals("原密码错误", toast("原密码错误"));
        // A refused change leaves the stored password untouched.
        assertEquals("123456", SERVER.user(phone).password);

        // Only the old password is retyped; the new-password field still holds "newpass2".
        type(update, R.id.et_oldPwd, "123456");
        click(update, R.id.btn_submit);
        assertEquals("修改成功", toast("修改成功"));
        MainFrameActivity again = open(MainFrameActivity.class, started(update, MainFrameActivity.class));
        assertEquals("newpass2", SERVER.user(phone).password);

        // the new password is kept: after an expired token the login form logs in with it
        SERVER.expireToken(pref().getToken());
        click(again, R.id.tv_mine);
        toast("登录已失效");
        LoginActivity login = open(LoginActivity.class, started(again, LoginActivity.class));
        assertEquals("newpass2", text(login, R.id.et_pwd));
        click(login, R.id.btn_login);
        assertTrue(until(login::isFinishing));
        started(login, MainFrameActivity.class);
    }

    @Test
    public void logOutFromTheMineTabClearsTheLoginAndTheDrafts() {
        String phone = StubServerSupport.loggedInUser("5.00");
        // A cached repair draft that logging out must clear.
        CacheUtil.getInstance(RuntimeEnvironment.getApplication()).setCheckRepairInfo("{\"vin\":\"LFV2A21K5D4000001\"}");
        MainFrameActivity frame = open(MainFrameActivity.class, null);
        click(frame, R.id.tv_mine);
        click(frame, R.id.btn_exitAccount);
        // The second dialog button confirms the log-out.
        waitDialog("确定退出当前账号吗？").findViewById(R.id.dialog_builder_second).performClick();

        Intent login = started(frame, LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(frame.isFinishing());
        assertNull(pref().getToken());
        assertFalse(pref().getIsLogin());
        // The user name survives logout, while the token, the login flag and the draft are
        // cleared.
        assertEquals(phone, pref().getUserName());
        assertNull(CacheUtil.getInstance(RuntimeEnvironment.getApplication()).getCheckRepairInfo());
        LoginActivity form = open(LoginActivity.class, login);
        // The login form opened after logout stays open and shows its login button.
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.btn_login));
    }
}
