/*
 * Feeds a FragmentStatePagerAdapter a fixed page count, taken once from the tab count passed to
 * the constructor.
 */
package com.vs2.carspaoperator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter for the appointment tabs.
 */
public class RequestPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set only in the constructor and returned unchanged by getCount.
     */
    int mNumOfTabs;

    public RequestPagerAdapter(FragmentManager fm, int noOfTabs) {
        super(fm);
        this.mNumOfTabs = noOfTabs;
    }


    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }
}
