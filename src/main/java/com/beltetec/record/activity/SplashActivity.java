/*
 * Shows a splash layout while a full-screen interstitial loads, then continues to MainActivity.
 * The ad is shown as soon as it loads. Both closing it and a failed load call loadMain, which
 * starts MainActivity and finishes the splash.
 */
package com.beltetec.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beltetec.record.R;

public class SplashActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        showAdsFullHome();
    }

    private void showAdsFullHome() {
        interstitialHome = new InterstitialAd(this);
        interstitialHome.setAdUnitId(getString(R.string.admob_full_go_home));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialHome.loadAd(adRequest);
        // Whichever way the ad request ends, loaded and then closed or failed, the flow reaches
        // loadMain.
        interstitialHome.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadMain();
            }

            @Override
            public void onAdLoaded() {
                interstitialHome.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loadMain();
            }
        });

    }

    /**
     * Finishing right after starting MainActivity drops the splash from the back stack, so back
     * from the main screen does not return here.
     */
    private void loadMain() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    private InterstitialAd interstitialHome;
}
