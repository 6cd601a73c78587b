/*
 * Manages favorites in two ways: save, list and delete on the server through AgreeMentImplVolley,
 * and deprecated local versions through NewsMyfavoriteDao. Each server method stores its callback
 * in a field and then sends the request. The matching listener built in the constructor checks the
 * code and reports to that field, so the newest call of each kind receives the replies. Save and
 * delete turn every item into a JSON object and send the whole JSONArray as a string, and a single
 * item that fails to compose stops the request before anything is sent. The DAO is created on the
 * first deprecated call, using the Context passed to that call.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.dao.NewsMyfavoriteDao;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏功能（保存，获取，删除）
 */
public class FavBiz implements CanReleaseBiz {
	
	private DownloadCallback<FlowNews> callback;
	private DownloadCallback<Result> updateCallback;
	private DownloadCallback<Result> deleteCallback;
	private AgreeMentImplVolley agreeMentImplVolley;
	private static FavBiz favBiz;
	/**
	 * Each listener reads a different callback field: updateCallback, callback or deleteCallback.
	 */
	private Response.Listener<JSONObject> updateListener, getListener, deleteListener;
	private NewsMyfavoriteDao myfavoriteDao;
	
	public static synchronized FavBiz newInstance(Context context) {
		if (null == favBiz) {
			favBiz = new FavBiz(context);
		}
		return favBiz;
	}

	private FavBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		updateListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("fav", response.toString());
				// A reply that arrives while the callback field is null is dropped after logging.
				if (null != updateCallback) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						updateCallback.onSuccess(result);
					} else {
						updateCallback.onFailure(response.toString());
					}
				}
			}
		};
		
		getListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("fav", response.toString());
				if (null != callback) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						// FlowNews.parseCollection reads the whole response, not a nested field.
						FlowNews flowNews = FlowNews.parseCollection(response);
						callback.onSuccess(flowNews);
					} else {
						callback.onFailure(response.toString());
					}
				}
			}
		};
		
		deleteListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (null != deleteCallback) {
					Result result = Result.parse(response);
					if (200 == result.getCode()) {
						deleteCallback.onSuccess(result);
					} else {
						deleteCallback.onFailure(response.toString());
					}
				}
			}
		};
	}
	
	/**
	 * 保存收藏
	 * @param newsinfos
	 * @param context
	 */
	@Deprecated
	public boolean save(List<FlowNewsinfo> newsinfos, Context context) {
		if (null == myfavoriteDao) {
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		}
		return myfavoriteDao.insertNewsMyfavorite(newsinfos);
	}
	
	/**
	 * 保存收藏
	 * @param collectionSaveInfos
	 * @param callback
	 */
	public void save(List<CollectionSaveInfo> collectionSaveInfos, DownloadCallback<Result> callback) {
		updateCallback = callback;
		JSONArray array = new JSONArray();
		// Items keep their list order. For example, three infos become an array of three objects.
		for (CollectionSaveInfo info : collectionSaveInfos) {
			JSONObject object;
			try {
				object = CollectionSaveInfo.commpose(info);
			} catch (JSONException e) {
				LogTools.showLogB("");
				callback.onFailure("commpose collectionSaveInfo fail");
				// Returning here means no partial list is ever sent, and the request never starts.
				return;
			}
			array.put(object);
		}
		// The body is the array serialized as a single JSON string.
		agreeMentImplVolley.updateCollect(updateListener, callback, array.toString());
	}
	
	/**
	 * 获取所有的收藏
	 * @param num
	 * @param pgn
	 * @param callback
	 */
	public void getAllFav( int num,int pgn, DownloadCallback<FlowNews> callback) {
		this.callback = callback;
		agreeMentImplVolley.getCollectList(getListener, callback, num, pgn);
	}
	

	/**
	 * 删除收藏
	 * @param deleteInfos
	 * @param callback
	 */
	public void deleteFav(List<DeleteInfo> deleteInfos, DownloadCallback<Result> callback) {
		deleteCallback = callback;
		JSONArray array = new JSONArray();
		for (DeleteInfo info : deleteInfos) {
			JSONObject object;
			try {
				object = DeleteInfo.commpose(info);
			} catch (JSONException e) {
				LogTools.showLogB("");
				callback.onFailure("commpose deleteinfo fail");
				return;
			}
			array.put(object);
		}
		// deleteCallback is the same object as callback at this point.
		agreeMentImplVolley.deleteFav(deleteListener, array.toString(), deleteCallback);
	}
	
	/**
	 * 获取所有的收藏
	 * @param context
	 * @return
	 */
	@Deprecated
	public List<FlowNewsinfo> getAllFav(Context context) {
		if (null == myfavoriteDao) {
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		}
		// The empty condition selects every row, and the order clause puts the newest collectTime
		// first.
		return myfavoriteDao.findByCondition("", " ORDER BY collectTime desc");
	}
	
	/**
	 * 删除
	 * @param newsinfos
	 * @param context
	 */
	@Deprecated
	public void delete(List<FlowNewsinfo> newsinfos, Context context) {
		if (null == myfavoriteDao) {
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		}
		// A null list deletes nothing; the DAO is still created.
		if (null != newsinfos) {
			myfavoriteDao.deleteByCondition(newsinfos);
		}
	}
	
	/**
	 * 删除所有
	 * @param context 上下文
	 */
	@Deprecated
	public void deleteAll(Context context) {
		if (null == myfavoriteDao) {
			myfavoriteDao = NewsMyfavoriteDao.getInstance(context);
		}
		myfavoriteDao.delAllNewsMyfavorite();
	}
	
	
	@Override
	public void release() {
	}
}
