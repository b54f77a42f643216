package com.jalmetro;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jalmetro.utils.CacheUtil;
import com.jalmetro.utils.MyPreference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The tests' link to stubs/server: one server per test JVM (port 0), with the system property
 * "appUrl" set to it before com.jalmetro.utils.UrlData is loaded (touch SERVER first, e.g. in a
 * static field of the test). Also logs a fresh user in and waits for loopj's callbacks.
 */
public final class StubServerSupport {
    public static final StubServer SERVER = start();
    private static int users;

    private StubServerSupport() {
    }

    private static StubServer start() {
        try {
            StubServer server = StubServer.shared();
            System.setProperty("appUrl", server.baseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Forgets the app's preference and draft singletons, which outlive a test in Robolectric's
     * sandbox, so that this test's application starts logged out with no drafts.
     */
    public static void freshStart() {
        try {
            for (Class<?> c : new Class<?>[]{MyPreference.class, CacheUtil.class})
                for (java.lang.reflect.Field f : c.getDeclaredFields())
                    if (f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes a new account (password "123456") with the given balance, logs it in on the server and
     * saves what LoginActivity saves (token, user name, password, balance, login flag, display
     * size). Returns the phone number.
     */
    public static synchronized String loggedInUser(String balance) {
        String phone = String.format("1550000%04d", ++users);
        while (SERVER.user(phone) != null) phone = String.format("1550000%04d", ++users);
        SERVER.addUser(phone, "123456", balance);
        freshStart();
        Context context = RuntimeEnvironment.getApplication();
        MyPreference pref = MyPreference.getInstance(context);
        pref.saveToken(SERVER.login(phone, "123456"));
        pref.saveUserName(phone);
        pref.savePassWord("123456");
        pref.saveBalance(SERVER.user(phone).balance.toPlainString());
        pref.saveIsLogin(true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        pref.saveDisplayWidth(dm.widthPixels);
        pref.saveDisplayHeight(dm.heightPixels);
        pref.saveDisplayDensity(dm.density);
        return phone;
    }

    /** Idles the main looper (where loopj calls back) until the condition holds; false after 60 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Named in META-INF/services: keeps package stubserver out of Robolectric's sandboxes, so that
     * every sandbox of the JVM (one per SDK or graphics mode) sees the one server and its classes.
     */
    public static class Configurer extends AndroidConfigurer {
        public Configurer(ShadowProviders shadowProviders) {
            super(shadowProviders);
        }

        @Override
        public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
            super.configure(builder, interceptors);
            builder.doNotAcquirePackage("stubserver.");
        }
    }
}
