/*
 * Creates OkHttpClient instances and records each one in a static list, so EvictAll can clear all
 * their pools. Get builds a plain client. HttpsGet also installs SSLSocketFactoryEx, turns off
 * redirects and ends with 20-second read and write timeouts.
 */
package com.android.volley.http;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.allabex.gcbcz.util.XRandom;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class XOkHttpClient
{
	public static ArrayList<OkHttpClient> clients;
	public static OkHttpClient Get()
	{
		OkHttpClient client = new OkHttpClient();
		// Keeps up to 10 idle connections, each for 6 * 60 * 1000 = 360000 ms, which is six
		// minutes.
		client.setConnectionPool(new ConnectionPool(10, 6 * 60 * 1000));
		client.setConnectTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(20, TimeUnit.SECONDS);
		client.setWriteTimeout(30, TimeUnit.SECONDS);

		if(clients == null) clients = new ArrayList<OkHttpClient>();
		clients.add(client);
		return client;
	}

	public static OkHttpClient HttpsGet()
	{
		OkHttpClient client = new OkHttpClient();
		client.setConnectionPool(new ConnectionPool(10, 6 * 60 * 1000));
		client.setConnectTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(20, TimeUnit.SECONDS);
		client.setWriteTimeout(30, TimeUnit.SECONDS);
		try
		{
			client.setSslSocketFactory(new SSLSocketFactoryEx(null, XRandom.Get()));
		}
		catch (Exception e)
		{
			// A failure to build the SSL factory is rethrown unchecked, so HttpsGet returns no
			// client.
			throw new RuntimeException(e);
		}
		client.setSocketFactory(null);
		client.setFollowRedirects(false);
		client.setFollowSslRedirects(false);
		// This replaces the 30-second write timeout set above.
		client.setWriteTimeout(20, TimeUnit.SECONDS);
		client.setReadTimeout(20, TimeUnit.SECONDS);

		if(clients == null) clients = new ArrayList<OkHttpClient>();
		clients.add(client);
		return client;
	}

	public static void EvictAll()
	{
		if(clients==null || clients.size()<1) return;
		// Clears the pools on a new background-priority thread and returns at once.
		new Thread()
		{
			public void run()
			{
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				for(OkHttpClient c : clients)
				{
					c.getConnectionPool().evictAll();
				}
			}
		}.start();
	}
}
