/*
 * Reads the version-check reply; url is required, so a reply without it throws, while size and
 * desc default to empty text.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查结果，url 为空表示没有新版本
 */
public class VersionData {

	private String url;
	private String size;
	private String desc;

	public static VersionData parse(JSONObject object) throws JSONException {
		VersionData data = new VersionData();
		data.url = object.getString("url");
		data.size = object.optString("size");
		data.desc = object.optString("desc");
		return data;
	}

	public String getUrl() {
		return url;
	}

	public String getSize() {
		return size;
	}

	public String getDesc() {
		return desc;
	}
}
