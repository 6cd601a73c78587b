/*
 * Fetches the news feed and single news details and turns each JSON reply into a model for the
 * caller's DownloadCallback. Every public getNews overload fills its unused location or cache-id
 * arguments with null and funnels into one private method. That method hands the callback to the
 * protocol layer, which calls onStart and reports network errors to it, and also uses it for
 * parsed results. A reply counts as success only when its code is 200; otherwise the raw JSON text
 * goes to onFailure.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * 新闻流和新闻详情
 */
public class FlowNewsBiz implements CanReleaseBiz {

	/**
	 * Lazily created shared instance; only the Context of the first newInstance call reaches the
	 * protocol object, and later contexts are ignored.
	 */
	private static FlowNewsBiz flowNewsBiz;
	private AgreeMentImplVolley agreeMentImplVolley;

	/**
	 * Synchronized so two threads calling at once cannot each build an instance.
	 */
	public static synchronized FlowNewsBiz newInstance(Context context) {
		if (null == flowNewsBiz) {
			flowNewsBiz = new FlowNewsBiz(context);
		}
		return flowNewsBiz;
	}

	private FlowNewsBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
	}

	/**
	 * Plain feed request: location and cache id go down as null, and the GET encoder drops null
	 * values from the query string.
	 */
	public void getNews(DownloadCallback<FlowNews> callback, int num, int plan, boolean cache) {
		getNews(callback, num, plan, cache, null, null, null, null, null);
	}

	public void getNews(DownloadCallback<FlowNews> callback, int num, int plan, boolean cache, String lon,
			String lat, String province, String street) {
		getNews(callback, num, plan, cache, lon, lat, province, street, null);
	}

	/**
	 * 获取缓存列表，id 为已有列表的最后一条
	 */
	public void getNews(DownloadCallback<FlowNews> callback, int num, int plan, boolean cache, String id) {
		getNews(callback, num, plan, cache, null, null, null, null, id);
	}

	/**
	 * Replies that arrive are handled by the anonymous listener below, while network errors never
	 * reach it and go from the protocol layer straight to callback.onFailure.
	 */
	private void getNews(final DownloadCallback<FlowNews> callback, int num, int plan, boolean cache, String lon,
			String lat, String province, String street, String id) {
		agreeMentImplVolley.getNews(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("flow", "get news:" + response);
				// Result.parse gives -1 when code is missing, so a reply without a code field also
				// ends in onFailure with its full text.
				if (200 == Result.parse(response).getCode()) {
					callback.onSuccess(FlowNews.parse(response));
				} else {
					callback.onFailure(response.toString());
				}
			}
		}, callback, num, plan, cache, lon, lat, province, street, id);
	}

	/**
	 * 新闻流的原始json
	 */
	public void getNewsJson(final DownloadCallback<JSONObject> callback, int num, int plan) {
		// Same feed request with caching off and no location or anchor; on code 200 the whole
		// reply object is handed over unparsed.
		agreeMentImplVolley.getNews(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (200 == Result.parse(response).getCode()) {
					callback.onSuccess(response);
				} else {
					callback.onFailure(response.toString());
				}
			}
		}, callback, num, plan, false, null, null, null, null, null);
	}

	public void getNewsDetail(final DownloadCallback<FlowNewsDetail> callback, String id, int plan, String from) {
		agreeMentImplVolley.getNewsDetail(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("flow", "get detail:" + response);
				// The detail is parsed before the code is checked, so a 200 reply whose parse
				// yields null still ends in onFailure with a fixed message.
				FlowNewsDetail detail = FlowNewsDetail.parse(response);
				if (200 != Result.parse(response).getCode()) {
					callback.onFailure(response.toString());
				} else if (null == detail) {
					callback.onFailure("parse detail fail");
				} else {
					callback.onSuccess(detail);
				}
			}
		}, callback, id, plan, from);
	}

	/**
	 * Does nothing: the singleton and its protocol object stay alive after release.
	 */
	@Override
	public void release() {
	}
}
