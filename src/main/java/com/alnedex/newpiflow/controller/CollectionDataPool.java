/*
 * Keeps the user's favourites in one process-wide instance. Pages of favourites are fetched
 * through PiflowInfoManager into an in-memory list. A comma-terminated id string answers
 * membership checks, and a selection map drives bulk removal. Adding or removing a favourite only
 * updates memory and queues the item in a save or delete cache. saveCollectionInfoOfNet and
 * delOfNet later merge each cache with the entries left on disk, send at most 50 per call and
 * write the unsent or failed rest back to a JSON file.
 */
package com.alnedex.newpiflow.controller;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.account.CollectionSaveInfo;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDataPool {
	/**
	 * Amount first requested, and the step added to num after each non-empty page.
	 */
	private static final int DEFAULT_NUM = 10;
	/**
	 * Upper bound of entries sent in one saveFav or deleteFav request; the rest wait in the file
	 * for the next call.
	 */
	private static final int MAX_SAVE_OR_DEL_NUM = 50;
	private static final String COLLECTION_SAVE_TEXT = "csave.txt";
	private static final String COLLECTION_DEL_TEXT = "cdel.txt";
	boolean isRelease;
	private PiflowInfoManager piflowInfoManager;

	public interface LoadDataCallBack {
		public void onStart();

		public void onLoading();

		public void onSuccess(int successCount);

		public void onFailure();
	}

	public interface DelDataCallBack {
		public void onSuccess();
	}

	/**
	 * Favourites loaded so far minus local removals; select, deSelect and getItem index into this
	 * list.
	 */
	private ArrayList<FlowNewsinfo> collections;
	/**
	 * Separate snapshot filled by setDetailCollectionFlowNewsinfos, so later removals from
	 * collections do not shift it.
	 */
	private ArrayList<FlowNewsinfo> detailCollections;
	/**
	 * Selected entries keyed by id, so selecting the same item twice keeps one entry.
	 */
	private Map<String, FlowNewsinfo> selCollections;
	/**
	 * Items favourited locally and not yet sent or written to the save file.
	 */
	private ArrayList<FlowNewsinfo> collectionSaveCacheList;
	/**
	 * Items removed locally and not yet sent or written to the delete file.
	 */
	private ArrayList<FlowNewsinfo> collectionDelCacheList;

	/**
	 * Comma-terminated list of favourite ids, e.g. "12,34,"; isCollect and the removal regex rely
	 * on every id being followed by a comma.
	 */
	private String ids = "";
	/**
	 * Passed as the first argument of getAllFav together with pgn; grows by DEFAULT_NUM per
	 * non-empty page and drops by one per queued removal.
	 */
	private int num = DEFAULT_NUM;
	private int pgn = 1;
	private boolean isLoading;
	private boolean changed;
	/**
	 * Stamp of the latest loadData call; a response whose captured stamp differs, for example
	 * after release sets this to 0, never reaches the caller's callback.
	 */
	public long loadTime;
	private static CollectionDataPool collectionDataController = null;
	private FlowNewsinfo currentInfo;
	private boolean isEdit;
	private String locationIds;
	private ChangeModeCallBack mChangeModeCallBack;

	public interface ChangeModeCallBack {
		public void changeMode();
	}

	public void setmChangeModeCallBack(ChangeModeCallBack changeModeCallBack) {
		mChangeModeCallBack = changeModeCallBack;

	}

	/**
	 * Private so that getInstance hands out the single shared instance.
	 */
	private CollectionDataPool(Context context) {
		LogTools.showLog("dev_user", "初始化CollectionDataPool！");
		piflowInfoManager = new PiflowInfoManager(context);
		collections = new ArrayList<FlowNewsinfo>();
		detailCollections = new ArrayList<FlowNewsinfo>();
		selCollections = new HashMap<String, FlowNewsinfo>();
		collectionSaveCacheList = new ArrayList<FlowNewsinfo>();
		collectionDelCacheList = new ArrayList<FlowNewsinfo>();
	}

	/**
	 * Starts one page request unless one is already running; a call made while isLoading is true
	 * is dropped without any callback.
	 */
	public void loadData(final LoadDataCallBack loadDataCallBack) {
		if (!isLoading) {
			isLoading = true;
			loadTime = System.currentTimeMillis();

			piflowInfoManager.getAllFav(num, pgn, new DownloadCallback<FlowNews>() {
				// Captures this request's stamp so a later loadData or release can mark its
				// response stale.
				long finalLoadTime = loadTime;

				@Override
				public void onStart() {
					if (loadDataCallBack != null) {
						loadDataCallBack.onStart();
					}
				}

				@Override
				public void onSuccess(FlowNews t) {
					LogTools.showLog("collection", "onSuccess           ");

					// Stale responses add nothing and report nothing, but isLoading is still
					// cleared below.
					if (finalLoadTime == loadTime) {
						List<FlowNewsinfo> flowNewsinfos = t.getNewsinfos();
						int nCount = 0;
						// In edit mode the page is dropped, paging does not advance and onSuccess
						// reports 0.
						if (flowNewsinfos != null && flowNewsinfos.size() > 0 && !isEdit) { 
							for (int i = 0; i < flowNewsinfos.size(); i++) {
								// Items with an image URL get a 600 by 600 jpg descriptor, others
								// one sized 0 by 0.
								int wh = 0;
								if (StringTools.isNotEmpty(flowNewsinfos.get(i).getImgurl())) {
									wh = 600;
								}
								Imgs imgs = new Imgs("jpg", wh, wh, flowNewsinfos.get(i).getImgurl());
								flowNewsinfos.get(i).setImgs(imgs);
								String id = flowNewsinfos.get(i).getId();
								collections.add(flowNewsinfos.get(i));
								ids += id + ",";
								locationIds += id + ",";
								nCount++;
							}
							// Paging advances only when items arrived, so an empty page requests
							// the same pgn next time.
							num += DEFAULT_NUM;
							pgn++;
						}
						if (loadDataCallBack != null) {
							loadDataCallBack.onSuccess(nCount);
						}
					}
					isLoading = false;
				}

				@Override
				public void onLoading(String speed, long download, int progress) {
					if (loadDataCallBack != null) {
						loadDataCallBack.onLoading();
					}
				}

				@Override
				public void onFailure(String strMsg) {
					// Cleared before the stamp check so a stale failed request never blocks later
					// loads.
					isLoading = false;
					if (finalLoadTime == loadTime) {
						if (loadDataCallBack != null) {
							loadDataCallBack.onFailure();
						}
					}
					LogTools.showLog("collection", "onFailure           strMsg：" + strMsg);
				}
			});
		}
	}

	public void reSet(Context context) {

	}

	public FlowNewsinfo getCurrentInfo() {
		return currentInfo;
	}

	public void setCurrentInfo(FlowNewsinfo currentInfo) {
		this.currentInfo = currentInfo;
	}

	public int getCollectionCurrentInfoIndex() {
		return collections.indexOf(currentInfo);
	}

	public ArrayList<FlowNewsinfo> getCollectionFlowNewsinfos() {
		return collections;
	}

	public ArrayList<FlowNewsinfo> getDetailCollectionFlowNewsinfos() {
		return detailCollections;
	}

	/**
	 * Rebuilds the snapshot from the current collections; both lists then hold the same item
	 * objects.
	 */
	public void setDetailCollectionFlowNewsinfos() {
		detailCollections.clear();
		for (FlowNewsinfo newsInfo : collections) {
			detailCollections.add(newsInfo);
		}
	}

	/**
	 * Lazily creates the shared instance; the Context of the first call builds the
	 * PiflowInfoManager and later Contexts are ignored.
	 */
	public static CollectionDataPool getInstance(Context context) {
		if (collectionDataController == null) {
			collectionDataController = new CollectionDataPool(context);
		}

		return collectionDataController;

	}

	/**
	 * Removes one favourite locally: a pending save with the same id is dropped, the item leaves
	 * collections, it is queued for deletion and its id leaves ids. Matching is by id, not by
	 * reference.
	 */
	public void delCollect(FlowNewsinfo newsInfo) {
		LogTools.showLog("dev_user", "移除 ： " + newsInfo.getTitle());
		changed = true;
		for (int i = 0; i < collectionSaveCacheList.size(); i++) {
			if (newsInfo.getId().equals(collectionSaveCacheList.get(i).getId())) {
				collectionSaveCacheList.remove(i);
				break;
			}
		}
		for (int i = 0; i < collections.size(); i++) {
			if (newsInfo.getId().equals(collections.get(i).getId())) {
				collections.remove(i);
				num--;
				break;
			}
		}
		collectionDelCacheList.add(newsInfo);
		// The lookbehind matches only at the start or after a comma, so removing 34 from "134,34,"
		// leaves "134,".
		ids = ids.replaceAll("(?<=^|,)" + newsInfo.getId() + ",", "");
	}

	/**
	 * Cancels a pending deletion with the same id and queues the item for saving; collections is
	 * not changed here.
	 */
	public void collect(FlowNewsinfo newsInfo) {
		for (int i = 0; i < collectionDelCacheList.size(); i++) {
			if (newsInfo.getId().equals(collectionDelCacheList.get(i).getId())) {
				collectionDelCacheList.remove(i);
				break;
			}
		}
		ids += newsInfo.getId() + ",";
		collectionSaveCacheList.add(newsInfo);
		LogTools.showLog("collection", "collect  ids " + ids);
	}

	/**
	 * Puts file entries first, then the save cache, and sends the first 50. Example: 30 on disk
	 * and 25 cached give 55; 50 are sent and 5 stay in collectionSaveInfos. On success those 5 are
	 * written back to the file. On failure or without a network, all 55 are written.
	 */
	public void saveCollectionInfoOfNet(final Context context) {
		final List<CollectionSaveInfo> collectionSaveInfos = new ArrayList<CollectionSaveInfo>();
		List<CollectionSaveInfo> collectionSaveInfosTemp = getLocalSaveInfos(context);
		if (collectionSaveInfosTemp != null && collectionSaveInfosTemp.size() > 0) {
			collectionSaveInfos.addAll(collectionSaveInfosTemp);
		}
		// The cache entries taken into this send; entries queued while it is in flight stay cached.
		final List<FlowNewsinfo> cached = new ArrayList<FlowNewsinfo>(collectionSaveCacheList);
		int size = collectionSaveCacheList.size();
		for (int i = 0; i < size; i++) {
			CollectionSaveInfo collectionSaveInfo = new CollectionSaveInfo();
			collectionSaveInfo.setId(this.collectionSaveCacheList.get(i).getId());
			collectionSaveInfo.setType(this.collectionSaveCacheList.get(i).getType());
			collectionSaveInfos.add(collectionSaveInfo);
		}
		final List<CollectionSaveInfo> collectionSaveInfosTemp2 = new ArrayList<CollectionSaveInfo>();
		size = collectionSaveInfos.size();
		for (int i = 0; i < size; i++) {
			// Takes entries from the front, so collectionSaveInfos keeps only what did not fit in
			// this batch.
			collectionSaveInfosTemp2.add(collectionSaveInfos.remove(0));
			if (i >= MAX_SAVE_OR_DEL_NUM - 1) {
				break;
			}
		}
		if (collectionSaveInfosTemp2.size() > 0) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				piflowInfoManager.saveFav(collectionSaveInfosTemp2, new DownloadCallback<Result>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Result t) {
						// Removed here regardless of whether the following write succeeds.
						collectionSaveCacheList.removeAll(cached);
						saveCollectionSaveInfoToLocal(collectionSaveInfos, cached, context);
						LogTools.showLog("collection", "saveCollectionInfoOfNet onSuccess");
					}

					@Override
					public void onLoading(String speed, long download, int progress) {
					}

					@Override
					public void onFailure(String strMsg) {
						// Puts the batch back in front so the file keeps the original order for
						// the next attempt.
						collectionSaveInfos.addAll(0, collectionSaveInfosTemp2);
						saveCollectionSaveInfoToLocal(collectionSaveInfos, cached, context);
						LogTools.showLog("saveCollectionSaveInfoToLocal", "strMsg  : " + strMsg);
					}
				});

			} else {
				collectionSaveInfos.addAll(0, collectionSaveInfosTemp2);
				saveCollectionSaveInfoToLocal(collectionSaveInfos, cached, context);
			}
		}
	}

	/**
	 * Overwrites the save file with the list as a JSON array. A null or empty list writes "".
	 * cached names the cache entries that the list now holds.
	 */
	private void saveCollectionSaveInfoToLocal(List<CollectionSaveInfo> collectionSaveInfos, List<FlowNewsinfo> cached, Context context) {
		String jsonStr = "";
		if (collectionSaveInfos != null && collectionSaveInfos.size() > 0) {
			JSONArray array = new JSONArray();
			for (CollectionSaveInfo info : collectionSaveInfos) {
				JSONObject object = null;
				try {
					object = CollectionSaveInfo.commpose(info);
				} catch (JSONException e) {
				}
				array.put(object);
				jsonStr = array.toString();
			}
		}
		try {
			StringTools.saveJsonStrToFile(jsonStr, getCollectionSavePath(context));
			// These cache entries are dropped only when the write succeeds, because they now live
			// in the file.
			collectionSaveCacheList.removeAll(cached);
		} catch (IOException e) {
		}
		LogTools.showLog("saveCollectionSaveInfoToLocal", "saveCollection  Save  Info   To   Local");
	}

	public int getCount() {
		return collections.size();
	}

	/**
	 * index must be valid for collections; the selection is keyed by that item's id.
	 */
	public void select(int index) {
		selCollections.put(collections.get(index).getId(), collections.get(index));
	}

	public void selectAll() {
		selCollections.clear();
		for (int i = 0; i < collections.size(); i++) {
			selCollections.put(collections.get(i).getId(), collections.get(i));
		}
	}

	public void deSelect(int index) {
		selCollections.remove(collections.get(index).getId());
	}

	public void deSelectAll() {
		selCollections.clear();
	}

	public int getSelCount() {
		return selCollections.size();
	}

	/**
	 * Drops the selected items from collections and ids only. Unlike delSelect(DelDataCallBack),
	 * it queues nothing for delOfNet and leaves num unchanged.
	 */
	public void delSelect() {
		changed = true;
		Set<String> keySet = selCollections.keySet();
		for (String key : keySet) {
			collections.remove(selCollections.get(key));
			ids = ids.replaceAll("(?<=^|,)" + key + ",", "");
		}
		selCollections.clear();
	}

	/**
	 * An empty list never counts as all selected.
	 */
	public boolean isAllSelect() {
		return collections.size() != 0 && selCollections.size() == collections.size();
	}

	/**
	 * The leading comma lets the first id match too: ",12,34," contains ",34," but not ",3,".
	 */
	public boolean isCollect(String id) {
		return ("," + ids).contains("," + id + ",");
	}

	public int selCount() {
		return selCollections.size();
	}

	/**
	 * Like delSelect(), but also queues each removed item for delOfNet and lowers num. The
	 * callback runs synchronously after the selection is cleared.
	 */
	public void delSelect(final DelDataCallBack delDataCallBack) {
		Set<String> keySet = selCollections.keySet();
		changed = true;
		for (String key : keySet) {
			collections.remove(selCollections.get(key));
			collectionDelCacheList.add(selCollections.get(key));
			ids = ids.replaceAll("(?<=^|,)" + key + ",", "");
			num--;
		}
		selCollections.clear();
		if (delDataCallBack != null) {
			delDataCallBack.onSuccess();
		}
	}

	/**
	 * Same merging, 50-entry batching and write-back as saveCollectionInfoOfNet, applied to the
	 * delete file and delete cache through deleteFav.
	 */
	public void delOfNet(final Context context) {
		final List<DeleteInfo> deleteInfos = new ArrayList<DeleteInfo>();
		List<DeleteInfo> deleteInfosTemp = getLocalDelInfos(context);
		if (deleteInfosTemp != null && deleteInfosTemp.size() > 0) {
			deleteInfos.addAll(deleteInfosTemp);
		}
		// Snapshot of the cache entries in this send; they leave the cache only after a successful
		// request or file write.
		final List<FlowNewsinfo> cached = new ArrayList<FlowNewsinfo>(collectionDelCacheList);
		int size = collectionDelCacheList.size();
		for (int i = 0; i < size; i++) {
			DeleteInfo deleteInfo = new DeleteInfo();
			deleteInfo.setId(this.collectionDelCacheList.get(i).getId());
			deleteInfo.setType(this.collectionDelCacheList.get(i).getType());
			deleteInfos.add(deleteInfo);
		}
		final List<DeleteInfo> deleteInfosTemp2 = new ArrayList<DeleteInfo>();
		size = deleteInfos.size();
		for (int i = 0; i < size; i++) {
			deleteInfosTemp2.add(deleteInfos.remove(0));
			if (i >= MAX_SAVE_OR_DEL_NUM - 1) {
				break;
			}
		}
		if (deleteInfosTemp2.size() > 0) {
			if (NetWorkUtil.isNetworkAvailable(context)) {
				piflowInfoManager.deleteFav(deleteInfosTemp2, new DownloadCallback<Result>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(Result t) {
						collectionDelCacheList.removeAll(cached);
						saveDelInfoToLocal(deleteInfos, cached, context);
					}

					@Override
					public void onLoading(String speed, long download, int progress) {
					}

					@Override
					public void onFailure(String strMsg) {
						deleteInfos.addAll(0, deleteInfosTemp2);
						saveDelInfoToLocal(deleteInfos, cached, context);
					}
				});

			} else {
				deleteInfos.addAll(0, deleteInfosTemp2);
				saveDelInfoToLocal(deleteInfos, cached, context);
			}
		}
	}

	/**
	 * If any entry fails to compose, this returns before writing. The file keeps its previous
	 * content and the delete cache is not cleared. cached names the cache entries that the list
	 * now holds.
	 */
	private void saveDelInfoToLocal(List<DeleteInfo> deleteInfos, List<FlowNewsinfo> cached, Context context) {
		String jsonStr = "";
		if (deleteInfos != null && deleteInfos.size() > 0) {
			JSONArray array = new JSONArray();
			for (DeleteInfo info : deleteInfos) {
				JSONObject object;
				try {
					object = DeleteInfo.commpose(info);
				} catch (JSONException e) {
					return;
				}
				array.put(object);
			}
			jsonStr = array.toString();
		}
		try {
			StringTools.saveJsonStrToFile(jsonStr, getCollectionDelPath(context));
			collectionDelCacheList.removeAll(cached);
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null rather than throwing for an index outside the list.
	 */
	public FlowNewsinfo getItem(int index) {
		return collections.size() > index && index >= 0 ? collections.get(index) : null;
	}

	public boolean isSelect(String id) {
		return selCollections.containsKey(id);
	}

	/**
	 * Resets loaded data, selection, paging and flags; ids and both pending caches are kept.
	 * Zeroing loadTime makes any in-flight response stale.
	 */
	public void release() {
		collections.clear();
		detailCollections.clear();
		selCollections.clear();
		num = DEFAULT_NUM;
		pgn = 1;
		isLoading = false;
		changed = false;
		isEdit = false;
		loadTime = 0;
		LogTools.showLog("collection", "                       release");
	}

	public void changeMode() {
		if (mChangeModeCallBack != null) {
			mChangeModeCallBack.changeMode();
		}
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public void setEdit(boolean b) {
		this.isEdit = b;
	}

	public static String getCollectionSavePath(Context context) {
		return BitmapCommonUtils.getDiskCacheDir(context, COLLECTION_SAVE_TEXT);
	}

	public static String getCollectionDelPath(Context context) {
		return BitmapCommonUtils.getDiskCacheDir(context, COLLECTION_DEL_TEXT);
	}

	/**
	 * Returns null, not an empty list, when the file content is empty or any entry fails to parse,
	 * so one bad entry discards the whole file's list.
	 */
	public List<DeleteInfo> getLocalDelInfos(Context context) {
		List<DeleteInfo> deleteInfos = new ArrayList<DeleteInfo>();
		String jsonStr = StringTools.getJsonString(getCollectionDelPath(context));
		try {
			if (StringTools.isNotEmpty(jsonStr)) {
				JSONArray array = new JSONArray(jsonStr);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					DeleteInfo deleteInfo = new DeleteInfo();
					// Ids are read as numbers and stored back as strings.
					deleteInfo.setId(String.valueOf(object.getLong("id")));
					deleteInfo.setType(object.getInt("type"));
					deleteInfos.add(deleteInfo);
				}
			} else {
				deleteInfos = null;
			}
		} catch (JSONException e) {
			deleteInfos = null;
		}
		return deleteInfos;
	}

	/**
	 * Same format and null rules as getLocalDelInfos, for the save file.
	 */
	public List<CollectionSaveInfo> getLocalSaveInfos(Context context) {
		List<CollectionSaveInfo> collectionSaveInfos = new ArrayList<CollectionSaveInfo>();
		String jsonStr = StringTools.getJsonString(getCollectionSavePath(context));
		try {
			if (StringTools.isNotEmpty(jsonStr)) {
				JSONArray array = new JSONArray(jsonStr);
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject object = array.getJSONObject(i);
					CollectionSaveInfo collectionSaveInfo = new CollectionSaveInfo();
					collectionSaveInfo.setId(String.valueOf(object.getLong("id")));
					collectionSaveInfo.setType(object.getInt("type"));
					collectionSaveInfos.add(collectionSaveInfo);
				}
			} else {
				collectionSaveInfos = null;
			}
		} catch (JSONException e) {
			collectionSaveInfos = null;
		}
		return collectionSaveInfos;
	}
}
