/*
 * Shows a full-screen interstitial ad over a loading layout, then hands off to Ok2Activity once
 * the user closes it. onCreate creates the ad object and LoadAdmob requests it; the listener shows
 * the ad as soon as it loads, adds one to the shared AdsService.countShowAds counter, and on close
 * finishes this screen and starts Ok2Activity. A failed load only finishes, without the follow-up
 * screen.
 */
package com.beltetec.record.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.beltetec.record.R;
import com.beltetec.record.service.AdsService;

public class AdsActivity extends AppCompatActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        // The ad object must exist before LoadAdmob, which sets its unit id and listener on this
        // field.
        mInterstitialAd = new InterstitialAd(this);
        LoadAdmob(getString(R.string.admob_full_id));
    }

    private void LoadAdmob(String s) {
        mInterstitialAd.setAdUnitId(s);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
                Intent mainIntent = new Intent(AdsActivity.this, Ok2Activity.class);
                AdsActivity.this.startActivity(mainIntent);
            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // Counted only when show is actually called on a loaded ad.
                    AdsService.countShowAds += 1;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                finish();
            }
        });
    }

    private InterstitialAd mInterstitialAd;
}
