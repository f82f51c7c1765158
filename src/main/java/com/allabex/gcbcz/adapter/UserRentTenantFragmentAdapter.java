package com.allabex.gcbcz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;

/**
 * A user's rentals and wanted posts on two pages. Both lists get the user's id as member_id and
 * load_type LOAD_BY_MEMBER.
 */
public class UserRentTenantFragmentAdapter extends FragmentPagerAdapter {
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
        bundle.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_MEMBER);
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
