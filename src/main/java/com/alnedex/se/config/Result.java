package com.alnedex.se.config;

import org.json.JSONObject;

/**
 * 服务器返回的状态：code为200表示成功
 */
public class Result {

	private int code;
	private String msg;

	/**
	 * 读出code和msg，缺少code时为-1
	 */
	public static Result parse(JSONObject json) {
		Result result = new Result();
		result.code = json.optInt("code", -1);
		result.msg = json.optString("msg");
		return result;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
