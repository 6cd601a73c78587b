/*
 * Holds one shared, lazily created store for the news screens on display. Each added screen
 * (FlowNews) is kept in order, and its items are also flattened into one list, while loaded
 * details are cached by item id. Removing a screen drops its items and their cached details
 * together, so the three collections stay in step. The pool also tracks the current item and
 * passes mode-change requests to a single registered callback.
 */
package com.alnedex.newpiflow.model;

import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataPool {

	private static DataPool dataPool;
	private ArrayList<FlowNews> flowNews = new ArrayList<FlowNews>();
	private ArrayList<FlowNewsinfo> flowNewsinfos = new ArrayList<FlowNewsinfo>(3);
	private HashMap<String, FlowNewsDetail> detailsMap = new HashMap<String, FlowNewsDetail>(3);
	private FlowNewsinfo currentInfo;
	private ChangeModeCallBack mChangeModeCallBack;

	/**
	 * 每屏的数据列表
	 * @return
	 */
	public ArrayList<FlowNews> getFlowNews() {
		// Returns the live list, not a copy, so changes made by callers alter the pool itself.
		return flowNews;
	}

	/**
	 * 单个图文实体列表
	 * @return
	 */
	public ArrayList<FlowNewsinfo> getFlowNewsinfos() {
		return flowNewsinfos;
	}

	/**
	 * 保存数详情历史缓存
	 * @return
	 */
	public HashMap<String, FlowNewsDetail> getDetailsMap() {
		return detailsMap;
	}

	private DataPool (){

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; later calls return
	 * that same instance.
	 */
	public synchronized  static DataPool newInstance(){
		if(dataPool == null){
			dataPool = new DataPool();
		}
		return dataPool;
	}

	/**
	 * Clears all data but keeps currentInfo and the registered callback.
	 */
	public void release(){
		flowNews.clear();
		flowNewsinfos.clear();
		detailsMap.clear();
	}

	/**
	 * 添加一屏的图片数据
	 * @param flows
	 */
	public void addFlowNews(FlowNews flows){
		flowNews.add(flows);
		// With a null screen, the null is still stored in flowNews and then this line throws.
		flowNewsinfos.addAll(flows.getNewsinfos());
	}

	/**
	 * 移除一屏的图片数据
	 * @param flows
	 */
	public void removeFlowNews(FlowNews flows){

		LogTools.showLog("wf","removeFlowNews FlowNews："+flows);
		int size = flowNews.size();
		if(size > 0){
			int rmIndex= 0;
			boolean sucess = false;
			int i = 0;
			size = flowNews.size();
			for (; i < size; i++) {
				FlowNews ns = flowNews.get(i);
				String json = ns.toString();
				// Screens match by toString compared ignoring case, not by identity, so an
				// equal-looking copy finds the stored screen; only the first match is removed.
				if(json.equalsIgnoreCase(flows.toString())){
					sucess = true;
					rmIndex= i;
					break;
				}
			}
			LogTools.showLog("wf","removeFlowNews sucess："+sucess);
			if(sucess){
				FlowNews news = flowNews.remove(rmIndex);
				List<FlowNewsinfo> newsinfos = news.getNewsinfos();
				size = newsinfos.size();
				for (i = 0; i < size; i++){
					String id = newsinfos.get(i).getId();
					detailsMap.remove(id);
				}
				// removeAll drops every entry equal to any of the screen's items, so equal items
				// held for other screens are removed too.
				flowNewsinfos.removeAll(newsinfos);
				size = flowNews.size();
				LogTools.showLog("wf","removeFlowNews 剩余几屏："+size);
				LogTools.showLog("wf","removeFlowNews 剩余多少条："+flowNewsinfos.size());
			}
		}
	}

	public void removeNewsAll(){
		flowNews.clear();
		flowNewsinfos.clear();
	}

	public void removeDetailMap(){
		detailsMap.clear();
	}

	public void removeDataAll(){
		removeNewsAll();
		removeDetailMap();
	}

	public int getCurrentInfoIndex(){
		// Returns -1 when currentInfo is not in the flattened list, for example after its screen
		// was removed.
		return flowNewsinfos.indexOf(currentInfo);
	}

	public FlowNewsinfo getCurrentInfo() {
		return currentInfo;
	}

	public void setCurrentInfo(FlowNewsinfo currentInfo) {
		this.currentInfo = currentInfo;
	}

	public static interface ChangeModeCallBack{
		public void changeMode();
	}

	public void changeMode(){
		// Does nothing until a callback has been registered.
		if(mChangeModeCallBack != null)
			mChangeModeCallBack.changeMode();
	}

	public void setmChangeModeCallBack(ChangeModeCallBack mModeCallBack) {
		this.mChangeModeCallBack = mModeCallBack;
	}
}
