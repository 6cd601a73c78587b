/*
 * Holds only the status code of a server reply; no other field is read.
 */
package com.alnedex.se.config;

import org.json.JSONObject;

/**
 * 服务器返回的状态：code为200表示成功
 */
public class Result {

	private int code;

	/**
	 * 读出code，缺少code时为-1
	 */
	public static Result parse(JSONObject json) {
		Result result = new Result();
		// optInt returns the default instead of throwing on a missing key.
		result.code = json.optInt("code", -1);
		return result;
	}

	public int getCode() {
		return code;
	}
}
