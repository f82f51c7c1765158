/*
 * Application base that keeps a static self reference, set in onCreate, and a weak reference to
 * the last activity handed in, so a finished activity can still be garbage-collected.
 */
package com.allabex.gcbcz.base;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class XApp extends Application
{
    public static XApp self;

    WeakReference<Activity> lastActivity;

    public XApp()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        self = this;
    }

    public void setLastActivity(Activity activity)
    {
        this.lastActivity = new WeakReference<Activity>(activity);
    }

    public Activity getLastActivity()
    {
        return this.lastActivity == null ? null : this.lastActivity
                .get();
    }

    /**
     * Like getLastActivity, but returns null when that activity is finishing.
     */
    public Activity getAliveLastActivity()
    {
        Activity activity = getLastActivity();
        if (activity != null && activity.isFinishing())
            return null;
        return activity;
    }

}
