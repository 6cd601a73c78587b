/*
 * Loads the server configuration when the instance is built and again on demand, keeps the parsed
 * result in configPiflow, and answers questions from it: the new-version flag, a host per op, the
 * heartbeat interval and the feature switches. It also fetches the interest categories and uploads
 * the user's chosen ones. All requests go through AgreeMentImplVolley with listeners built in the
 * constructor, and each listener parses its reply and reports to the callback stored by the
 * matching public method. Until a config has parsed, the getters return defaults and hasNewVersion
 * holds its callback until the config arrives. The static INTERVAL is overwritten on every
 * successful parse, so other code reading it sees the latest value.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.ConfigPiflow;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载配置信息，兴趣选择
 */
public class ConfigBiz implements CanReleaseBiz {

	private DownloadCallback<List<Interest>> configCallback;
	private ConfigPiflow configPiflow;
	private DownloadCallback<List<String>> interestsCallback;
	private DownloadCallback<Result> upInterestsCallback;
	private DownloadCallback<InterestByGender> interestCallback;
	private DownloadCallback<Boolean> versionCallback;
	/**
	 * Defaults to 180000 until a config parses; responseConfig then replaces it with
	 * configPiflow.getInterval().
	 */
	public static int INTERVAL = 180000;
	private Context mContext;
	private AgreeMentImplVolley agreeMentImplVolley;
	private Response.Listener<JSONObject> configListener, interestsListener, resultListener, interListener;
	private static ConfigBiz configBiz;
	
	/**
	 * 单例
	 * @param context
	 * @return
	 */
	public synchronized static ConfigBiz newInstance(Context context) {
		if (null == configBiz) {
			configBiz = new ConfigBiz(context);
		}
		return configBiz;
	}
	
