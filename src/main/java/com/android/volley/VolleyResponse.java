package com.android.volley;

import com.squareup.okhttp.Headers;

/**
 * Each constructor sets exactly one of Result and Error. isSuccess tests only Error, so a success
 * may still carry a null Result.
 */
public class VolleyResponse<T>
{
	public Class ResultClass;

	/**
	 * -1 means not set.
	 */
	public int RequesterId = -1;
	public int RequestId = -1;
	public Object Extra = null;

	/**
	 * Expiry is stamped at construction as 60000 ms, one minute later.
	 */
	public long TTL = System.currentTimeMillis() + 60000;
	/** Returns a successful response containing the parsed result. */
	public static <T> VolleyResponse<T> success(T result)
	{
		return new VolleyResponse<T>(result);
	}

	public static <T> VolleyResponse<T> success(T result, Headers headers)
	{
		return new VolleyResponse<T>(result, headers);
	}

	/**
	 * Returns a failed response containing the given error and the response headers.
	 */
	public static <T> VolleyResponse<T> error(VolleyError error, Headers headers)
	{
		return new VolleyResponse<T>(error, headers);
	}

	public static <T> VolleyResponse<T> error(VolleyError error)
	{
		return new VolleyResponse<T>(error);
	}

	/** Parsed response, or null in the case of error. */
	public final T Result;

	/** Error of this response, or null in the case of success. */
	public final VolleyError Error;

	public Headers headers;

	/** Returns whether this response is considered successful. */
	public boolean isSuccess()
	{
		return Error == null;
	}

	private VolleyResponse(T result)
	{
		Result = result;
		Error = null;
	}

	private VolleyResponse(T result, Headers h)
	{
		Result = result;
		Error = null;
		headers = h;
	}

	private VolleyResponse(VolleyError error, Headers h)
	{
		Result = null;
		Error = error;
		headers = h;
	}

	private VolleyResponse(VolleyError error)
	{
		Result = null;
		Error = error;
	}
}
