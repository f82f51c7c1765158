/*
 * Supplies the home pager's pages by position: 0 is MainFragment_, 1 a message list and 2
 * MeFragment_, with no tab titles.
 */
package com.allabex.gcbcz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.allabex.gcbcz.fragment.MainFragment_;
import com.allabex.gcbcz.fragment.MeFragment_;
import com.allabex.gcbcz.unit.message.main.MessageListFragment_;

public class HomeFragmentAdapter extends FragmentPagerAdapter{
    private int totalCount;

    public HomeFragmentAdapter (FragmentManager fm, int pagecount) {
        super(fm);
        totalCount = pagecount;
    }

    @Override
    public Fragment getItem (int position) {
        // Positions other than 0 to 2 fall through and return null, so the count given to the
        // constructor has to stay within three.
        Fragment fragment = null;
        switch (position) {
        case 0:
            fragment = new MainFragment_();
            break;
        case 1:
            fragment = new MessageListFragment_();
            break;
        case 2:
            fragment = new MeFragment_();
            break;
        default:
            break;
        }
        return fragment;
    }

    @Override
    public int getCount () { return totalCount; }

    /**
     * Every page reports an empty title, so any tab strip shows no text.
     */
    @Override
    public CharSequence getPageTitle (int position) { return ""; }
}
