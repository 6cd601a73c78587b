/*
 * Parses the second-level detail reply of a feed item. With result code 200, it reads url and
 * surl, the optional comment count, comment flag and hurl, the "content" array and the "recommend"
 * array. The content entries are built by FlowNewsType.parse, and the recommended items by
 * Recommend.parse. Any exception makes parse return null, while a non-200 code returns an empty
 * detail object.
 */
package com.alnedex.se.model;

import com.alnedex.se.config.Result;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二级信息流条目的详情 - 财讯类 多图 等布局
 */
public class FlowNewsDetail {

	private String url;
	private int commNum;
	private String surl;
	private boolean manyAd;
	private int iscomm;
	/**
	 * Counted by FlowNewsType.parse from the ad entries of "content".
	 */
	private int adCount;
	/**
	 * 详情正文的内容类型列表
	 */
	private ArrayList<FlowNewsType> newsTypeList = new ArrayList<FlowNewsType>(5);

	/**
	 * Stays null when the reply has no "recommend" array.
	 */
	private ArrayList<Recommend> recommendList;
	private String hurl;

	@Override
	public String toString() {
		return super.toString();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCommNum() {
		return commNum;
	}

	public void setCommNum(int commNum) {
		this.commNum = commNum;
	}

	public String getSurl() {
		return surl;
	}

	public void setSurl(String surl) {
		this.surl = surl;
	}

	public ArrayList<FlowNewsType> getNewsTypeList() {
		return newsTypeList;
	}

	public void setNewsTypeList(ArrayList<FlowNewsType> newsTypeList) {
		this.newsTypeList = newsTypeList;
	}

	public ArrayList<Recommend> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(ArrayList<Recommend> recommendList) {
		this.recommendList = recommendList;
	}

	public boolean isManyAd() {
		return manyAd;
	}

	public void setManyAd(boolean manyAd) {
		this.manyAd = manyAd;
	}

	public String getHurl() {
		return hurl;
	}

	public void setHurl(String hurl) {
		this.hurl = hurl;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getIscomm() {
		return iscomm;
	}

	public void setIscomm(int iscomm) {
		this.iscomm = iscomm;
	}

	public static FlowNewsDetail parse(JSONObject jsoObject) {
		FlowNewsDetail flowNews = new FlowNewsDetail();
		String jsonStr = jsoObject.toString();
		try {
			LogTools.showLog("FlowNewsinfo", " FlowNewsDetail json:" + jsonStr);
			if (StringTools.isNotEmpty(jsonStr)) {
				Result result = Result.parse(jsoObject);
				if (200 == result.getCode()) {
					// url and surl are required: getString throws when either is missing, and the
					// outer catch then returns null. An empty value leaves the field null.
					String url = jsoObject.getString("url");
					if (StringTools.isNotEmpty(url)) {
						flowNews.setUrl(url);
					}
					String surl = jsoObject.getString("surl");
					if (StringTools.isNotEmpty(surl)) {
						flowNews.setSurl(surl);
					}

					/**
					 * 评论数量
					 */
					if (jsoObject.has("commnum")) {
						// commnum stays 0 when the key is absent.
						int commNum = jsoObject.getInt("commnum");
						flowNews.setCommNum(commNum);
						LogTools.showLog("dev.log","commnum:" + commNum + " surl:" + surl);
					}

					// 若不返回则为0
					if (jsoObject.has("iscomm")) {
						int iscomm = jsoObject.getInt("iscomm");
						flowNews.setIscomm(iscomm);
						LogTools.showLog("dev.log","------------iscomm:"+iscomm);
					}

					if (jsoObject.has("hurl")) {
						flowNews.setHurl(jsoObject.getString("hurl"));
					}
					JSONArray data = null;
					try {
						// A missing or non-array "content" is ignored, and newsTypeList stays
						// empty.
						data = jsoObject.getJSONArray("content");
					} catch (JSONException e) {

					}

					if (data != null) {
						// The detail object itself is passed along so FlowNewsType.parse can
						// update it while building the entries; the results are appended to the
						// existing list.
						flowNews.getNewsTypeList().addAll(FlowNewsType.parse(data, flowNews));
					}

					JSONArray recommendArray = null;
					try {
						recommendArray = jsoObject.getJSONArray("recommend");
					} catch (JSONException e) {
						// A missing "recommend" is only logged and does not fail the parse.
						LogTools.showLog("FlowNewsinfo", "解析二级详情 recommend exception:" + e.getMessage());
					}

					if (recommendArray != null) {
						flowNews.setRecommendList(Recommend.parse(recommendArray));
					}

				}
			}
		} catch (Exception e) {
			// This also catches failures from FlowNewsType.parse and Recommend.parse, so a bad
			// content or recommend entry discards the whole detail.
			flowNews = null;
		}

		return flowNews;
	}

}
