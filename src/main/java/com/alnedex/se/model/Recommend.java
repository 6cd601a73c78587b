/*
 * Parses a related-recommendation array into Recommend objects, one per element, exposed through
 * read-only getters.
 */
package com.alnedex.se.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页的相关推荐条目
 */
public class Recommend {

	private String id;
	private String title;
	private String src;
	private String imgurl;
	private int type;
	private int action;

	public static ArrayList<Recommend> parse(JSONArray array) throws JSONException {
		ArrayList<Recommend> list = new ArrayList<Recommend>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			Recommend recommend = new Recommend();
			// id and title are required and throw JSONException when missing, which aborts the
			// whole array rather than skipping the one element; the other fields default to empty
			// text or 0.
			recommend.id = object.getString("id");
			recommend.title = object.getString("title");
			recommend.src = object.optString("src");
			recommend.imgurl = object.optString("imgurl");
			recommend.type = object.optInt("type");
			recommend.action = object.optInt("action");
			list.add(recommend);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}

	public String getImgurl() {
		return imgurl;
	}

	public int getType() {
		return type;
	}

	public int getAction() {
		return action;
	}
}
