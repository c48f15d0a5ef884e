/*
 * Shows a static layout for five seconds and then closes itself, using a CountDownTimer that ticks
 * every second. timeOnScreen is lowered on each tick and reset to 5 when the timer finishes.
 */
package com.beltetec.record.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.beltetec.record.R;

public class Ok2Activity extends AppCompatActivity {
    private RelativeLayout rlBanner;

    private CountDownTimer countDownTimer;

    private int timeOnScreen = 5;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ok_2);
        // 5000 ms in total, ticking every 1000 ms; onFinish closes the screen.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeOnScreen = timeOnScreen - 1;
            }

            @Override
            public void onFinish() {
                timeOnScreen = 5;
                Ok2Activity.this.finish();
            }
        };
        countDownTimer.start();
    }
}