	/**
	 * The constructor already sends a config request, so configPiflow can be set before any caller
	 * asks for it.
	 */
	private ConfigBiz(Context context) {
		mContext = context;
		agreeMentImplVolley =  new AgreeMentImplVolley(context);
		configListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("获取配置信息原始数据：" + response.toString());
				responseConfig(response);
			}
		};
		interestsListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("获取已选择分类数据：" + response.toString());
				responseInterests(response);
			}
		};
		resultListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("上传兴趣分类原始数据：" + response.toString());
				Result result = Result.parse(response);
				// Only code 200 counts as success. Any other code reports the fixed message
				// "error".
				if (200 == result.getCode()) {
					upInterestsCallback.onSuccess(result);
				} else {
					upInterestsCallback.onFailure("error");
				}
			}
		};
		interListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLogB("获取不同性别分类列表：" + response.toString());
				responseInterestsByUser(response);
			}
		};
		// 启动时取一次配置：新版本、心跳间隔、功能开关都从配置读
		agreeMentImplVolley.getConfig(configListener);
	}
	
	/**
	 * 根据性别获取所有分类
	 */
	public void getInterestByUser(int type, DownloadCallback<InterestByGender> callback) {
		this.interestCallback = callback;
		agreeMentImplVolley.getInterestsByUser(type, interListener, callback);
	}
	/**
	 * 获取配置信息
	 * @param callback
	 */
	public void getInterests(DownloadCallback<List<Interest>> callback) {
		// With a null callback no request is sent at all.
		if (null != callback) {
			this.configCallback = callback;
			// Every call sends a new request, and its reply replaces configPiflow.
			agreeMentImplVolley.getConfig(configListener);
		}
	}
	
	/**
	 * 获取用户已选兴趣分类
	 * @param callback
	 */
	public void getSprcailInterest(DownloadCallback<List<String>> callback) {
		this.interestsCallback = callback;
		agreeMentImplVolley.getInterests(interestsListener);
	}
	
	/**
	 * 上传选择兴趣
	 * @param interests
	 * @param callback
	 */
	public void updateInterest(Set<String> interests, DownloadCallback<Result> callback) {
		this.upInterestsCallback = callback;
		agreeMentImplVolley.updateInterests(interests, resultListener);
	}
	
	/**
	 * 是否有新版本
	 */
	public void hasNewVersion(DownloadCallback<Boolean> callback){
		if(null != configPiflow){
			// True only when hasNewVer equals 1. Before any config is loaded the callback is kept
			// and answered when the config arrives.
			callback.onSuccess(ConfigPiflow.HAS_NEW_VERSION == configPiflow.getHasNewVer());
		}else{
			// Only one pending version callback is kept. A second call made before the config
			// arrives replaces the first one, which is then never answered.
			versionCallback = callback;
		}
	}
	
	/**
	 * 获取ip
	 * @return
	 */
	public String getIp(String op){
		String res = null;
		// Returns null when no config has loaded, when op is empty, or when no entry matches.
		// Otherwise the host of the first entry whose op equals the argument is returned.
		if(null != configPiflow && !StringTools.isEmpty(op)){
			List<ConfigPiflow.Ip> ips = configPiflow.getIps();
			for (ConfigPiflow.Ip ip : ips) {
				if(op.equals(ip.op)){
					res = ip.host;
					break;
				}
			}
		}
		return res;
	}
	
	/**
	 * 是否已经领取到了有用的配置信息
	 * @return
	 */
	public boolean hasUsefullConfig(){
		return null == configPiflow? false : true;
	}
	
	/**
	 * 是否开启崩溃log日志
	 * @return
	 */
	public boolean isOnCrash(){
		return true;
	}
	
	/**
	 * 获取发送心跳的时间间隔
	 * @return
	 */
	public int getHeart(){
		// Before any config has loaded, the default of 3600 is returned.
		return null != configPiflow? configPiflow.getHtm() : 3600;
	}

	/**
	 * 是否开启第三方统计数据
	 * @return
	 */
	public boolean isOnThirdAppData(){
		return true;
	}
	
	/**
	 * 是否开启功能数据的收集
	 * @return
	 */
	public boolean isOnFunData(){
		boolean temp = true;
		if(null != configPiflow){
			List<ConfigPiflow.Fun> funs = configPiflow.getFuns();
			for (ConfigPiflow.Fun fun : funs) {
				// Only an entry with type 3 and on equal to 1 turns function data collection off.
				// Without a config, or without such an entry, the result stays true.
				if(3 == fun.type && 1 == fun.on){
					temp = false;
					break;
				}
			}
		}
		return temp;
	}
	
	
	/**
	 * 是否开启个人数据的收集
	 * @return
	 */
	public boolean isOnPerData(){
		boolean temp = true;
		if(null != configPiflow){
			List<ConfigPiflow.Fun> funs = configPiflow.getFuns();
			for (ConfigPiflow.Fun fun : funs) {
				// The same rule with type 4. For example, funs [{type 4, on 1}] give false, while
				// [{type 4, on 0}] give true.
				if(4 == fun.type && 1 == fun.on){
					temp = false;
					break;
				}
			}
		}
		return temp;
	}
	
	/**
	 * 解析按性别分类的兴趣列表
	 * @param response
	 */
	private void responseInterestsByUser(JSONObject response) {
		// Result.parse supplies the code check. The three lists are filled only on code 200, and
		// any other code sends onFailure with an empty message.
		Result result = Result.parse(response);
		if (200 == result.getCode()) {
			InterestByGender interestByGender = new InterestByGender();
			List<Interest> interestsm = new ArrayList<Interest>();
			List<Interest> interestsw = new ArrayList<Interest>();
			List<Interest> interests = new ArrayList<Interest>();
			try {
				// types, typesm and typesw are read in that order. A JSONException stops parsing
				// there, and the callback gets onFailure only.
				JSONArray array = response.getJSONArray("types");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					interests.add(Interest.parse(object));
				}
				array = response.getJSONArray("typesm");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					interestsm.add(Interest.parse(object));
				}
				array = response.getJSONArray("typesw");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					interestsw.add(Interest.parse(object));
				}
				
			} catch (JSONException e) {
				LogTools.showLogB("解析兴趣数据出错");
				interestCallback.onFailure(e.toString());
				return;
			}
			if (null != interests) {
				interestByGender.setUnknownInterests(interests);
			}
			if (null != interestsm) {
				interestByGender.setManInterests(interestsm);
			}
			if (null != interestsw) {
				interestByGender.setWomenInterests(interestsw);
			}
			interestCallback.onSuccess(interestByGender);
		} else {
			LogTools.showLogB("获取兴趣数据出错");
			interestCallback.onFailure("");
		}			
	}

	private void responseInterests(JSONObject response) {
		Result result = Result.parse(response);
		if (200 == result.getCode()) {
			List<String> interests = new ArrayList<String>();
			try {
				JSONArray list = response.getJSONArray("types");
				for (int i = 0; i < list.length(); i++) {
					// Each element of "types" is read as a plain string.
					interests.add(list.getString(i));
				}
			} catch (JSONException e) {
				LogTools.showLogB("获取兴趣数据出错");
				interestsCallback.onFailure(null);
				return;
			}
			interestsCallback.onSuccess(interests);
		} else {
			interestsCallback.onFailure("");
		}
		
	}

	/**
	 * 获取配置信息
	 * @param response
	 */
	private void responseConfig(JSONObject response) {
		if(null == response){
			configCallback.onFailure("on fail get config");
		}
		try {
			// If parsing throws, configPiflow keeps its previous value, INTERVAL is left unchanged
			// and configCallback gets onFailure.
			configPiflow = ConfigPiflow.parse(response);
		} catch (JSONException e) {
			LogTools.showLogB("加载配置信息json异常：" + e);
			if (null != configCallback) {
				configCallback.onFailure(e.toString());
			}
			return;
		}
		// INTERVAL and the pending version answer are updated before configCallback runs, so that
		// callback already sees the new values.
		INTERVAL = configPiflow.getInterval();
		if (null != versionCallback) {
			versionCallback.onSuccess(ConfigPiflow.HAS_NEW_VERSION == configPiflow.getHasNewVer());
			// Clearing the field makes the deferred version answer fire once only.
			versionCallback = null;
		}
		if(null != configCallback){
			if(null != configPiflow){
				// configCallback is not cleared, so it also receives the results of later config
				// replies.
				configCallback.onSuccess(configPiflow.getTypeList());
			}else{
				configCallback.onFailure("");
			}
		}
	}

	/**
	 * 获取配置数据
	 * @return
	 */
	public ConfigPiflow getConfigPiflow(){
		return configPiflow;
	}
	
	@Override
	public void release() {
		// Calls release on the HTTP client of this instance's AgreeMentImplVolley and drops the
		// Context reference. The static singleton itself is kept.
		agreeMentImplVolley.getVolleyHttp().release();
		mContext = null;
	}
}
