/*
 * Checks for a newer version and delivers the reply as a VersionData model. A non-200 code ends in
 * onFailure with the raw reply; otherwise VersionData.parse runs, and a JSONException from it is
 * reported through onFailure instead of escaping the Volley listener.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.VersionData;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查
 */
public class VersionBiz {

	private static VersionBiz versionBiz;
	private AgreeMentImplVolley agreeMentImplVolley;

	/**
	 * Synchronized lazy singleton; later Context arguments are ignored.
	 */
	public static synchronized VersionBiz newInstance(Context context) {
		if (null == versionBiz) {
			versionBiz = new VersionBiz(context);
		}
		return versionBiz;
	}

	private VersionBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
	}

	public void checkVersion(final DownloadCallback<VersionData> callback) {
		agreeMentImplVolley.checkVersion(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (200 != Result.parse(response).getCode()) {
					callback.onFailure(response.toString());
					return;
				}
				try {
					callback.onSuccess(VersionData.parse(response));
				} catch (JSONException e) {
					callback.onFailure(e.toString());
				}
			}
		}, callback);
	}
}
