/*
 * Fragment base that stores its host activity as Parent and takes an XID id when attached, tracks
 * pause state in isPaused, and drops Parent and isRefresh on destroy.
 */
package com.allabex.gcbcz.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.android.volley.HasUniqueId;
import com.allabex.gcbcz.util.XID;

import java.util.concurrent.atomic.AtomicBoolean;

public class XFragment extends Fragment implements HasUniqueId
{
    public int UID;
    public XActivity Parent;
    public boolean isPaused;
    public AtomicBoolean isRefresh = new AtomicBoolean(false);


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be an XActivity, or this cast throws ClassCastException.
        Parent = (XActivity) activity;
        UID = XID.Get();
    }

    @Override
    public int GetUniqueId()
    {
        return UID;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        Parent = null;
        // Set to null here, so any use of isRefresh after onDestroy throws NullPointerException.
        isRefresh = null;
        super.onDestroy();
    }

}
