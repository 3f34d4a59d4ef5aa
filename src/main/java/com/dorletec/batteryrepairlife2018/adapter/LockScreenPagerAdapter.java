package com.dorletec.batteryrepairlife2018.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dorletec.batteryrepairlife2018.fragment.LockScreenFragment2;

/**
 * Page 0 is empty, the target that a swipe away from the lock screen reaches; page 1 is the lock
 * screen itself.
 */
public class LockScreenPagerAdapter extends FragmentPagerAdapter {

    public LockScreenPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new Fragment() : new LockScreenFragment2();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
