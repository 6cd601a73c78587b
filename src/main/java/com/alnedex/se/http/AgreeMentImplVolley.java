/*
 * Builds a parameter map per server interface and passes it to one private request routine. That
 * routine merges in the common parameters from MustParam, appends them to the URL for GET, and
 * sends through VolleyHttp. It wraps the caller's listener so the size of every received reply is
 * recorded in CollectionBiz before the caller sees it. An added error listener records the failed
 * URL with its elapsed time and forwards the error text to the callback when one is given.
 * Statistics uploads pass no callback, so their failures are only logged and collected. A given
 * callback gets onStart synchronously before the request is queued.
 */
package com.alnedex.se.http;

import android.content.Context;
import android.os.SystemClock;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.biz.CollectionBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.account.User;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与新闻服务端的协议实现：每个接口组好参数（加上 MustParam 的公共参数），经 VolleyHttp 发出。
 * 网络出错时回调调用方的 onFailure，并由 CollectionBiz 记下失败的请求；收到的数据量也记到 CollectionBiz。
 */
public class AgreeMentImplVolley {

	/**
	 * Kept only so MustParam can be looked up on every request.
	 */
	private Context mContext;
	private VolleyHttp volleyHttp;

	public AgreeMentImplVolley(Context context) {
		mContext = context;
		volleyHttp = VolleyHttp.newInstance(context);
	}

	public VolleyHttp getVolleyHttp() {
		return volleyHttp;
	}

