/*
 * Turns a Request into an OkHttp call, runs it synchronously and keeps the session cookies from
 * the response. It uses the shared client, or a clone with per-request timeouts. It adds the key,
 * host, ETag and Cookie headers, then builds a GET, a form POST or a multipart POST from PostVars,
 * Attachment and FileAttachment. Set-Cookie values that start with GCB_SESSION or
 * GcbLoginRemeberMe are stored with SPManager and sent back as the Cookie header on later calls.
 * Failures are rethrown as VolleyError carrying only the exception's text.
 */
package com.android.volley.http;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.app.KeyGenerator;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Performs requests using OkHttp as its transport.
 */
public class OkHttpStack
{
	private final OkHttpClient mClient;

	/**
	 * When non-empty, this overrides the host name of every request sent through this stack.
	 */
	public String HostName = null;

	public OkHttpStack(OkHttpClient client)
	{
		mClient = client;
	}

	public Response performRequest(Request<?> request) throws VolleyError
	{
		OkHttpClient clientCopy = null;
		try
		{
			// A clone is made only when the request sets a timeout, so mClient's settings stay
			// unchanged. Timeouts are in seconds. For example, WriteTimeout 60 with ReadTimeout 0
			// gives a clone with a 60-second write timeout and mClient's read timeout.
			if (request.WriteTimeout <= 0 && request.ReadTimeout <= 0) clientCopy = mClient;
			else
			{
				clientCopy = mClient.clone();
				if (request.WriteTimeout > 0) clientCopy.setWriteTimeout(request.WriteTimeout, TimeUnit.SECONDS);
				if (request.ReadTimeout > 0) clientCopy.setReadTimeout(request.ReadTimeout, TimeUnit.SECONDS);
			}
			com.squareup.okhttp.Request.Builder okHttpRequestBuilder = new com.squareup.okhttp.Request.Builder();
			okHttpRequestBuilder.url(App.Local(request.Url));

			// URLs that contain "www" are sent without the client key and X-Requested-With
			// headers.
			if (!request.Url.contains("www"))
			{
				okHttpRequestBuilder.addHeader("X-Gcb-Client-Key", KeyGenerator.GetKey()).addHeader("X-Requested-With", "XMLHttpRequest");
			}

			// The request's host name (ApiRequest.API_HOST or SetHost) unless the stack has its own.
			String hostName = XString.IsEmpty(HostName) ? request.getHostName() : HostName;
			if (!XString.IsEmpty(hostName))
			{
				okHttpRequestBuilder.addHeader("host", hostName);
			}

			if (!XString.IsEmpty(request.E_TAG))
			{
				okHttpRequestBuilder.addHeader(ApiRequest.X_E_TAG, request.E_TAG);
			}

			// Attach the stored session cookies
			String cookie = "";
			// Stored values are full name=value pairs. With both present the header is
			// "GCB_SESSION=a; GcbLoginRemeberMe=b". With only one present, no separator is added.
			String sessionid = SPManager.getString("GCB_SESSION");
			if(!XString.IsEmpty(sessionid))
				cookie += sessionid;
			String rememberme = SPManager.getString("GcbLoginRemeberMe");
			if(!XString.IsEmpty(rememberme))
			{
				if(!XString.IsEmpty(cookie)) cookie += "; ";
				cookie += rememberme;
			}
			if(!XString.IsEmpty(cookie)) {
				okHttpRequestBuilder.addHeader("Cookie", cookie);
			}


			com.squareup.okhttp.Request okHttpRequest;
			switch (request.Method)
			{
				case 0: // GET
					okHttpRequestBuilder = okHttpRequestBuilder.get();
					okHttpRequest = okHttpRequestBuilder.build();
					break;
				case 1: // POST
					// With neither attachment set, the body is URL-encoded. With no PostVars, one
					// fixed zeaho=zeaho field is sent, so the form always has a field.
					if (request.FileAttachment == null && request.Attachment == null)
					{
						FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
						if (request.PostVars != null)
						{
							for (String key : request.PostVars.keySet())
							{
								formEncodingBuilder.add(key, request.PostVars.get(key));
							}
						}
						else formEncodingBuilder.add("zeaho", "zeaho");

						okHttpRequestBuilder.post(formEncodingBuilder.build());
						okHttpRequest = okHttpRequestBuilder.build();
					}
					else
					{
						// Any attachment switches to multipart/form-data, and PostVars are then
						// sent as plain parts.
						MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
						if (request.PostVars != null)
						{
							for (String key : request.PostVars.keySet())
							{
								multipartBuilder.addFormDataPart(key, request.PostVars.get(key));
							}
						}

						if (request.Attachment != null)
						{
							String json = JSON.toJSONString(request.Attachment);
							multipartBuilder.addFormDataPart("json_data", json);
						}

						if (request.FileAttachment != null)
						{
							// The part uses FileAttachment.Name as the field name and the file's
							// own name as the filename.
							multipartBuilder.addFormDataPart(request.FileAttachment.Name, request.FileAttachment.File.getName(), RequestBody.create(request.FileAttachment.ContentType, request.FileAttachment.File));
						}

						okHttpRequest = okHttpRequestBuilder.post(multipartBuilder.build()).build();
					}

					break;
				// Other methods throw here; the general catch below turns this into a VolleyError.
				default:
					throw new IllegalStateException("Unknown method type.");
			}

			// Blocks the calling thread until the response headers arrive.
			com.squareup.okhttp.Response okHttpResponse = clientCopy.newCall(okHttpRequest).execute();

			// Any header name ending in set-cookie, in any case, is scanned. For example,
			// "GCB_SESSION=a; Path=/" is trimmed and split at ';', and "GCB_SESSION=a" is stored
			// under the key GCB_SESSION.
			Map<String, List<String>> headers = toMultimap(okHttpResponse.headers());
			for (Map.Entry<String, List<String>> entry : headers.entrySet())
			{
				String key = entry.getKey();
				if (key.toLowerCase().trim().endsWith("set-cookie"))
				{
					List<String> values = entry.getValue();
					int valuesSize = values.size();
					for (int i = 0; i < valuesSize; i++)
					{
						String value = values.get(i);
						value = value.trim();
						String[] valueStrings = value.split(";");
						if(valueStrings.length>=1)
						{
							String k = valueStrings[0];
							if(k.startsWith("GCB_SESSION"))
							{
								SPManager.setString("GCB_SESSION", k);
							}
							if(k.startsWith("GcbLoginRemeberMe"))
							{
								SPManager.setString("GcbLoginRemeberMe", k);
							}
						}
					}
				}
			}

			return okHttpResponse;
		}
		catch (InterruptedIOException e)
		{
			// On an interrupted or timed-out call, the pool of the client that was used is cleared
			// before rethrowing.
			if (clientCopy != null) clientCopy.getConnectionPool().evictAll();
			throw new VolleyError(e.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new VolleyError(e.toString());
		}
	}

	/**
	 * 把 Headers 对象转换成 Map，方便读取返回的 Cookies
	 */
	public Map<String, List<String>> toMultimap(Headers headers)
	{
		// Groups repeated headers under one name in first-seen order. Names keep their case, so
		// different spellings become separate keys.
		Map<String, List<String>> result = new LinkedHashMap<>();
		for (int i = 0, size = headers.size(); i < size; i++)
		{
			String name = headers.name(i);
			List<String> values = result.get(name);
			if (values == null)
			{
				values = new ArrayList<>(2);
				result.put(name, values);
			}
			values.add(headers.value(i));
		}
		return result;
	}
}
