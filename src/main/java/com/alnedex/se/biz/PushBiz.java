/*
 * Fetches push information for the heartbeat and delivers it as a PushInfo model. A non-200 code
 * ends with onFailure carrying the raw reply. Otherwise PushInfo.parse runs, and a JSONException
 * it throws is also turned into onFailure, so a malformed body is reported instead of thrown out
 * of the Volley listener.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.PushInfo;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳获取推送信息
 */
public class PushBiz {

	private static PushBiz pushBiz;
	private AgreeMentImplVolley agreeMentImplVolley;

	public static synchronized PushBiz newInstance(Context context) {
		if (null == pushBiz) {
			pushBiz = new PushBiz(context);
		}
		return pushBiz;
	}

	private PushBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
	}

	public void getPushInfo(final DownloadCallback<PushInfo> callback) {
		agreeMentImplVolley.getPushInfo(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (200 != Result.parse(response).getCode()) {
					callback.onFailure(response.toString());
					return;
				}
				try {
					callback.onSuccess(PushInfo.parse(response));
				} catch (JSONException e) {
					callback.onFailure(e.toString());
				}
			}
		}, callback);
	}
}
