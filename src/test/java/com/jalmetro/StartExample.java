package com.jalmetro;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as an Android host would, and nothing more: stubs/server is started and the app
 * pointed at it (StubServerSupport), the launcher activity named in the manifest is launched
 * through Robolectric, and the screen is printed (its texts) and saved as target/start-screen.png.
 * Run it with: mvn test -Dtest=StartExample (its name ends in "Example", so the normal test run
 * leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        System.out.println("stubs/server at " + StubServerSupport.SERVER.baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        long settled = System.currentTimeMillis() + 1000;
        StubServerSupport.waitFor(() -> System.currentTimeMillis() > settled);

        System.out.println("Screen " + launcher.getSimpleName() + ":");
        System.out.println(StartScreens.text(screen.getWindow().getDecorView()).replace("][", "]\n["));
        File png = new File("target", "start-screen.png");
        StartScreens.png(screen.getWindow().getDecorView(), 720, png);
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
