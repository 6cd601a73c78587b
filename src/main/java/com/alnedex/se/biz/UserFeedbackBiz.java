/*
 * Posts a user's problem text and contact to the feedback endpoint. On code 200 the callback gets
 * the reply's JSON text as a string, on any other code the same text goes to onFailure, and
 * network errors reach onFailure through the protocol layer.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 用户反馈
 */
public class UserFeedbackBiz {

	private static UserFeedbackBiz userFeedbackBiz;
	private AgreeMentImplVolley agreeMentImplVolley;

	/**
	 * Synchronized lazy singleton; later Context arguments are ignored.
	 */
	public static synchronized UserFeedbackBiz newInstance(Context context) {
		if (null == userFeedbackBiz) {
			userFeedbackBiz = new UserFeedbackBiz(context);
		}
		return userFeedbackBiz;
	}

	private UserFeedbackBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
	}

	/**
	 * 成功时回调服务端的应答原文
	 */
	public void userFeedback(String problem, String contact, final DownloadCallback<String> callback) {
		agreeMentImplVolley.userFeedback(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (200 == Result.parse(response).getCode()) {
					callback.onSuccess(response.toString());
				} else {
					callback.onFailure(response.toString());
				}
			}
		}, callback, problem, contact);
	}
}
