/*
 * Builds API calls on top of Request, queues them, and turns the OkHttp response into a
 * VolleyResponse. The constructors set the result class, context, requester id and host name.
 * Fluent setters then add timeouts, ids, an ETag, POST data and stickiness before Run queues the
 * request. parseNetworkResponse reads the status from the X-Gcb-Json-Code header. A missing header
 * gives NET_WORK_ERROR, and a non-zero code gives an error carrying that code. Zero leads to
 * decoding the body as a String, as an empty new instance, or as JSON into ResultClass.
 */
package com.android.volley.http;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.android.volley.HasUniqueId;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.VolleyResponse;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.manager.LoginDialogManager;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.XString;

import java.io.IOException;
import java.util.Map;

public class ApiRequest<T> extends Request<T>
{

	/**
	 * Host name that the four-argument constructor sets on every request; SetHost or the
	 * five-argument constructor can replace it.
	 */
	public static final String API_HOST = "api.service.example";

	/**
	 * Values of the X-Gcb-Json-Code header, copied into VolleyError.ErrorCode; only SUCCESS lets
	 * the body be parsed. NET_WORK_ERROR is set here when the header is missing or cannot be
	 * parsed.
	 */
	public static final int NET_WORK_ERROR = -1;
	public static final int SUCCESS = 0;
	public static final int INVALID_HTTP_METHOD = 1;
	public static final int PERMISSION_DENIED = 2;
	public static final int INVALID_DATA = 3;
	public static final int UNRECOGNIZED_DATA = 4;
	public static final int INVALID_FORM_DATA = 5;
	public static final int MQ_LOGIN_FAILED = 6;
	public static final int USER_LOGIN_FAILED = 7;
	public static final int PHONE_EXISTS = 8;
	public static final int PHONE_NOT_EXISTS = 9;
	public static final int VERIFY_SEND_FAILED = 10;
	public static final int WRONG_VERIFY_CODE = 11;
	public static final int USER_REGISTER_FAILED = 12;
	public static final int IS_NOT_APP = 13;
	public static final int USER_FORGET_FAILED = 14;
	public static final int USER_FORGET_PWD_DIFFER = 15;
	public static final int USER_OFFLINE_STATE = 16;
	public static final int DATA_PUBLISH_FAILED = 17;
	public static final int INFO_UPDATE_FAILED = 18;
	public static final int REACH_THE_MAX = 19;
	public static final int RES_NOT_MODIFIED = 20;
	public static final int UPLOAD_IMAGE_FAILED = 21;
	public static final int ERROR_RESUBSCRIB = 22;

	/**
	 * Response header with the API status code, plus the request header that OkHttpStack uses to
	 * send E_TAG.
	 */
	public static final String HEADER_STATUS_CODE = "X-Gcb-Json-Code";
	public static final String X_E_TAG			  = "X-E-Tag";
	public static final String X_Server_Timestamp = "X-Server-Timestamp";

	public String TAG;
	/**
	 * Logs the URL and sets the host to API_HOST. The id from a HasUniqueId context is taken only
	 * while RequesterId is still -1.
	 */
	public ApiRequest(Object context, int Method, String Url, Class<T> resultClass)
	{
		super(Method, Url);

		Log.e("xht", Url);

		ResultClass = resultClass;

		SetContext(context);

		if (RequesterId == -1 && context instanceof HasUniqueId)
			RequesterId = ((HasUniqueId) context).GetUniqueId();

		setHostName(API_HOST);
	}
	/**
	 * Unlike the other constructor, it does not log the URL. An empty hostName leaves the host
	 * name unchanged instead of using API_HOST.
	 */
	public ApiRequest(Object context, int Method, String Url, Class<T> resultClass, String hostName)
	{
		super(Method, Url);

		ResultClass = resultClass;

		SetContext(context);

		if (RequesterId == -1 && context instanceof HasUniqueId)
			RequesterId = ((HasUniqueId) context).GetUniqueId();

		if (!XString.IsEmpty(hostName))
			setHostName(hostName);
	}

	/**
	 * Method 0 is GET and 1 is POST, which matches the switch in OkHttpStack.performRequest.
	 */
	public static ApiRequest GET(Object context, String Url, Class resultClass)
	{
		return new ApiRequest(context, 0, Url, resultClass);
	}

	public static ApiRequest GET(Object context, String Url, Class resultClass, String hostName)
	{
		return new ApiRequest(context, 0, Url, resultClass, hostName);
	}

	public static ApiRequest POST(Object context, String Url, Class resultClass)
	{
		return new ApiRequest(context, 1, Url, resultClass);
	}

	/**
	 * With Object.class as the result class, a non-empty body is parsed by fastjson as a generic
	 * object.
	 */
	public static ApiRequest GET(Object context, String Url)
	{
		return new ApiRequest(context, 0, Url, Object.class);
	}

	public ApiRequest<T> WriteTimeout(int v)
	{
		WriteTimeout = v;
		return this;
	}

	public ApiRequest<T> ReadTimeout(int v)
	{
		ReadTimeout = v;
		return this;
	}

	public ApiRequest<T> RequesterId(int v)
	{
		RequesterId = v;
		return this;
	}

	public ApiRequest<T> RequestId(int v)
	{
		RequestId = v;
		return this;
	}

