/*
 * Activity base that holds the support FragmentManager in FM, fetching it in onCreate, clearing it
 * in onStop and fetching it again in onStart, so FM is null from onStop until the next onStart.
 */
package com.allabex.gcbcz.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class XFragmentActivity extends XActivity {
    public FragmentManager FM;
    public Fragment fragmentContent;//当前显示的

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FM = getSupportFragmentManager();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (FM == null) {
            FM = getSupportFragmentManager();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        FM = null;
    }
    @Override
    protected void onDestroy() {
        FM = null;
        fragmentContent = null;
        super.onDestroy();

    }
}
