/*
 * Application that installs MultiDex after the base onCreate runs.
 */
package com.allabex.gcbcz.base;

import android.support.multidex.MultiDex;

public class XMultiDexApp extends XApp
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		MultiDex.install(this);
	}
}