	/**
	 * 发送请求；GET 的参数拼在 url 上，POST 的参数放在表单里
	 */
	private void request(int type, final String url, Map<String, Object> params,
			final Response.Listener<JSONObject> listener, final DownloadCallback<?> callback, boolean cache) {
		// A fresh copy of the common parameters per request, so call-specific parameters of the
		// same name override them without touching MustParam's map.
		Map<String, Object> map = new HashMap<String, Object>(MustParam.newInstance(mContext).getParams());
		if (null != params) {
			map.putAll(params);
		}
		String subUrl = url;
		if (VolleyHttp.GET == type) {
			// GET also appends the encoded query; the same map still goes to requestJsonObj below.
			subUrl = url + "?" + encode(map);
		}
		// elapsedRealtime is unaffected by wall-clock changes; the difference is the time until
		// failure.
		final long start = SystemClock.elapsedRealtime();
		Response.Listener<JSONObject> flowListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// Traffic in whole kilobytes rounded up from the UTF-8 size of the
					// re-serialized JSON, not the raw bytes received; e.g. 1 byte gives 1, 1024
					// gives 1, 1025 gives 2. UTF-8 is always supported, so the catch stays empty.
					CollectionBiz.newInstance().collecFlows((response.toString().getBytes("utf-8").length + 1023) / 1024);
				} catch (UnsupportedEncodingException e) {
				}
				// Counting comes first, so traffic is recorded even if the caller's listener
				// throws.
				listener.onResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogTools.showLogB("请求失败：" + url + " " + error);
				// Records the base URL passed in, without the GET query string.
				CollectionBiz.newInstance().collectRequestFail(url, SystemClock.elapsedRealtime() - start);
				// Statistics uploads pass no callback, so this stays their only trace besides the
				// log line.
				if (null != callback) {
					callback.onFailure(String.valueOf(error));
				}
			}
		};
		if (null != callback) {
			// Runs on the calling thread before the request is queued, so it always precedes
			// success or failure.
			callback.onStart();
		}
		volleyHttp.requestJsonObj(type, subUrl, map, flowListener, errorListener, false, cache);
	}

	/**
	 * Null values are skipped; keys and values are form-encoded as UTF-8, e.g. {num=10, lon=null}
	 * becomes "num=10". Order follows HashMap iteration, and an empty map leaves the URL ending in
	 * "?".
	 */
	private static String encode(Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				if (null == entry.getValue()) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	/** 新闻流；位置和缓存 id 可为 null */
	public void getNews(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, int num, int plan,
			boolean cache, String lon, String lat, String province, String street, String id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("num", num);
		params.put("plan", plan);
		// Absent location values and cache id are put as null and dropped by the GET encoder.
		params.put("lon", lon);
		params.put("lat", lat);
		params.put("prov", province);
		params.put("street", street);
		params.put("id", id);
		request(VolleyHttp.GET, URLS.getData(), params, listener, callback, cache);
	}

	public void getNewsDetail(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String id,
			int plan, String from) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("plan", plan);
		params.put("from", from);
		// Details always bypass the cache.
		request(VolleyHttp.GET, URLS.OBTAIN_NEWSDETAIL, params, listener, callback, false);
	}

	public void getConfig(Response.Listener<JSONObject> listener) {
		// No callback here or in getInterests, so failures only reach the log and CollectionBiz.
		request(VolleyHttp.GET, URLS.CONFIG, null, listener, null, false);
	}

	public void getInterests(Response.Listener<JSONObject> listener) {
		request(VolleyHttp.GET, URLS.GET_INTERESTS, null, listener, null, false);
	}

	public void updateInterests(Set<String> interests, Response.Listener<JSONObject> listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Sent as one JSON array string in the set's iteration order, e.g. ["a","b"].
		params.put("types", new JSONArray(interests).toString());
		request(VolleyHttp.POST, URLS.UPDATE_INTERESTS, params, listener, null, false);
	}

	public void getInterestsByUser(int type, Response.Listener<JSONObject> listener, DownloadCallback<?> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		// Passes its callback, unlike getInterests, so errors reach the caller.
		request(VolleyHttp.GET, URLS.getInterestByUserUrl(), params, listener, callback, false);
	}

	public void updateAccount(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String openId,
			String tokens, int logsrc, User user) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("openid", openId);
		params.put("token", tokens);
		params.put("logsrc", logsrc);
		// openid, token and logsrc make up the whole request besides the common parameters.
		request(VolleyHttp.POST, URLS.getUpdateThirdAccount(), params, listener, callback, false);
	}

	public void updateComm(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String id, int type,
			String content) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("content", content);
		request(VolleyHttp.POST, URLS.UPDATE_COMMENT, params, listener, callback, false);
	}

	public void getComm(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String id, int type,
			int page, boolean hot) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("page", page);
		// hot only selects the endpoint; parameters are the same.
		request(VolleyHttp.GET, hot ? URLS.OBTAIN_COMMENT_HOT : URLS.OBTAIN_COMMENT, params, listener, callback, false);
	}

	public void updatePraise(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String id,
			int type, String commId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("type", type);
		params.put("commid", commId);
		request(VolleyHttp.POST, URLS.UPDATE_PRAISE, params, listener, callback, false);
	}

	/** 举报（uirep）或喜好（unlike）；评论举报带评论id，其余为 null */
	public void updateInfoOperate(Response.Listener<JSONObject> listener, DownloadCallback<?> callback,
			boolean report, String id, int srcType, String commId, int type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("src", srcType);
		// Null for actions that are not about a comment.
		params.put("commid", commId);
		params.put("type", type);
		// report selects the report endpoint, otherwise the like and dislike endpoint.
		request(VolleyHttp.POST, report ? URLS.UPDATE_INFO_REPORT : URLS.UPDATE_INFO_OPERATE, params, listener,
				callback, false);
	}

	public void updateCollect(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String data) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		request(VolleyHttp.POST, URLS.UPDATE_COLLECT_DATA, params, listener, callback, false);
	}

	public void getCollectList(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, int num,
			int pgn) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("num", num);
		params.put("pgn", pgn);
		request(VolleyHttp.GET, URLS.OBTAIN_COLLECT_LIST, params, listener, callback, false);
	}

	public void deleteFav(Response.Listener<JSONObject> listener, String data, DownloadCallback<?> callback) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		request(VolleyHttp.POST, URLS.DELETE_COLLECT_LIST, params, listener, callback, false);
	}

	public void checkVersion(Response.Listener<JSONObject> listener, DownloadCallback<?> callback) {
		request(VolleyHttp.GET, URLS.CHECK_VERSION, null, listener, callback, false);
	}

	public void userFeedback(Response.Listener<JSONObject> listener, DownloadCallback<?> callback, String problem,
			String contact) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("problem", problem);
		params.put("contact", contact);
		request(VolleyHttp.POST, URLS.USER_FEEDBACK, params, listener, callback, false);
	}

	public void getPushInfo(Response.Listener<JSONObject> listener, DownloadCallback<?> callback) {
		request(VolleyHttp.GET, URLS.OBTAIN_PUSH_INFO, null, listener, callback, false);
	}

	public void clickFun(Response.Listener<JSONObject> listener, PiflowInfoManager.PAGE page, String item, long tm) {
		Map<String, Object> params = new HashMap<String, Object>();
		// page must be non-null here, since name() is called on it directly, unlike clickAd.
		params.put("page", page.name());
		params.put("item", item);
		params.put("ftm", tm);
		request(VolleyHttp.POST, URLS.UPDATE_FUNCTION, params, listener, null, false);
	}

	/** 广告点击；长格式的 process 等参数放在 extra 里，可为 null */
	public void clickAd(Response.Listener<JSONObject> listener, String id, String adid, PiflowInfoManager.PAGE page,
			PiflowInfoManager.ACTION action, Map<String, Object> extra) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("adid", adid);
		// A null page or action is sent as a null value.
		params.put("page", null == page ? null : page.name());
		params.put("action", null == action ? null : action.name());
		if (null != extra) {
			// Merged after the base keys, so an extra entry with the same name would replace a
			// base value.
			params.putAll(extra);
		}
		request(VolleyHttp.POST, URLS.UPDATE_AD, params, listener, null, false);
	}

	public void updateClickFlow(Response.Listener<JSONObject> listener, String id, int catalog, int src, long tm) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("catalog", catalog);
		params.put("src", src);
		// Each statistics endpoint uses its own time parameter name: ftm, atm, rtm and ltm.
		params.put("rtm", tm);
		request(VolleyHttp.POST, URLS.UPDATE_CLICK, params, listener, null, false);
	}

	public void updateDetailDuration(Response.Listener<JSONObject> listener, String data) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("data", data);
		request(VolleyHttp.POST, URLS.DETAIL_DURATION, params, listener, null, false);
	}

	public void inOutPiflowScreen(Response.Listener<JSONObject> listener, int type, long tm) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("ltm", tm);
		request(VolleyHttp.POST, URLS.UPDATE_INTO_PIFLOW_SCREEN, params, listener, null, false);
	}

	/** 性能数据（data）或崩溃日志（crash），二选一 */
	public void updatePerformance(Response.Listener<JSONObject> listener, String data, String crash) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Callers set one of the two; the other goes in as null.
		params.put("data", data);
		params.put("crash", crash);
		request(VolleyHttp.POST, URLS.getUpdatePerformance(), params, listener, null, false);
	}
}
