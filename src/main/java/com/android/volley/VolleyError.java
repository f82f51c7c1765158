package com.android.volley;

/**
 * ErrorCode is the server's X-Gcb-Json-Code, or -1 (ApiRequest.NET_WORK_ERROR) when the request
 * never got an answer with a code.
 */
public class VolleyError extends Exception
{
	public int ErrorCode = -1;

	public VolleyError()
	{
		super();
	}

	public VolleyError(String message)
	{
		super(message);
	}

	public VolleyError(Throwable cause)
	{
		super(cause);
	}
}
