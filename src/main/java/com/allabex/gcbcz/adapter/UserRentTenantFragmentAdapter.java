package com.allabex.gcbcz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.InquiryListFragment_;

/**
 * A user's rentals and wanted posts on two pages. Both lists get the user's id as member_id and
 * load_type 2, the one member-list type between favourites (1) and the home recommendations (3).
 */
public class UserRentTenantFragmentAdapter extends FragmentPagerAdapter {
    public static final int LOAD_BY_MEMBER = 2;

    private String[] titles;
    private int memberId;

    public UserRentTenantFragmentAdapter(FragmentManager fm, String[] t, int memberId) {
        super(fm);
        titles = t;
        this.memberId = memberId;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("load_type", LOAD_BY_MEMBER);
        bundle.putInt("member_id", memberId);
        Fragment fragment = position == 0 ? new DeviceLibFragment_() : new InquiryListFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
