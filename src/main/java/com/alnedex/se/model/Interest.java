/*
 * Holds one interest category read from JSON; parse requires a name and treats a missing on flag
 * as 0, meaning not selected.
 */
package com.alnedex.se.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兴趣分类
 */
public class Interest {

	private String name;
	/** 1 为已选 */
	private int selected;

	public static Interest parse(JSONObject object) throws JSONException {
		Interest interest = new Interest();
		interest.name = object.getString("name");
		interest.selected = object.optInt("on");
		return interest;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
