/*
 * Follows the app's start under Robolectric. The package's launcher intent must name
 * SplashActivity, which starts MainActivity and finishes once the main looper drains. A
 * MainActivity built from that same intent must then show the app name in its toolbar.
 */
package com.beltetec.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.beltetec.record.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsSplashAdThenOpensMain() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs the work SplashActivity queued on the main looper during setup, so the next started
        // activity is only read after that work.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building from next rather than a fresh intent gives MainActivity whatever extras the
        // splash passed along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertEquals(context.getString(R.string.app_name), toolbar.getTitle());
    }
}
