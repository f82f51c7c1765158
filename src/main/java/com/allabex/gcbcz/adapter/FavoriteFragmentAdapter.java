/*
 * Supplies a two-page pager of favorites: page 0 is an inquiry list and page 1 a device library,
 * and each page is told through its arguments to load favorites. Tab titles come from the caller's
 * array, looked up by page index.
 */
package com.allabex.gcbcz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;

public class FavoriteFragmentAdapter extends FragmentPagerAdapter{
    private String[]  titles;

    /**
     * The titles array is kept as given and indexed by page, so it needs at least two entries.
     */
    public FavoriteFragmentAdapter (FragmentManager fm, String[] t) {
        super(fm);
        titles = t;
    }

    @Override
    public Fragment getItem (int position) {
        Fragment fragment = null;
        // Each call builds a fresh bundle, and both pages get the same LOAD_BY_FAV value under the
        // "load_type" key.
        Bundle bundle = new Bundle();
        bundle.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_FAV);
        switch (position) {
        case 0:
            fragment = new InquiryListFragment_();
            fragment.setArguments(bundle);
            break;
        case 1:
            fragment = new DeviceLibFragment_();
            fragment.setArguments(bundle);
            break;
        default:
            break;
        }
        return fragment;
    }

    @Override
    public int getCount () {  return 2; }

    @Override
    public CharSequence getPageTitle (int position) { return titles[position]; }
}
