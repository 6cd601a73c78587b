/*
 * Uploads statistics without giving callers any result. Most methods forward straight to one
 * protocol call and share a single listener that only logs the reply; since no callback is passed,
 * a network error is only logged and recorded as a failed request by the protocol layer.
 * upActOpenTime is the exception: it builds one JSON payload from the page open times, traffic and
 * failed requests collected in CollectionBiz and clears the failed requests only after a 200
 * reply.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.up.FunctionData;
import com.alnedex.se.model.up.InOutPiflowScreenData;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据上传：功能点击、广告点击、已读、阅读时长、进出信息流屏、崩溃日志、页面打开时间/流量/失败请求
 */
public class UpdataBiz implements CanReleaseBiz {

	private static UpdataBiz updataBiz;
	private AgreeMentImplVolley agreeMentImplVolley;
	/**
	 * One listener shared by every fire-and-forget upload, created once in the constructor; it
	 * only writes the reply to the log.
	 */
	private Response.Listener<JSONObject> logListener;

	public static synchronized UpdataBiz newInstance(Context context) {
		if (null == updataBiz) {
			updataBiz = new UpdataBiz(context);
		}
		return updataBiz;
	}

	private UpdataBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		logListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "统计上传返回：" + response);
			}
		};
	}

	/**
	 * FunctionData must return a non-null page, since the protocol call uses page.name() without a
	 * null check.
	 */
	public void clickFun(FunctionData data) {
		agreeMentImplVolley.clickFun(logListener, data.getPage(), data.getItem(), data.getTm());
	}

	public void clickAd(String id, String adid, PiflowInfoManager.PAGE page, PiflowInfoManager.ACTION action) {
		// Short form: no extra map, so only id, adid, page and action are sent.
		agreeMentImplVolley.clickAd(logListener, id, adid, page, action, null);
	}

	public void clickAd(String id, String adid, PiflowInfoManager.PAGE page, PiflowInfoManager.ACTION action,
			int process, long tm, int type, int pos, PiflowInfoManager.ADTYPE adtype) {
		// The five values are merged into the request parameters under process, atm, type, pos and
		// adtype; adtype goes by enum name, or as null when absent.
		Map<String, Object> extra = new HashMap<String, Object>();
		extra.put("process", process);
		extra.put("atm", tm);
		extra.put("type", type);
		extra.put("pos", pos);
		extra.put("adtype", null == adtype ? null : adtype.name());
		agreeMentImplVolley.clickAd(logListener, id, adid, page, action, extra);
	}

	public void upCrash(String crash) {
		// Crash text travels in the crash parameter of the performance endpoint, with data left
		// null.
		agreeMentImplVolley.updatePerformance(logListener, null, crash);
	}

	public void updateClickFlow(String id, int catalog, int source, long tm) {
		agreeMentImplVolley.updateClickFlow(logListener, id, catalog, source, tm);
	}

	public void updateDetailDuration(List<DetailDuration> detailDurations) {
		// Every entry is serialized with DetailDuration.commpose; if any one throws, nothing is
		// uploaded, not even the entries already converted.
		JSONArray array = new JSONArray();
		try {
			for (DetailDuration dd : detailDurations) {
				array.put(DetailDuration.commpose(dd));
			}
		} catch (JSONException e) {
			LogTools.showLogB("阅读时长数据出错：" + e);
			return;
		}
		agreeMentImplVolley.updateDetailDuration(logListener, array.toString());
	}

	public void inOutPiflowScreenFun(InOutPiflowScreenData data) {
		agreeMentImplVolley.inOutPiflowScreen(logListener, data.getType(), data.getTm());
	}

	/**
	 * 上传 CollectionBiz 记下的页面打开时间、流量和失败请求；都没有时不上传。
	 * 失败请求在上传成功后清掉，其余两项由 CollectionBiz.release 清掉。
	 */
	public void upActOpenTime() {
		// Final so the reply listener below works on the same instance; each getter is
		// null-checked before use.
		final CollectionBiz collectionBiz = CollectionBiz.newInstance();
		JSONObject data = new JSONObject();
		try {
			JSONArray open = new JSONArray();
			if (null != collectionBiz.getTimeMaps()) {
				for (Map.Entry<String, Long> entry : collectionBiz.getTimeMaps().entrySet()) {
					open.put(new JSONObject().put("name", entry.getKey()).put("dis", entry.getValue()));
				}
			}
			JSONArray flow = new JSONArray();
			if (null != collectionBiz.getFlows()) {
				for (Map.Entry<String, Integer> entry : collectionBiz.getFlows().entrySet()) {
					// A null network key is sent as an empty string because JSONObject.put with a
					// null value removes the key instead of storing it.
					flow.put(new JSONObject().put("net", null == entry.getKey() ? "" : entry.getKey()).put("kb", entry.getValue()));
				}
			}
			JSONArray fail = new JSONArray();
			if (null != collectionBiz.getFailUrls()) {
				for (CollectionBiz.FailUrls failUrl : collectionBiz.getFailUrls().values()) {
					fail.put(new JSONObject().put("url", failUrl.url).put("dis", failUrl.dis)
							.put("count", failUrl.count).put("tm", failUrl.tm));
				}
			}
			// No request when all three lists are empty.
			if (open.length() == 0 && flow.length() == 0 && fail.length() == 0) {
				return;
			}
			data.put("open", open).put("flow", flow).put("fail", fail);
		} catch (JSONException e) {
			LogTools.showLogB("性能数据出错：" + e);
			return;
		}
		agreeMentImplVolley.updatePerformance(new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "性能数据上传返回：" + response);
				// Failed requests survive a non-200 reply for the next upload; if the upload
				// itself fails at network level, the protocol layer records this upload's URL as
				// one more failed request.
				if (200 == Result.parse(response).getCode() && null != collectionBiz.getFailUrls()) {
					collectionBiz.getFailUrls().clear();
				}
			}
		}, data.toString(), null);
	}

	/**
	 * Does nothing: the shared listener and protocol object stay alive.
	 */
	@Override
	public void release() {
	}
}
