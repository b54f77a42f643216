package com.jalmetro.tmpcheck;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import com.jalmetro.R;
import com.jalmetro.StubServerSupport;
import com.jalmetro.activity.LoginActivity;
import com.jalmetro.activity.MainFrameActivity;
import com.jalmetro.utils.MyPreference;
import com.jalmetro.utils.UrlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ZzServerLoginCheckTest {
    static final StubServer SERVER = StubServerSupport.SERVER;

    @Test
    public void loginThroughApp() {
        System.out.println("A server=" + System.identityHashCode(SERVER) + " testloader=" + getClass().getClassLoader() + " loader=" + SERVER.getClass().getClassLoader() + " url=" + UrlData.LOGIN_URL);
        assertTrue(UrlData.LOGIN_URL.startsWith(SERVER.baseUrl()));
        StubServerSupport.freshStart();
        SERVER.addUser("13912340000", "abcdef", "12.50");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        ((EditText) a.findViewById(R.id.et_phone)).setText("13912340000");
        ((EditText) a.findViewById(R.id.et_pwd)).setText("wrong1");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(StubServerSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) a.findViewById(R.id.et_pwd)).setText("abcdef");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(StubServerSupport.waitFor(() -> Shadows.shadowOf(a).getNextStartedActivity() != null || a.isFinishing()));
        MyPreference pref = MyPreference.getInstance(a);
        assertEquals("12.50", pref.getBalance());
        assertTrue(pref.getIsLogin());
    }

    @Test
    public void loggedInUserStartsMain() {
        String phone = StubServerSupport.loggedInUser("30");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        assertTrue(StubServerSupport.waitFor(() -> a.isFinishing()));
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("30.00", MyPreference.getInstance(a).getBalance());
        SERVER.expireToken(MyPreference.getInstance(a).getToken());
    }
}
