/*
 * Supplies the main pager's fragments and tab titles. getItem builds a new fragment per position,
 * getPageTitle indexes the fixed title array, and getCount returns whatever count the caller
 * passed, so that count must match the pages the switch and TITLES cover.
 */
package com.dorletec.batteryrepairlife2018.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorletec.batteryrepairlife2018.fragment.BatteryInfoFragment;
import com.dorletec.batteryrepairlife2018.fragment.ScanFragment;
import com.dorletec.batteryrepairlife2018.fragment.SettingsFragment;

/**
 * The main screen's pages: 0 scan, 1 battery info, 2 settings. The titles become the tabs.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Indexed directly by position, so a count above its length of 3 makes getPageTitle throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TITLES = {"Scan", "Battery Info", "Settings"};
    private final int count;

    public MainPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ScanFragment();
            case 1:
                return new BatteryInfoFragment();
            // Every position other than 0 and 1 lands here, so position 2 and any beyond it become
            // a settings page.
            default:
                return new SettingsFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
