/*
 * Sends report and dislike actions on news items and reports the outcome as a Result. Both public
 * methods make the same POST call, differing only in the report flag that selects the endpoint,
 * and never pass a comment id. The shared resultListener turns a code-200 reply into the parsed
 * Result and any other reply into onFailure with the raw JSON text.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 新闻信息的举报和喜好（不感兴趣）
 */
public class InfoOperateBiz {

	private static InfoOperateBiz infoOperateBiz;
	private AgreeMentImplVolley agreeMentImplVolley;

	public static synchronized InfoOperateBiz newInstance(Context context) {
		if (null == infoOperateBiz) {
			infoOperateBiz = new InfoOperateBiz(context);
		}
		return infoOperateBiz;
	}

	private InfoOperateBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
	}

	public void updateInfoReport(String id, int srcType, int type, DownloadCallback<Result> callback) {
		// report=true selects the report endpoint; commId is passed as null because these actions
		// target the news item itself.
		agreeMentImplVolley.updateInfoOperate(resultListener(callback), callback, true, id, srcType, null, type);
	}

	public void updateInfoLike(String id, int srcType, int type, DownloadCallback<Result> callback) {
		agreeMentImplVolley.updateInfoOperate(resultListener(callback), callback, false, id, srcType, null, type);
	}

	/**
	 * Package-visible converter from a raw JSON listener to the typed callback; network errors
	 * never pass through it, they reach the callback from the protocol layer.
	 */
	static Response.Listener<JSONObject> resultListener(final DownloadCallback<Result> callback) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Result result = Result.parse(response);
				if (200 == result.getCode()) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(response.toString());
				}
			}
		};
	}
}
