/*
 * Holds one favorite to delete, filled through its setters and turned into an {id, type}
 * JSONObject by commpose.
 */
package com.alnedex.se.model.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待删除的收藏（新闻id和类型）
 */
public class DeleteInfo {

	private String id;
	private int type;

	public static JSONObject commpose(DeleteInfo info) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", info.id);
		object.put("type", info.type);
		return object;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}
}
