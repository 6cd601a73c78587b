/*
 * Builds the list of news items to notify from a heartbeat reply's data array; a missing array
 * gives an empty list, entries without an id are skipped, and every item's age is measured against
 * one time taken before the loop.
 */
package com.alnedex.se.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳返回的推送信息：要通知的新闻（心跳间隔由配置 ConfigBiz.getHeart 决定）
 */
public class PushInfo {

	private List<FlowNewsinfo> newsinfos = new ArrayList<FlowNewsinfo>(1);

	public static PushInfo parse(JSONObject object) throws JSONException {
		PushInfo pushInfo = new PushInfo();
		JSONArray array = object.optJSONArray("data");
		if (null != array) {
			long ctm = System.currentTimeMillis();
			for (int i = 0; i < array.length(); i++) {
				FlowNewsinfo info = FlowNewsinfo.parse(array.getJSONObject(i), ctm);
				if (null != info) {
					pushInfo.newsinfos.add(info);
				}
			}
		}
		return pushInfo;
	}

	public List<FlowNewsinfo> getNewsinfos() {
		return newsinfos;
	}
}
