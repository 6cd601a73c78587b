/*
 * Sends a Volley POST whose body is the form built from the caller's map, and turns the response
 * bytes into a JSONObject. The constructor flattens the map into string params once. Volley later
 * reads them through getParams, turns the reply into an object in parseNetworkResponse, and passes
 * it to deliverResponse, which hands it to the listener.
 */
package com.alnedex.se.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST 表单请求（application/x-www-form-urlencoded），响应解析为 JSONObject。
 * encryption 为 true 时同样按明文表单发送：服务端只收明文表单。
 */
public class JsonObjPostRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private final Map<String, String> params;

	public JsonObjPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, ?> map, boolean encryption) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		params = new HashMap<String, String>();
		if (null != map) {
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				// Entries with a null value are dropped, and other values become text through
				// String.valueOf, so an Integer 5 is sent as "5".
				if (null != entry.getValue()) {
					params.put(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and falls back to utf-8 when the
			// header names none; cache headers are kept so Volley can cache the result.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
