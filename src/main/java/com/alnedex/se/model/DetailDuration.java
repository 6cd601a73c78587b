/*
 * Holds reading-time statistics for one news detail, filled through its setters and turned into a
 * JSONObject by the static commpose method.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条新闻详情的阅读时长统计
 */
public class DetailDuration {

	private String id;
	private int type;
	private int src;
	/** 毫秒 */
	private long duration;
	private int count;

	/**
	 * Copies all five fields under the keys id, type, src, duration and count; a null id passed to
	 * JSONObject.put removes that key, so the object then has only four keys.
	 */
	public static JSONObject commpose(DetailDuration dd) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", dd.id);
		object.put("type", dd.type);
		object.put("src", dd.src);
		object.put("duration", dd.duration);
		object.put("count", dd.count);
		return object;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
