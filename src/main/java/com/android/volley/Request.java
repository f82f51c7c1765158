package com.android.volley;

import com.android.volley.http.ApiRequestFile;
import com.squareup.okhttp.Response;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A request as the queue runs it: OkHttpStack sends it, parseNetworkResponse turns the answer
 * into a VolleyResponse, and the queue posts that on XBus with the ids below.
 */
public abstract class Request<T>
{
	/**
	 * 0 = GET, 1 = POST.
	 */
	public int Method;
	public String Url;
	public Class ResultClass;

	/**
	 * -1 means not set.
	 */
	public int RequesterId = -1;
	public int RequestId = -1;
	public Object Extra;

	/**
	 * Seconds; 0 or less keeps the client's timeout.
	 */
	public int WriteTimeout;
	public int ReadTimeout;
	public String E_TAG;

	/**
	 * A weak request is dropped when its context is gone before it runs.
	 */
	public boolean WeakRequest;
	public boolean Sticky;
	public Map<String, String> PostVars;
	public Object Attachment;
	public ApiRequestFile FileAttachment;

	private WeakReference<Object> context;
	private String hostName;
	private Object tag;
	private volatile boolean canceled;

	public Request(int method, String url)
	{
		Method = method;
		Url = url;
	}

	public void SetContext(Object context)
	{
		this.context = new WeakReference<Object>(context);
	}

	public Object GetContext()
	{
		return context == null ? null : context.get();
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}

	public String getHostName()
	{
		return hostName;
	}

	public Request<?> setTag(Object tag)
	{
		this.tag = tag;
		return this;
	}

	public Object getTag()
	{
		return tag;
	}

	/**
	 * A cancelled request is not sent, or its result is not posted.
	 */
	public void cancel()
	{
		canceled = true;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	protected abstract VolleyResponse<T> parseNetworkResponse(Response response);
}
