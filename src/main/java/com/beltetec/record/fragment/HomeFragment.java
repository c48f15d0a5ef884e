/*
 * Inflates fragment_home and fills its pager with two child pages: position 0 gets a new
 * RecordFragment and any other position a SettingFragment, with titles taken from the records and
 * settings strings.
 */
package com.beltetec.record.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltetec.record.R;

/**
 * Home screen content: two titled pages, the record list and the settings.
 */
public class HomeFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ViewPager viewPager = view.findViewById(R.id.pager);
        // The child fragment manager makes both pages children of this fragment rather than of the
        // activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new RecordFragment() : new SettingFragment();
            }

            @Override
            public int getCount() {
                // This must stay 2, because getItem and getPageTitle treat every position other
                // than 0 as the settings page.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.records : R.string.settings);
            }
        });
        return view;
    }
}
