/*
 * Wraps one Volley request queue for sending JSON requests. newInstance hands out one shared
 * instance, built from the first context it receives. requestJsonObj builds a GET or POST request,
 * applies the cache flag, adds the request to the queue and starts the queue. getCache and
 * clearCache work on that queue's cache, and release stops the queue.
 */
package com.alnedex.se.http;

import android.content.Context;

import com.alnedex.se.tools.LogTools;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import org.json.JSONObject;

public class VolleyHttp {

	private static VolleyHttp volleyHttp;
	private RequestQueue requestQueue;
	public static final  int GET = 0;
	public static final  int POST=1;
	
	/**
	 * The constructor is public, so each direct call creates its own separate queue; newInstance
	 * is the only path to the shared one.
	 */
	public VolleyHttp(Context context) {
		requestQueue = Volley.newRequestQueue(context);
	}
	/**
	 * 单例模式初始化实例
	 * @param context
	 * @return
	 */
	public synchronized static VolleyHttp newInstance(Context context){
		// Once an instance exists, the context argument is ignored and the first instance is
		// returned.
		if (null==volleyHttp) {
			volleyHttp = new VolleyHttp(context);
		}
		return volleyHttp;
	}
	
	/**
	 * 返回json响应数据类型的请求类
	 * @param type -请求的方式 get or post
	 * @param subUrl 请求地址
	 * @param map 要请求的参数
	 * @param listener 响应成功的监听器
	 * @param errorListener 响应失败的监听器
	 * @param cache 是否需要缓存
	 */
	public void requestJsonObj(int type,String subUrl,Map<String,?> map,Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener,boolean encryption,boolean cache) 
	{
		LogTools.showLogB("访问的url："+subUrl);
		Request<JSONObject>  joRequest=null;
		switch (type) {
		case GET:
			// type goes straight to Volley as the HTTP method, so GET = 0 matches Volley's GET. A
			// GET sends no body, so map and encryption are not used here.
			joRequest= new JsonObjectRequest(type, subUrl, (JSONObject) null, listener, errorListener);
			break;
		case POST:
			// Only POST passes the parameter map and the encryption flag to the request.
			joRequest = new JsonObjPostRequest(subUrl, listener, errorListener,map,encryption);
			break;
		default:
			break;
		}
		/**
		 * RequestQueue控制是否使用缓存
		 *
		 * setShouldCache(boolean shouldCache)控制该请求是否使用缓存
		 */
		joRequest.setShouldCache(cache);
		requestQueue.add(joRequest);
		// start is called after every add, so the queue runs again even after release has stopped
		// it.
		requestQueue.start();
	}
	/**
	 * 返回请求队列的Cache缓存控件
	 * @return
	 */
	public Cache getCache() {
		return requestQueue.getCache();
	}

	/**
	 * 清除缓存
	 */
	public void clearCache(){
		this.requestQueue.getCache().clear();
	}
	 // 销毁 请求
    public void release(){
    	requestQueue.stop();
    }
}
