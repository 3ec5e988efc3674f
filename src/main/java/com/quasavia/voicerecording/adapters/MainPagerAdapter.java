/*
 * Supplies the pager's two fragments and their tab titles: position 0 is the recording page and
 * any other position is the recordings list.
 */
package com.quasavia.voicerecording.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quasavia.voicerecording.R;
import com.quasavia.voicerecording.fragments.RecordFragment;
import com.quasavia.voicerecording.fragments.RecordListFragment;

/**
 * Page 0 records, page 1 lists the recordings.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to resolve the tab titles.
     */
    private final Context context;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        // Only the page on screen is resumed; the other page is held at STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment each time; FragmentPagerAdapter asks only when no fragment exists
        // yet for the position.
        return position == 0 ? new RecordFragment() : new RecordListFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_record : R.string.tab_recordings);
    }
}
