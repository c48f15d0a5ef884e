/*
 * Shows stored call records newest-first in a list, with a banner ad below it and an interstitial
 * ad before a record's detail screen opens. onCreateView builds the database helper and the list
 * view. setupView then loads the rows, attaches the adapter, starts the banner and creates the
 * interstitial; row clicks rely on that interstitial existing. The fragment and the adapter share
 * one list object: deletes refill it in place from the table, and row clicks index it by position
 * to fill the detail Intent.
 */
package com.beltetec.record.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.beltetec.record.R;
import com.beltetec.record.activity.RecordDetailActivity;
import com.beltetec.record.adapter.RecordAdapter;
import com.beltetec.record.database.Databasehandler;
import com.beltetec.record.entity.RecordEntity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecordFragment extends Fragment implements RecordAdapter.RemoveItem {
    private Databasehandler databasehandler;
    private List<RecordEntity> recordEntities = new ArrayList<>();
    private AdView adview;
    private RecyclerView recyclerView;
    private RecordAdapter recordAdapter;
    private RelativeLayout relativeLayout;
    private InterstitialAd interstitialAd;
    /**
     * The list handed to the adapter; itemRemoved and startDetail work on this same object, so
     * after setupView it must be changed in place, not reassigned.
     */
    private List<RecordEntity> listRecord = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        databasehandler = new Databasehandler(getActivity());

        recyclerView = view.findViewById(R.id.record_recycle);
        relativeLayout = view.findViewById(R.id.adsView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupView();
        return view;
    }

    private void setupView() {
        String[] dlist;
        String path = "/sdcard/netvietcallrecorder";
        File f = new File(path);
        // File.list returns null when the directory is missing or unreadable; the adapter receives
        // the result either way.
        dlist = f.list();
        listRecord = databasehandler.listRecord();
        // Reverses the table's row order so the rows read last are shown first.
        Collections.reverse(listRecord);

        recordAdapter = new RecordAdapter(listRecord, getActivity(), dlist, this);
        recyclerView.setAdapter(recordAdapter);
        adview = new AdView(getActivity());
        adview.setAdUnitId(getString(R.string.admob_banner_id));
        // FULL_WIDTH spans the available width; the height is 60 dp.
        adview.setAdSize(new AdSize(AdSize.FULL_WIDTH, 60));

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adview.loadAd(adRequest);
        // The ad container is hidden when the request fails and shown when an ad arrives, so no
        // empty space is left when there is no ad.
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                relativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                relativeLayout.setVisibility(View.VISIBLE);
            }
        });
        relativeLayout.addView(adview);

        // Creates the interstitial that itemClick checks and starts loading it.
        initAds();
    }

    /**
     * Reads the device call log into entities and formats each call's epoch-millisecond date as
     * "yyyy-MM-dd HH:mm:ss". It keeps only calls whose duration is above zero; a null type or
     * duration makes parseInt throw.
     */
    private List<RecordEntity> getCallDetails() {
        List<RecordEntity> contactList = new ArrayList<>();

        Cursor managedCursor = getActivity().managedQuery(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        while (managedCursor.moveToNext()) {

            RecordEntity recordEntity = new RecordEntity();

            String phNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);
            String nameContact = managedCursor.getString(name);
            String callDuration = managedCursor.getString(duration);

            int dircode = Integer.parseInt(callType);

            recordEntity.setPhoneNumber(phNumber);
            recordEntity.setTypeCall(dircode);
            recordEntity.setDuration(callDuration);
            recordEntity.setTime(formatter.format(new Date(Long.valueOf(callDate))));
            recordEntity.setContactName(nameContact);

            if (Integer.parseInt(callDuration) > 0) {
                contactList.add(recordEntity);
            }
        }


        return contactList;
    }

    /**
     * Treats two "yyyy-MM-dd HH:mm:ss" strings as matching when they are equal or exactly 1000 ms
     * apart. Because the pattern has whole seconds, that means at most one second apart in either
     * direction. An unparseable string prints the stack trace and returns false.
     */
    public static boolean compareDate(String fromDate, String toDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = formatter.parse(fromDate);
            date2 = formatter.parse(toDate);
            long t1 = date1.getTime();
            long t2 = date2.getTime();
            if(t2 + 1000 == t1 || t2 -1000 == t1 || t2 == t1) return true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void itemRemoved(RecordEntity recordEntity) {
        // The delete goes by database id, then the list the adapter shows is refilled from the
        // table, so rows and click positions stay in step.
        databasehandler.deleteRecord(String.valueOf(recordEntity.getId()));
        // Clearing and refilling in place matters because the adapter holds this same list object;
        // assigning a new list here would leave the adapter showing the old rows.
        listRecord.clear();
        listRecord.addAll(databasehandler.listRecord());
        // keep the same newest-first order the adapter shows
        Collections.reverse(listRecord);
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClick(final int position) {
        // When an ad is ready, the detail screen opens only after the ad is closed, and the next
        // ad starts loading at that point. Otherwise the detail screen opens at once, including
        // while the first ad is still loading.
        if (interstitialAd.isLoaded()) {
            // A new listener is set on every click, so onAdClosed uses this click's position.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    startDetail(position);
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            });

            interstitialAd.show();
        } else {
            startDetail(position);
        }
    }

    /**
     * Packs the clicked record's duration, number and time into the extras for
     * RecordDetailActivity.
     */
    private void startDetail(int position) {

        Bundle bundle = new Bundle();
        bundle.putString("duration", listRecord.get(position).getDuration());
        bundle.putString("phone_number", listRecord.get(position).getPhoneNumber());
        bundle.putString("call_time", listRecord.get(position).getTime());
        // file_name reuses the time, the same string the adapter uses as the recording's file name
        // when deleting.
        bundle.putString("file_name", listRecord.get(position).getTime());
        Intent intent = new Intent(getActivity(), RecordDetailActivity.class);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    private void initAds() {
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getString(R.string.admob_full_open_file));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }
}
