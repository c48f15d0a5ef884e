package com.beltetec.record.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.beltetec.record.activity.AdsActivity;

/**
 * Opens AdsActivity every SHOW_ADS_INTERVAL_MS while fewer than MAX_SHOW_ADS ads have been shown.
 * The schedule starts once, when the service is created.
 */
public class AdsService extends Service {
    public static final long SHOW_ADS_INTERVAL_MS = 3 * 60 * 1000;
    public static final int MAX_SHOW_ADS = 3;

    // Ads shown so far; AdsActivity adds one for each ad it shows.
    public static int countShowAds = 0;

    private Handler handler = new Handler();

    private Runnable showAds = new Runnable() {
        @Override
        public void run() {
            if (countShowAds >= MAX_SHOW_ADS) return;
            Intent intent = new Intent(AdsService.this, AdsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            handler.postDelayed(this, SHOW_ADS_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler.postDelayed(showAds, SHOW_ADS_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(showAds);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
