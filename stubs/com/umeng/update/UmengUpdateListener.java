package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener (not served by any registry).
 * updateStatus 0 means an update is available.
 */
public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