	public ApiRequest<T> Extra(Object v)
	{
		Extra = v;
		return this;
	}

	/**
	 * An empty or null etag is ignored, so any earlier E_TAG stays.
	 */
	public ApiRequest<T> ETag(String etag)
	{
		if (!XString.IsEmpty(etag))
			E_TAG = etag;
		return this;
	}

	public ApiRequest<T> Weak()
	{
		WeakRequest = true;
		return this;
	}

	/**
	 * With no network it closes the loading dialog and shows a toast, but it still queues the
	 * request. isHttps is set to true just below, so the request goes to App.ApiQueueHTTPS.
	 * Exceptions from add are printed and swallowed.
	 */
	public void Run()
	{

		if(!App.NETWORK_AVAILABLE)
		{
			App.CancelLoadingDialog();
			XUI.Toast("\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5");
		}

		// The URL becomes the log tag used in parseNetworkResponse.
		TAG = Url;

		isHttps = true;
		try
		{
			if (isHttps) App.ApiQueueHTTPS.add(this);
			else App.ApiQueue.add(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private boolean isHttps;

	public ApiRequest<T> Https()
	{
		isHttps = true;
		return this;
	}

	public ApiRequest<T> NonSticky()
	{
		Sticky = false;
		return this;
	}

	public ApiRequest<T> Sticky()
	{
		Sticky = true;
		return this;
	}

	public void Run(RequestQueue queue)
	{
		queue.add(this);
	}

	/**
	 * Cancels every request in App.ApiQueue that shares this request's tag.
	 */
	public ApiRequest<T> Cancel()
	{
		App.ApiQueue.cancelAll(getTag());
		return this;
	}

	/**
	 * Each With overload throws unless Method is 1 (POST). These fields decide in OkHttpStack
	 * whether the body is a URL-encoded form or multipart.
	 */
	public ApiRequest With(Map<String, String> post)
	{
		if (Method != 1) throw new RuntimeException("Data can only be called in POST method");
		PostVars = post;
		return this;
	}

	/**
	 * The object is serialized with fastjson into a multipart field named json_data.
	 */
	public ApiRequest With(Object v)
	{
		if (Method != 1) throw new RuntimeException("Data can only be called in POST method");
		Attachment = v;
		return this;
	}

	public ApiRequest With(ApiRequestFile file)
	{
		if (Method != 1) throw new RuntimeException("Data can only be called in POST method");
		FileAttachment = file;
		return this;
	}

	/**
	 * Sets the tag first, then cancels everything in App.ApiQueue with that tag; any failure is
	 * printed and ignored.
	 */
	public ApiRequest TagAndCancel(Object tag)
	{
		setTag(tag);
		try
		{
			App.ApiQueue.cancelAll(tag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Narrows the return type so setTag can be chained with the other builder calls.
	 */
	@Override
	public ApiRequest setTag(Object v)
	{
		super.setTag(v);
		return this;
	}

	public ApiRequest SetHost(String host)
	{
		super.setHostName(host);
		return this;
	}

	@Override
	protected VolleyResponse<T> parseNetworkResponse(Response response)
	{
		Headers responseeHeaders = response.headers();
		String sc = responseeHeaders.get(HEADER_STATUS_CODE);
		// Without a status header the body is read only so it can be logged, and the error keeps
		// the response headers.
		if (XString.IsEmpty(sc))
		{
			Log.e(TAG, "status code is empty");

			VolleyError error = new VolleyError();
			error.ErrorCode = NET_WORK_ERROR;

			try {
				String json = response.body().string();
				Log.e(TAG, "request failed with code error" + json);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return VolleyResponse.error(error,responseeHeaders);
		}
		try
		{
			// The value is trimmed before parsing. A non-number goes to the catch below, which
			// returns NET_WORK_ERROR without headers.
			int code = Integer.parseInt(sc.trim());
			if (code != SUCCESS)
			{
				// Codes 16 (offline) and 2 (permission denied) open the login dialog before the
				// error is returned.
				if (code == USER_OFFLINE_STATE || code == PERMISSION_DENIED)
				{
					LoginDialogManager.singleton().showDialog();
				}

				VolleyError error = new VolleyError();
				error.ErrorCode = code;
				return VolleyResponse.error(error, responseeHeaders);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			VolleyError error = new VolleyError(e);
			error.ErrorCode = NET_WORK_ERROR;
			return VolleyResponse.error(error);
		}

		try
		{
			byte[] bytes = response.body().bytes();
			// String results are decoded as UTF-8 and returned without headers.
			if(ResultClass == String.class)
			{
				return VolleyResponse.success((T) new String(bytes, "UTF-8"));
			}
			else
			{
				try
				{
					//创建返回类型的实例或类型json对象
					if (bytes.length == 0)
					{
						return VolleyResponse.success((T) ResultClass.newInstance());
					}
					else
					{
						// InitStringFieldAsEmpty makes fastjson set String fields to empty strings
						// rather than null.
						T result = JSON.parseObject(bytes, ResultClass, Feature.InitStringFieldAsEmpty);
						return VolleyResponse.success(result, responseeHeaders);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, "error url:" + Url);
					return VolleyResponse.error(new VolleyError(e), responseeHeaders);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			Log.e(TAG, "error url:" + Url);
			return VolleyResponse.error(new VolleyError(e),responseeHeaders);
		}
	}
}
