/*
 * Parses each element of a detail body array into a segment typed as image, ad or text, counting
 * ad segments on the owning FlowNewsDetail as it goes.
 */
package com.alnedex.se.model;

import com.alnedex.se.model.multimedia.Imgs;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情正文的一段：文字段、图片段或广告段
 */
public class FlowNewsType {

	public static final int TYPE_IMAGE = 1;
	/** 详情页app广告段：ad 为 {adtype,name,title,info,adid,apk,pkg,cls}，由 DetailLayout 读取 */
	public static final int TYPE_AD = 2;

	private int type;
	private String txt;
	private Imgs img;
	private JSONObject ad;

	/**
	 * 解析正文数组，detail 为所属详情（广告段计入它的 adCount 和 manyAd）；出错时抛出，由 FlowNewsDetail.parse 处理
	 */
	public static ArrayList<FlowNewsType> parse(JSONArray array, FlowNewsDetail detail) throws JSONException {
		ArrayList<FlowNewsType> list = new ArrayList<FlowNewsType>(array.length());
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			FlowNewsType newsType = new FlowNewsType();
			// type is required; any value other than TYPE_IMAGE or TYPE_AD, including 0, is read
			// as text and then needs a txt string, or getString throws.
			newsType.type = object.getInt("type");
			if (TYPE_IMAGE == newsType.type) {
				newsType.img = Imgs.parse(object.getJSONObject("img"));
			} else if (TYPE_AD == newsType.type) {
				newsType.ad = object.getJSONObject("ad");
				// Incrementing before the comparison makes manyAd false after the first ad and
				// true from the second; with three ads and a starting adCount of 0, adCount ends
				// at 3.
				detail.setAdCount(detail.getAdCount() + 1);
				detail.setManyAd(detail.getAdCount() > 1);
			} else {
				newsType.txt = object.getString("txt");
			}
			list.add(newsType);
		}
		return list;
	}

	public int getType() {
		return type;
	}

	public String getTxt() {
		return txt;
	}

	public Imgs getImg() {
		return img;
	}

	public JSONObject getAd() {
		return ad;
	}
}
