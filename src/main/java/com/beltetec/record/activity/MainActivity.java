/*
 * Hosts the app's main screen. It logs an open event to Firebase, activates Facebook app events,
 * sets up the toolbar, and loads the home fragment only once the permissions it checks are
 * granted. When some are missing, checkAndRequestPermissions asks for them with request code 101,
 * and onRequestPermissionsResult decides whether to ask again or start the fragment. It also
 * starts AdsService and preloads a back-press interstitial. Pressing back shows that ad if it is
 * ready, and closing the ad opens OkActivity; otherwise the activity just finishes.
 */
package com.beltetec.record.activity;

import android.Manifest;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltetec.record.R;
import com.beltetec.record.fragment.HomeFragment;
import com.beltetec.record.service.AdsService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Loaded in onCreate by showAdsBack and read in onBackPressed.
     */
    private InterstitialAd interstitialBack;
    private InterstitialAd interstitialHome;
    /**
     * Replaced with a new Handler on each startHomeFragment call.
     */
    private Handler mHandler;

    private ServiceConnection mServiceConn;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Carries only the content type label for the SELECT_CONTENT event.
        Bundle bundle = new Bundle();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "OPEN APP");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        AppEventsLogger.activateApp(getApplication());

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);


        // When permissions are missing, this returns false after raising the system request, so
        // the fragment start moves to onRequestPermissionsResult.
        if (checkAndRequestPermissions()) startHomeFragment();
        // The back ad is loaded whatever the permission outcome, so it may be ready by the time
        // back is pressed.
        showAdsBack();

        // Runs each time this activity is created; startService on a service that is already
        // running delivers another start command rather than creating a second instance.
        Intent intent = new Intent(this, AdsService.class);
        startService(intent);

    }

    /**
     * Posts the fragment swap to the main-thread queue, so it runs after the current callback
     * (onCreate or the permission result) returns. Replace removes whatever fragment is already in
     * R.id.frame, so a second call swaps in a fresh HomeFragment rather than stacking one.
     * commitAllowingStateLoss lets the commit go through even after the activity state has been
     * saved. The "HOME" tag lets the fragment be found by tag.
     */
    private void startHomeFragment() {
        mHandler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                HomeFragment fragment = new HomeFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, "HOME");
                fragmentTransaction.commitAllowingStateLoss();
            }
        };
        mHandler.post(run);

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG}, 101);
    }

    private boolean checkIfAlreadyhavePermission() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        return writeStorage == PackageManager.PERMISSION_GRANTED && readCallLog == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks five permissions and requests only those not yet granted, in one system request with
     * code 101, which onRequestPermissionsResult matches. It returns true only when none are
     * missing. For example, if only RECORD_AUDIO and READ_CALL_LOG are denied, the request array
     * holds those two and the method returns false.
     */
    private boolean checkAndRequestPermissions() {
        int writeStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int recordAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int readCallLog = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int readStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int processOutgoingCalls = ContextCompat.checkSelfPermission(this, Manifest.permission.PROCESS_OUTGOING_CALLS);

        List<String> listPermission = new ArrayList<>();

        if (processOutgoingCalls != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
        }
        if (recordAudio != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.RECORD_AUDIO);
        }
        if (writeStorage != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readCallLog != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.READ_CALL_LOG);
        }
        if (readStorage != PackageManager.PERMISSION_GRANTED) {
            listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermission.isEmpty()) {
            // The size argument makes toArray fill an array of exactly the list's length.
            ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), 101);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // A denial asks again for whatever is still missing while Android can still show the
            // request, so the home fragment waits until everything is granted; a permission denied
            // for good is not asked for again until the next start. An empty result array, as
            // Android returns for an interrupted request, counts as fully granted and starts the
            // fragment.
            case 101: {
                int count = 0;
                boolean canAskAgain = false;
                // permissions and grantResults are parallel arrays, so index ii ties each result
                // to its permission.
                for (int ii = 0; ii < grantResults.length; ii++) {
                    if (grantResults[ii] == PackageManager.PERMISSION_GRANTED) {
                        count++;
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[ii])) {
                        canAskAgain = true;
                    }
                }
                // Example: three requested, two granted, and one denied while a rationale can
                // still be shown gives count 2 < 3 and canAskAgain true, so the missing one is
                // requested again.
                if (count < grantResults.length) {
                    if (canAskAgain) checkAndRequestPermissions();
                } else {
                    startHomeFragment();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showAdsFullHome() {
        interstitialHome = new InterstitialAd(this);
        interstitialHome.setAdUnitId(getString(R.string.admob_full_go_home));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialHome.loadAd(adRequest);
        interstitialHome.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialHome.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * When the ad is ready, back shows it instead of closing. Closing the ad starts OkActivity,
     * and this activity is not finished. With no loaded ad, finish is immediate.
     */
    @Override
    public void onBackPressed() {
        if (interstitialBack.isLoaded()) {
            interstitialBack.show();
        } else
            finish();
    }

    /**
     * Creates a new ad object on each call, replacing the one in interstitialBack. The listener
     * handles only close, so a failed load leaves isLoaded false and onBackPressed falls back to
     * finish.
     */
    private void showAdsBack() {
        interstitialBack = new InterstitialAd(this);
        interstitialBack.setAdUnitId(getString(R.string.admob_back_finish));
        AdRequest request = new AdRequest.Builder().build();
        interstitialBack.loadAd(request);
        interstitialBack.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(MainActivity.this, OkActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }
}
