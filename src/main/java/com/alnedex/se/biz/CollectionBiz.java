/*
 * Keeps in-memory metrics: the time from an activity's start to its first focus change, traffic
 * totals per network type, and request failures per URL. Each recorder is gated by
 * ConfigBiz.isOnPerData once a ConfigBiz has been set, and records everything while none is set.
 * activityOnstart has to run before activityOnFocusChanged, because the latter measures from the
 * shared pre value. The maps are created on first use, so each getter returns null until then and
 * otherwise returns the live map. release clears the timing and traffic maps but keeps the failure
 * records.
 */
package com.alnedex.se.biz;

import android.app.Activity;
import android.os.SystemClock;

import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

import java.util.HashMap;

public class CollectionBiz implements CanReleaseBiz{

	class Page{
		String name;
		long dis;
		long pre;
	}
	
	/**
	 * One record per failing URL: dis is the duration given for the first failure, count is the
	 * number of failures, and tm is the wall-clock time of the latest one.
	 */
	class FailUrls{
		String url;
		long dis;
		int count;
		long tm;
	}
	
	private static CollectionBiz collectionBiz;
	private HashMap<String, Long> timeMaps;
	private HashMap<String, Integer> flows;
	private HashMap<String, FailUrls> failUrls;
	/**
	 * Holds the elapsedRealtime of the most recent activityOnstart; all activities share this one
	 * value.
	 */
	private long pre;
	private ConfigBiz configBiz;
	
	public void setConfigBiz(ConfigBiz configBiz){
		this.configBiz = configBiz;
	}
	
	public synchronized static CollectionBiz newInstance(){
		if(null == collectionBiz){
			collectionBiz = new CollectionBiz();
		}
		return collectionBiz;
	}
	
	private CollectionBiz(){
		
	}
	
	public void activityOnstart(Activity act){
		pre = SystemClock.elapsedRealtime();
		LogTools.showLogB("pre:" + pre + " lock:" + SystemClock.elapsedRealtime());
	}
	
	public void activityOnFocusChanged(Activity act){
		if(null == configBiz || (configBiz.isOnPerData())){
			if(null == timeMaps){
				timeMaps = new HashMap<String, Long>(2);
			}
			// Only the first focus change for each activity class name is stored. For example, a
			// start at 10000 ms and a focus change at 10450 ms store 450.
			if(!timeMaps.containsKey(act.getLocalClassName())){
				long dis = SystemClock.elapsedRealtime() - pre;
				timeMaps.put(act.getLocalClassName(), dis);
				LogTools.showLogB("dis:" + dis);
			}
		}
	}
	
	/**
	 * 搜集流量信息
	 * @param kb
	 */
	public void collecFlows(int kb){
		LogTools.showLog("collect", "手机一条流量数据：" + kb);
		if(null == configBiz || (configBiz.isOnPerData())){
			if(null == flows){
				flows = new HashMap<String, Integer>(1);
			}
			// Traffic is summed under the current value of DeviceConfig.net. For example, 30 KB
			// and then 20 KB on the same network store 50.
			String net = DeviceConfig.net;
			if(flows.containsKey(net)){
				int preKb = flows.get(net);
				flows.put(net, preKb + kb);
			}else{
				flows.put(net, kb);
			}
		}
	}
	
	/**
	 * 访问请求失败信息
	 */
	public void collectRequestFail(String url, long dis){
		if(null == configBiz || (configBiz.isOnPerData())){
			LogTools.showLogB("收集了一条请求失败的记录：" + url);
			if(null == failUrls){
				failUrls = new HashMap<String, FailUrls>(1);
			}
			// A repeated URL keeps its first dis, increments count and refreshes tm. A new URL
			// starts at count 1.
			if(failUrls.containsKey(url)){
				FailUrls failUrl = failUrls.get(url);
				failUrl.count++;
				failUrl.tm = System.currentTimeMillis();
				failUrls.put(url, failUrl);
			}else{
				FailUrls urls = new FailUrls();
				urls.count = 1;
				urls.dis = dis;
				urls.tm = System.currentTimeMillis();
				urls.url = url;
				failUrls.put(url, urls);
			}
		}
	}
	
	public HashMap<String, Long> getTimeMaps(){
		return this.timeMaps;
	}
	
	public HashMap<String, Integer> getFlows(){
		return this.flows;
	}
	
	public HashMap<String, FailUrls> getFailUrls(){
		return failUrls;
	}
	
	@Override
	public void release() {
		if(null != timeMaps){
			timeMaps.clear();
		}
		if(null != flows){
			flows.clear();
		}
	}
}
