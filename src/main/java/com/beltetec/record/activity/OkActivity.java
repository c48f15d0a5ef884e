/*
 * Shows a closing screen with a five-second countdown and a banner ad, then finishes itself.
 * onCreate starts a CountDownTimer that lowers timeOnScreen once a second and writes it into the
 * count_down text. loadBannerAds adds an ad view to the banner container, showing the container
 * once an ad loads and hiding it when loading fails.
 */
package com.beltetec.record.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beltetec.record.R;

public class OkActivity extends AppCompatActivity {
    private RelativeLayout rlBanner;
    private TextView textView;

    private CountDownTimer countDownTimer;

    private int timeOnScreen = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok);

        textView = findViewById(R.id.count_down);

        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick lowers the count before showing it, so the first tick displays 4, not
                // 5.
                timeOnScreen = timeOnScreen - 1;
                textView.setText("App finish at: " + timeOnScreen);
            }

            @Override
            public void onFinish() {
                timeOnScreen = 5;
                OkActivity.this.finish();
            }
        };
        countDownTimer.start();

        loadBannerAds();
    }

    private void loadBannerAds() {
        rlBanner = findViewById(R.id.nativefbads);

        final AdView adView = new AdView(OkActivity.this);
        adView.setAdUnitId(this.getString(R.string.admob_banner_id));
        // Full-width banner, 60 dp high.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 60));
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                rlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                rlBanner.setVisibility(View.VISIBLE);
            }
        });
        // The view is added before any load result arrives, so the container's visibility alone
        // decides whether the banner is seen.
        rlBanner.addView(adView);
    }
}
