/*
 * Plays back one recorded call file and shows its details. onCreate logs an open event, reads
 * phone number, call time and file name from the intent extras, binds the views and calls
 * setupView. setupView prepares a MediaPlayer from the file and wires the play, pause and stop
 * buttons. While it is posted, the UpdateSongTime runnable reposts itself every second to move the
 * seek bar and the elapsed-time text. Every stop is followed by prepareAgain so play can restart,
 * and onDestroy cancels the runnable and releases the player.
 */
package com.beltetec.record.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beltetec.record.R;
import com.beltetec.record.adapter.RecordAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordDetailActivity extends AppCompatActivity {

    /**
     * Also shown as the display name in setupView.
     */
    private String phoneNumber;
    private String time;
    private String fileName;

    /**
     * Whole seconds, taken from the player's millisecond duration; also the seek bar's maximum.
     */
    private int duration;



    private SeekBar seekBar;

    private TextView tvTime;
    private TextView tvPhoneNumber;
    private TextView tvName;
    private TextView tvDuration;
    private TextView tvTiming;

    private ImageView ivPlay, ivPause, ivStop;

    // Media Player
    private MediaPlayer player;
    // Handler to update UI timer, progress bar etc,.
    private Handler seekHandler = new Handler();
    /**
     * Elapsed playback in whole seconds, refreshed by UpdateSongTime.
     */
    private int currentTime = 0;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);

        Bundle bundle = new Bundle();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "OPEN RECORD");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Each missing extra falls back to "0".
        phoneNumber = extras.getString("phone_number", "0");
        time = extras.getString("call_time", "0");
        fileName = extras.getString("file_name", "0");

        tvTime = findViewById(R.id.record_tv_call_time);
        tvPhoneNumber = findViewById(R.id.record_dt_tv_number);
        tvName = findViewById(R.id.record_dt_tv_person_name);
        tvDuration = findViewById(R.id.record_dt_tv_duration);
        seekBar = findViewById(R.id.record_seekbar);
        ivPlay = findViewById(R.id.record_iv_play);
        ivPause = findViewById(R.id.record_iv_pause);
        ivStop = findViewById(R.id.record_iv_stop);
        tvTiming = findViewById(R.id.record_tv_timing);

        setupView();
    }

    private void setupView() {
        // The file is looked up by name under a fixed directory on external storage.
        String path = "/sdcard/netvietcallrecorder/" + fileName;
        File file = new File(path);
        player = new MediaPlayer();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            player.setDataSource(fis.getFD());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed once the data source is set or has failed; the player keeps
            // what it needs from the descriptor.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    // a failed close is ignored
                }
            }
        }
        // Example: 125400 ms becomes 125 s, which secondToMinutes shows as 00:02:05.
        duration = player.getDuration() / 1000;
        // Shows the first 19 characters of the call time, so the extra must hold at least that
        // many.
        tvTime.setText(time.substring(0, 19));
        tvPhoneNumber.setText(phoneNumber);
        tvName.setText(phoneNumber);
        tvDuration.setText(secondToMinutes(duration));
        // The bar is not clickable, and its progress comes only from UpdateSongTime.
        seekBar.setClickable(false);
        seekBar.setMax(duration);

        ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                player.start();
                // a second press restarts the one timer rather than adding another
                seekHandler.removeCallbacks(UpdateSongTime);
                seekHandler.postDelayed(UpdateSongTime, 1000);
            }
        });

        ivPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Pause leaves the update timer running, so it keeps reporting the paused
                // position.
                player.pause();
            }
        });
        ivStop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                player.stop();
                prepareAgain();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
            prepareAgain();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks before release keeps the runnable from touching a released
        // player.
        seekHandler.removeCallbacks(UpdateSongTime);
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    /**
     * A stopped player must be prepared before it can start again; this keeps play working after
     * stop. A player whose file could not be opened has nothing to prepare, which is printed as in
     * setupView.
     */
    private void prepareAgain() {
        try {
            player.prepare();
        } catch (IOException | IllegalStateException e) {
            e.printStackTrace();
        }
    }



    /**
     * Reposts itself every 1000 ms until onDestroy removes it. The elapsed text changes only while
     * currentTime is within duration, but the seek bar is set on every run.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            currentTime = player.getCurrentPosition() / 1000;
            if (currentTime <= duration)
                tvTiming.setText(RecordAdapter.secondToMinutes(currentTime));
            seekBar.setProgress(currentTime);
            seekHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Splits seconds into two-digit hour, minute and second fields. For example, 3725 gives 1 h, 2
     * min and 5 s, formatted as 01:02:05. Hours above 99 print with more digits.
     */
    public static String secondToMinutes(int sec) {
        int hours = sec / 3600;
        int minutes = sec % 3600 / 60;
        int seconds = sec % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
}
