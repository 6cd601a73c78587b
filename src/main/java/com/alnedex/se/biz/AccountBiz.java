/*
 * Lazily creates one shared instance that sends account updates through AgreeMentImplVolley and
 * hands the JSON reply to the caller's callback. The constructor builds a single listener that
 * every request reuses. updateAccount stores its callback in a field that this listener reads, so
 * a later call replaces the callback an earlier pending request will report to.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.account.User;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import org.json.JSONObject;

public class AccountBiz implements CanReleaseBiz {

	private DownloadCallback<JSONObject> callback;
	private AgreeMentImplVolley agreeMentImplVolley;
	private static AccountBiz accountBiz;
	private Response.Listener<JSONObject> listener;
	
	/**
	 * Only the Context from the first call builds the AgreeMentImplVolley; the Context passed on
	 * later calls is ignored.
	 */
	public static synchronized AccountBiz newInstance(Context context) {
		if (null == accountBiz) {
			accountBiz = new AccountBiz(context);
		}
		return accountBiz;
	}
	
	private AccountBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("comm", "\ufffd\u03f4\ufffd\ufffd\u02fb\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\u0623\ufffd" + response.toString());
				// The raw response goes to onSuccess as is; this listener never checks a response
				// code.
				if (null != callback) {
					callback.onSuccess(response);
				}
			}
		};
	}
	
	/**
	 * 更新账户信息
	 */
	public void updateAccount(String openId, String tokens, int state,  User user,DownloadCallback<JSONObject> callback) {
		this.callback = callback;
		agreeMentImplVolley.updateAccount(listener, callback, openId, tokens,state, user);
	}
	
	@Override
	public void release() {
		
	}
}
