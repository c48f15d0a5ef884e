/*
 * Drives MainActivity under Robolectric through its permission requests, until all five are
 * granted or all are denied for good. It also covers the two-page home pager, the settings it
 * stores, the back path through OkActivity and AdsService's timed ads up to their cap. openMain
 * and homePage are also used by the record list tests, and answer replies to a permission request
 * as the system dialog would.
 */
package com.beltetec.record.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.widget.TextView;

import com.beltetec.record.R;
import com.beltetec.record.fragment.HomeFragment;
import com.beltetec.record.fragment.RecordFragment;
import com.beltetec.record.fragment.SettingFragment;
import com.beltetec.record.service.AdsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Order matters: the first request must list these exactly as here, and the results passed to
     * answer match them by position.
     */
    static final String[] PERMISSIONS = {Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noAdsShownYet() {
        // The static count keeps whatever an earlier test left in it, and timedAdOpensUntilTheCap
        // expects it to read 1 after one ad.
        AdsService.countShowAds = 0;
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs each delayed message that falls due, such
        // as the OkActivity countdown or the ad timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The main screen as the app opens it once every permission is granted. */
    public static MainActivity openMain() {
        // Every permission is granted before the activity is built, so the tests can expect the
        // home screen without answering a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The home page of the given type, as the main screen shows it. */
    public static <T extends Fragment> T homePage(MainActivity main, Class<T> type) {
        // The pages are children of the fragment in R.id.frame. A ViewPager keeps one page on each
        // side by default, so with two pages both are found.
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) return type.cast(page);
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /** Answers the last permission request the way the system's dialog does. */
    private static void answer(MainActivity main, int... results) {
        // Builds the reply intent the system's dialog returns: the names of the last request and
        // the given results, matched position by position.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivering this as the result of the pending request lets Activity turn it into
        // onRequestPermissionsResult. Taking the request off the queue means each answer needs a
        // new request.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
    }

    @Test
    public void mainAsksForPermissionsUntilAllAreGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame));
        // The ad service starts even before the permissions are settled.
        assertEquals(AdsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        shadowOf(app).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2], PERMISSIONS[3]);
        // denied once: Android can still ask
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[4], true);
        int g = PackageManager.PERMISSION_GRANTED;
        // Four permissions are granted and the last is denied but can still be asked for, so only
        // READ_EXTERNAL_STORAGE should be requested again.
        answer(main, g, g, g, g, PackageManager.PERMISSION_DENIED);
        request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame));

        shadowOf(app).grantPermissions(PERMISSIONS[4]);
        answer(main, g);
        shadowOf(Looper.getMainLooper()).idle();
        // Granting the last permission brings HomeFragment into R.id.frame once the looper runs.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    @Test
    public void permissionDeniedForGoodIsNotAskedForAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int d = PackageManager.PERMISSION_DENIED;
        // All five are denied and no rationale is set, which the test treats as denied for good.
        answer(main, d, d, d, d, d);
        // a device answers a request for these at once, denied again
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void homeReachesRecordsAndSettings() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(homePage(main, RecordFragment.class).getUserVisibleHint());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(homePage(main, SettingFragment.class).getUserVisibleHint());
        // Switching to page 1 moves the user-visible hint from the records page to the settings
        // page.
        assertFalse(homePage(main, RecordFragment.class).getUserVisibleHint());
    }

    @Test
    public void settingsKeepWhatTheUserPicks() {
        SettingFragment settings = homePage(openMain(), SettingFragment.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

        settings.findPreference(SettingFragment.PREF_RECORD_CALLS).performClick();
        // The read defaults to true, so only a stored false passes; a single click has to turn
        // recording off and save it.
        assertFalse(prefs.getBoolean(SettingFragment.PREF_RECORD_CALLS, true));

        // Each list preference opens a dialog, and clicking the row at positions[i] must store
        // picked[i]. For example, format row 1 stores "2" and source row 2 stores "7".
        int[] positions = {1, 2};
        String[] picked = {"2", "7"};
        String[] keys = {SettingFragment.PREF_AUDIO_FORMAT, SettingFragment.PREF_AUDIO_SOURCE};
        for (int i = 0; i < keys.length; i++) {
            Preference list = settings.findPreference(keys[i]);
            list.performClick();
            // Idling here lets the dialog show before it is read as the latest one; the second
            // idle lets the click finish before the stored value is read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            shadowOf(dialog.getListView()).performItemClick(positions[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(picked[i], prefs.getString(keys[i], null));
        }
    }

    @Test
    public void backShowsAdThenOkScreenClosesAfterFiveSeconds() {
        MainActivity main = openMain();
        main.onBackPressed();
        Intent ok = shadowOf(main).getNextStartedActivity();
        assertEquals(OkActivity.class.getName(), ok.getComponent().getClassName());

        OkActivity okScreen = Robolectric.buildActivity(OkActivity.class, ok).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after setup the countdown reads 4 and the screen stays open; five seconds later it
        // is finishing.
        assertEquals("App finish at: 4", ((TextView) okScreen.findViewById(R.id.count_down)).getText().toString());
        assertFalse(okScreen.isFinishing());
        idleFor(5);
        assertTrue(okScreen.isFinishing());
    }

    @Test
    public void timedAdOpensUntilTheCap() {
        openMain();
        Intent start = shadowOf(app).getNextStartedService();
        // openMain only recorded the service start. Building the service runs onCreate, which
        // posts the first ad, and the two start commands show that later starts add no second
        // schedule.
        Robolectric.buildService(AdsService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        // Drops the activities started so far, so the next one read is the ad.
        shadowOf(app).clearNextStartedActivities();

        // SHOW_ADS_INTERVAL_MS is 180000, so 180 seconds reaches exactly the first ad.
        idleFor((int) (AdsService.SHOW_ADS_INTERVAL_MS / 1000));
        Intent ads = shadowOf(app).getNextStartedActivity();
        assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());
        assertTrue((ads.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        AdsActivity adsScreen = Robolectric.buildActivity(AdsActivity.class, ads).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // AdsActivity counts its ad and finishes, handing over to Ok2Activity, which closes itself
        // after five seconds.
        assertEquals(1, AdsService.countShowAds);
        assertTrue(adsScreen.isFinishing());
        Intent ok2 = shadowOf(app).getNextStartedActivity();
        assertEquals(Ok2Activity.class.getName(), ok2.getComponent().getClassName());
        Ok2Activity ok2Screen = Robolectric.buildActivity(Ok2Activity.class, ok2).setup().get();
        idleFor(5);
        assertTrue(ok2Screen.isFinishing());

        // At the cap, the next run starts nothing. That run was rescheduled for 360 s; the clock
        // stands at 185 s after the Ok2 wait, so another 180 s passes it.
        AdsService.countShowAds = AdsService.MAX_SHOW_ADS;
        shadowOf(app).clearNextStartedActivities();
        idleFor((int) (AdsService.SHOW_ADS_INTERVAL_MS / 1000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
