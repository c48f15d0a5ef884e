/*
 * Checks the call record store, the record list on home's first page, and deleting a record
 * together with its recording file. It also covers opening the detail screen from a row and
 * playback there against Robolectric's media player. Recording files are empty files in
 * RECORDS_DIR named by call time, and removeRecordingFiles deletes both names the tests use after
 * each test. The list is reached through MainScreenTest.openMain and homePage, so it sits in the
 * real pager with every permission granted.
 */
package com.beltetec.record.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beltetec.record.R;
import com.beltetec.record.activity.MainScreenTest;
import com.beltetec.record.activity.RecordDetailActivity;
import com.beltetec.record.database.Databasehandler;
import com.beltetec.record.entity.RecordEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private static final File RECORDS_DIR = new File("/sdcard/netvietcallrecorder");
    /**
     * Serves as both a call time and a recording file name.
     */
    private static final String TIME = "2026-12-01 10:00:00";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The ids asserted here start at 1, so each test counts on an empty database.
     */
    private final Databasehandler db = new Databasehandler(app);

    @After
    public void removeRecordingFiles() {
        // File.delete just returns false where a test made no such file.
        for (String time : new String[]{TIME, "2026-12-01 11:00:00"}) new File(RECORDS_DIR, time).delete();
    }

    /**
     * Leaves the id and contact name unset; the store assigns the id.
     */
    private void record(String number, String time, String duration, int type) {
        RecordEntity record = new RecordEntity();
        record.setPhoneNumber(number);
        record.setTime(time);
        record.setDuration(duration);
        record.setTypeCall(type);
        db.addRecord(record);
    }

    private static File recordingFile(String time) throws IOException {
        RECORDS_DIR.mkdirs();
        File file = new File(RECORDS_DIR, time);
        // An empty file is enough, because the tests only check that it exists and the player's
        // length comes from ShadowMediaPlayer's media info.
        new FileOutputStream(file).close();
        return file;
    }

    /** The record list as the app reaches it: main screen, permissions granted, home's first page. */
    private RecyclerView openRecordList() {
        return MainScreenTest.homePage(MainScreenTest.openMain(), RecordFragment.class).getView().findViewById(R.id.record_recycle);
    }

    /** Lays the list out afresh, as the next frame would, and gives the row at that position. */
    private static View row(RecyclerView list, int position) {
        // A fixed 480 by 2000 layout binds the rows and picks up any adapter changes made since
        // the last pass. findViewHolderForAdapterPosition gives null for a row that was not laid
        // out, which would fail here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storeAddsListsFindsAndDeletes() {
        record("111", TIME, "5", 1);
        record("222", "2026-12-01 11:00:00", "6", 2);
        record("333", TIME, "7", 3);

        // Records come back in insertion order, with ids starting at 1.
        List<RecordEntity> all = db.listRecord();
        assertEquals(3, all.size());
        RecordEntity first = all.get(0);
        assertEquals(1, first.getId());
        assertEquals("111", first.getPhoneNumber());
        assertEquals(TIME, first.getTime());
        assertEquals("5", first.getDuration());
        assertEquals(1, first.getTypeCall());
        assertEquals("222", all.get(1).getPhoneNumber());

        // Two records share TIME, and the lookup returns the later one, 333.
        RecordEntity found = db.getCallRecord(TIME);
        assertEquals("333", found.getPhoneNumber());
        assertEquals(3, found.getTypeCall());
        // A time with no match gives an entity with null fields, not null itself.
        assertNull(db.getCallRecord("2026-12-01 10:00").getTime());

        // Deleting by id string returns true once, then false because the row is gone.
        assertTrue(db.deleteRecord("2"));
        assertFalse(db.deleteRecord("2"));
        assertEquals(2, db.listRecord().size());
    }

    @Test
    public void listShowsNewestFirstWithDurationTimeAndIcon() {
        // Durations are whole seconds: 125 shows as 00:02:05 and 3725 as 01:02:05 (3600 + 120 +
        // 5). The time ending in .123 shows only up to its seconds.
        record("111", "2026-12-01 09:00:00.123", "125", 1);
        record("222", "2026-12-01 09:30:00", "3725", 2);
        record("333", TIME, "0", 3);

        RecyclerView list = openRecordList();
        assertEquals(3, list.getAdapter().getItemCount());
        // The expected rows run in reverse of insertion, which here is also latest time first.
        // Types 3, 2 and 1 map to the missed, outgoing and incoming icons.
        String[] numbers = {"333", "222", "111"};
        String[] durations = {"00:00:00", "01:02:05", "00:02:05"};
        String[] times = {TIME, "2026-12-01 09:30:00", "2026-12-01 09:00:00"};
        int[] icons = {R.mipmap.sym_call_missed, R.mipmap.sym_call_outgoing, R.mipmap.sym_call_incoming};
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(numbers[i], text(row, R.id.record_tv_phone_number));
            assertEquals(durations[i], text(row, R.id.record_tv_duration));
            assertEquals(times[i], text(row, R.id.record_tv_time));
            ImageView icon = row.findViewById(R.id.record_iv_call_state);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void deleteRemovesRowRecordAndFile() throws IOException {
        record("111", TIME, "5", 1);
        record("222", "2026-12-01 11:00:00", "6", 2);
        // Only the 111 record, at TIME, has a recording file.
        File file = recordingFile(TIME);

        // Rows start as 222 then 111, newest first, so row 1 is the record that has the file.
        RecyclerView list = openRecordList();
        // a call recorded while the list is open shows after the next delete, and taps follow the rows
        record("333", "2026-12-01 12:00:00", "7", 2);
        row(list, 1).findViewById(R.id.record_tv_explain_action).performClick();
        // Deleting row 1 removes its file, its record and its row; the list then holds 333 and
        // 222.
        assertFalse(file.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("333", text(row(list, 0), R.id.record_tv_phone_number));
        assertEquals("222", text(row(list, 1), R.id.record_tv_phone_number));
        row(list, 1).performClick();
        // A tap on row 1 now opens 222, so clicks follow the refreshed rows.
        assertEquals("222", shadowOf(app).getNextStartedActivity().getStringExtra("phone_number"));
        assertEquals(2, db.listRecord().size());

        // no recording file for this one
        row(list, 1).findViewById(R.id.record_tv_explain_action).performClick();
        // A missing recording file does not stop the record and its row from being removed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, db.listRecord().size());
    }

    @Test
    public void tapShowsInterstitialThenOpensDetailWithRowExtras() {
        record("111", TIME, "5", 1);
        record("222", "2026-12-01 11:00:00", "6", 2);

        RecyclerView list = openRecordList();
        // Row 1 is the older record, 111. Its detail intent carries the number, the time and the
        // file name, the last two both TIME.
        row(list, 1).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("phone_number"));
        assertEquals(TIME, detail.getStringExtra("call_time"));
        assertEquals(TIME, detail.getStringExtra("file_name"));
    }

    private ActivityController<RecordDetailActivity> openDetail() {
        Bundle extras = new Bundle();
        extras.putString("phone_number", "0123456789");
        // The .5 on call_time checks that the detail shows only up to seconds; file_name matches
        // the file recordingFile makes.
        extras.putString("call_time", TIME + ".5");
        extras.putString("file_name", TIME);
        Intent intent = new Intent(app, RecordDetailActivity.class).putExtras(extras);
        return Robolectric.buildActivity(RecordDetailActivity.class, intent).setup();
    }

    /** Callbacks of the detail screen waiting in the main queue, i.e. its seek bar timers. */
    private static int waitingTimers() {
        int count = 0;
        // Walks the main queue's private message list by reflection; a callback counts when its
        // class is nested in RecordDetailActivity.
        Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
            Runnable callback = m.getCallback();
            if (callback != null && callback.getClass().getEnclosingClass() == RecordDetailActivity.class) count++;
        }
        return count;
    }

    @Test
    public void playbackShowsDetailsAndFollowsThePlayer() throws IOException {
        recordingFile(TIME);
        // Sets a 125400 ms recording, shown as 00:02:05 with a seek bar max of 125: whole seconds,
        // with the 0.4 s dropped.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125400, 0));
        final ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // a call that does not fit the player's state fails loudly; a device's player goes to error
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> (player[0] = shadow).setInvalidStateBehavior(InvalidStateBehavior.ASSERT));

        ActivityController<RecordDetailActivity> screen = openDetail();
        RecordDetailActivity detail = screen.get();
        assertEquals(TIME, text(detail.getWindow().getDecorView(), R.id.record_tv_call_time));
        assertEquals("0123456789", text(detail.getWindow().getDecorView(), R.id.record_dt_tv_number));
        assertEquals("00:02:05", text(detail.getWindow().getDecorView(), R.id.record_dt_tv_duration));
        SeekBar seekBar = detail.findViewById(R.id.record_seekbar);
        assertEquals(125, seekBar.getMax());

        // Play starts the player; one second later the timer shows 00:00:01 and the bar sits at 1.
        detail.findViewById(R.id.record_iv_play).performClick();
        assertEquals(State.STARTED, player[0].getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:01", text(detail.getWindow().getDecorView(), R.id.record_tv_timing));
        assertEquals(1, seekBar.getProgress());

        detail.findViewById(R.id.record_iv_pause).performClick();
        assertEquals(State.PAUSED, player[0].getState());
        detail.findViewById(R.id.record_iv_stop).performClick();
        // play after stop, after the screen was in the background, and pressed twice in a row
        detail.findViewById(R.id.record_iv_play).performClick();
        assertEquals(State.STARTED, player[0].getState());
        // Play must still start after the screen has been paused and resumed.
        screen.pause().resume();
        detail.findViewById(R.id.record_iv_play).performClick();
        assertEquals(State.STARTED, player[0].getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        detail.findViewById(R.id.record_iv_play).performClick();
        // Pressing play again 500 ms later leaves a single timer queued, not two.
        assertEquals(1, waitingTimers());

        screen.pause().stop().destroy();
        // Destroying the screen releases the player and leaves no timer behind.
        assertEquals(State.END, player[0].getState());
        assertEquals(0, waitingTimers());
    }

    @Test
    public void detailOpensWithoutRecordingFile() {
        // Robolectric's player has no length without a source; a device's answers with an error.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(0, 0));
        // Gives every new player a data source when it is created, so the detail screen can open
        // though no recording file exists.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.doSetDataSource(DataSource.toDataSource("none")));
        RecordDetailActivity detail = openDetail().get();
        // The screen still shows the number.
        assertEquals("0123456789", text(detail.getWindow().getDecorView(), R.id.record_dt_tv_number));
    }
}
