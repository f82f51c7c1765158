package com.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.allabex.gcbcz.util.XBus;
import com.android.volley.http.OkHttpStack;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Dispatcher threads take requests in order, send them through the stack and parse the answer;
 * the VolleyResponse is posted on XBus (sticky when the request is) from the main thread.
 */
public class RequestQueue
{
	private final OkHttpStack stack;
	private final int threadPoolSize;
	private final LinkedBlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<Request<?>>();
	private final Set<Request<?>> current = new HashSet<Request<?>>();
	private final ArrayList<Thread> dispatchers = new ArrayList<Thread>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public RequestQueue(OkHttpStack stack, int threadPoolSize)
	{
		this.stack = stack;
		this.threadPoolSize = threadPoolSize < 1 ? 1 : threadPoolSize;
	}

	public void start()
	{
		for (int i = 0; i < threadPoolSize; i++)
		{
			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					dispatch();
				}
			}, "volley-" + i);
			t.setDaemon(true);
			dispatchers.add(t);
			t.start();
		}
	}

	public Request add(Request request)
	{
		synchronized (current)
		{
			current.add(request);
		}
		waiting.add(request);
		return request;
	}

	/**
	 * Cancels every request still waiting or running whose tag equals the given one.
	 */
	public void cancelAll(Object tag)
	{
		if (tag == null) return;
		synchronized (current)
		{
			for (Request<?> r : current)
			{
				if (tag.equals(r.getTag())) r.cancel();
			}
		}
	}

	/**
	 * Posts on the main thread, as Volley delivers: a screen that sends a request while it is
	 * being created has registered on the bus by the time its answer is posted.
	 */
	private void deliver(final boolean sticky, final VolleyResponse response)
	{
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (sticky) XBus.PostSticky(response);
				else XBus.Post(response);
			}
		});
	}

	private void dispatch()
	{
		while (true)
		{
			Request<?> request;
			try
			{
				request = waiting.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				if (request.isCanceled()) continue;
				if (request.WeakRequest && request.GetContext() == null) continue;

				VolleyResponse response;
				try
				{
					Response okResponse = stack.performRequest(request);
					response = request.parseNetworkResponse(okResponse);
					if (response.headers == null) response.headers = okResponse.headers();
				}
				catch (VolleyError e)
				{
					response = VolleyResponse.error(e);
				}
				catch (Exception e)
				{
					Log.e("volley", "request failed: " + request.Url, e);
					response = VolleyResponse.error(new VolleyError(e));
				}

				if (request.isCanceled()) continue;
				response.ResultClass = request.ResultClass;
				response.RequesterId = request.RequesterId;
				response.RequestId = request.RequestId;
				response.Extra = request.Extra;
				deliver(request.Sticky, response);
			}
			finally
			{
				synchronized (current)
				{
					current.remove(request);
				}
			}
		}
	}
}
