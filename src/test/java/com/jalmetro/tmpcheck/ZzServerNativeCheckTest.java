package com.jalmetro.tmpcheck;

import static org.junit.Assert.*;

import com.jalmetro.StubServerSupport;
import com.jalmetro.utils.UrlData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzServerNativeCheckTest {
    @Test
    public void sameServer() {
        StubServer s = StubServerSupport.SERVER;
        System.out.println("B server=" + System.identityHashCode(s) + " loader=" + s.getClass().getClassLoader() + " testloader=" + getClass().getClassLoader() + " url=" + UrlData.LOGIN_URL);
        assertNotNull(s.user("13912340000"));
        assertTrue(UrlData.LOGIN_URL.startsWith(s.baseUrl()));
    }
}
