/*
 * Holds the client configuration from a server JSON reply. parse checks the result code through
 * Result and builds an object only when the code is 200; any other code is logged and gives null.
 * The fields come from typelist, tm, hash, nver and an optional htm, plus the ip and fun arrays
 * when present. release empties the lists in place.
 */
package com.alnedex.se.model;

import com.alnedex.se.config.Result;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigPiflow {
	private List<Interest> typeList;
	private int interval;
	private String hash;
	private List<Ip> ips;
	private List<Fun> funs;
	private int hasNewVer;
	/**
	 * Heartbeat interval in seconds: the config's "htm", or 3600 when the config has none.
	 */
	private int htm = 3600;
	public static final int HAS_NEW_VERSION=1;
	private int comm;

	public List<Interest> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<Interest> typeList) {
		this.typeList = typeList;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public List<Ip> getIps() {
		return ips;
	}

	public void setIps(List<Ip> ips) {
		this.ips = ips;
	}

	public List<Fun> getFuns() {
		return funs;
	}

	public void setFuns(List<Fun> funs) {
		this.funs = funs;
	}

	public int getHasNewVer() {
		return hasNewVer;
	}

	public void setHasNewVer(int hasNewVer) {
		this.hasNewVer = hasNewVer;
	}

	/**
	 * The keys typelist, tm, hash and nver are required: if one is missing or has the wrong type,
	 * a JSONException is thrown to the caller. Callers must also check for a null return on a
	 * non-200 code.
	 */
	public static ConfigPiflow parse(JSONObject jObject) throws JSONException {
		LogTools.showLogA("获取到配置信息：" + jObject.toString());
		ConfigPiflow configPiflow = null;
		Result result = Result.parse(jObject);
		if (200 == result.getCode()) {
			configPiflow = new ConfigPiflow();
			ArrayList<Interest> interests = new ArrayList<Interest>();
			JSONArray typeListArray = jObject.getJSONArray("typelist");
			for (int i = 0; i < typeListArray.length(); i++) {
				Interest in = new Interest();
				JSONObject object = typeListArray.getJSONObject(i);
				in.setName(object.getString("name"));
				// The integer "on" flag of each entry is stored as the interest's selected value.
				in.setSelected(object.getInt("on"));
				interests.add(in);
			}

			configPiflow.setInterval(jObject.getInt("tm"));
			configPiflow.setHash(jObject.getString("hash"));
			configPiflow.setHasNewVer(jObject.getInt("nver"));
			configPiflow.setTypeList(interests);
			// optInt falls back to the current htm, so a missing key keeps 3600, while {"htm":600}
			// gives 600.
			configPiflow.setHtm(jObject.optInt("htm", configPiflow.getHtm()));

			// When "ip" is absent, ips stays null and getIps returns null.
			if (jObject.has("ip")) {
				List<Ip> ips = new ArrayList<Ip>(3);
				JSONArray ipsArray = jObject.getJSONArray("ip");
				for (int i = 0; i < ipsArray.length(); i++) {
					// Ip and Fun are inner, non-static classes, so each entry needs an enclosing
					// instance. A throwaway ConfigPiflow is created for this, not configPiflow.
					Ip ip = new ConfigPiflow().new Ip();
					JSONObject object = ipsArray.getJSONObject(i);
					ip.op = object.getString("op");
					ip.host = object.getString("host");
					ips.add(ip);
				}
				configPiflow.setIps(ips);
			}

			if (jObject.has("fun")) {
				List<Fun> funs = new ArrayList<Fun>(4);
				JSONArray funsArray = jObject.getJSONArray("fun");
				for (int i = 0; i < funsArray.length(); i++) {
					Fun fun = new ConfigPiflow().new Fun();
					JSONObject object = funsArray.getJSONObject(i);
					fun.on = object.getInt("on");
					fun.type = object.getInt("type");
					funs.add(fun);
				}
				configPiflow.setFuns(funs);
			}
		} else {
			LogTools.showLogB("服务器返回错误信息：" + result.getCode());
		}
		return configPiflow;
	}

	public int getHtm() {
		return htm;
	}

	public void setHtm(int htm) {
		this.htm = htm;
	}

	/**
	 * The lists are cleared rather than set to null, so any list a caller got from a getter also
	 * becomes empty.
	 */
	public void release() {
		// ip 和 fun 列表仅在配置中存在对应字段时才会被赋值
		if (funs != null) {
			funs.clear();
		}
		if (ips != null) {
			ips.clear();
		}
		if (typeList != null) {
			typeList.clear();
		}
	}

    /**
     * Public fields filled directly by parse from each array entry's "op"/"host" or "on"/"type".
     */
    public class Ip{
        public String op;
        public String host;
    }

    public class Fun{
        public int on;
        public int type;
    }
}
