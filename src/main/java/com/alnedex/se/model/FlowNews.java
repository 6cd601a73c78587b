/*
 * Turns the "data" array of a feed reply into a list of FlowNewsinfo items. parse reorders the
 * list: it keeps the last text-only item and puts it near the top, and it moves one chosen banner
 * item to index 0. parseCollection keeps the server's order. On a JSONException, the error is
 * logged and the items parsed so far are returned. Parcelling carries size, the raw JSON and the
 * list, but not ctm.
 */
package com.alnedex.se.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流新闻列表
 */
public class FlowNews implements Parcelable {
	/**
	 * 图片和标题系数的阈值，大于该值且图片足够宽的条目作为banner
	 */
	private static final float BANNER = 1.3f;
	private int size;
	private long ctm;
	private String orignalJson;

	public long getCtm() {
		return ctm;
	}

	public void setCtm(long ctm) {
		this.ctm = ctm;
	}

	private ArrayList<FlowNewsinfo> newsinfos;

	public FlowNews() {
		newsinfos = new ArrayList<FlowNewsinfo>();

	}

	/**
	 * A ctm of 0 means the current time is used; the same ctm is stored on the list and passed to
	 * every item.
	 */
	public static FlowNews parse(JSONObject jsonObject, long ctm) {
		FlowNews flowNews = new FlowNews();
		flowNews.setOrignalJson(jsonObject.toString());
		// The threshold starts at 1.3 and rises to each chosen candidate's s, so the wide item
		// with the highest s wins. Example: s=1.5 at width 640 is picked; s=1.4 at width 800 does
		// not beat it; s=2.0 at width 500 fails the width check.
		float bannerS = BANNER;
		FlowNewsinfo tempNewsBanner = null;
		FlowNewsinfo tempText = null;
		boolean enforcementBanner = false;

		try {
			JSONArray array = jsonObject.getJSONArray("data");
			if (ctm == 0) {
				ctm = System.currentTimeMillis();
			}
			flowNews.setCtm(ctm);
			for (int i = 0; i < array.length(); i++) {
				FlowNewsinfo newsinfo = FlowNewsinfo.parse(array.getJSONObject(i), ctm);
				if (newsinfo != null) {
					// A server-flagged banner is added at once and stops any later pick by score.
					// A later flagged item replaces an earlier one, and an earlier pick by score
					// is replaced as well.
					if (newsinfo.getBanner() == 1) {
						tempNewsBanner = newsinfo;
						enforcementBanner = true;
						bannerS = tempNewsBanner.s;
						flowNews.setNewsinfo(tempNewsBanner);
						continue;
					}

					if (newsinfo.s > bannerS && newsinfo.getImgs().getWd() >= 600 && !enforcementBanner) {
						tempNewsBanner = newsinfo;
						bannerS = tempNewsBanner.s;
					}
					// Text-only items are not added during the loop; each one overwrites tempText.
					if (StringTools.isEmpty(newsinfo.getImgurl())) {
						tempText = newsinfo;
						continue;

					}
					flowNews.setNewsinfo(newsinfo);
				}
			}

			// 纯文本条目只保留最后一条，插入到第三个位置
			if (tempText != null) {
				// Math.min keeps the index in range: if the list holds one item, the text item
				// goes to index 1.
				flowNews.setNewsinfo(tempText, Math.min(2, flowNews.getNewsinfos().size()));
			}

			if (tempNewsBanner != null) {
				tempNewsBanner.setBanner(1);
				// The banner is removed from its place and then inserted at 0, so the text item
				// can shift. Example: [A,B,C] with banner C becomes [A,B,T,C] after the text
				// insert, then [C,A,B,T].
				flowNews.getNewsinfos().remove(tempNewsBanner);
				flowNews.setNewsinfo(tempNewsBanner, 0);
			}

		} catch (JSONException e) {
			LogTools.showLogB("解析一级页面信息数组报错：" + e);
		}

		return flowNews;
	}

	/**
	 * No banner or text handling is done here, and ctm is always the current time.
	 */
	public static FlowNews parseCollection(JSONObject jsonObject) {
		FlowNews flowNews = new FlowNews();
		flowNews.setOrignalJson(jsonObject.toString());
		try {
			JSONArray array = jsonObject.getJSONArray("data");

			long ctm = System.currentTimeMillis();
			flowNews.setCtm(ctm);
			for (int i = 0; i < array.length(); i++) {
				FlowNewsinfo newsinfo = FlowNewsinfo.parse(array.getJSONObject(i), ctm);
				if (newsinfo != null)
					flowNews.setNewsinfo(newsinfo);
			}
		} catch (JSONException e) {
			LogTools.showLogB("解析收藏页面信息数组报错：" + e);
		}

		return flowNews;
	}

	public static FlowNews parse(JSONObject jsonObject) {
		return parse(jsonObject, 0);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public ArrayList<FlowNewsinfo> getNewsinfos() {
		return newsinfos;
	}

	public void setNewsinfo(FlowNewsinfo newsinfo) {
		newsinfos.add(newsinfo);
	}

	public void setNewsinfo(FlowNewsinfo newsinfo, int index) {
		newsinfos.add(index, newsinfo);
	}

	public void setOrignalJson(String orignalJson) {
		this.orignalJson = orignalJson;
	}

	@Override
	public String toString() {
		// Returns the raw JSON the list was parsed from, not a description of the items.
		return this.orignalJson;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<FlowNews> CREATOR = new Parcelable.Creator<FlowNews>() {

		@Override
		public FlowNews[] newArray(int size) {
			return new FlowNews[size];
		}

		@Override
		public FlowNews createFromParcel(Parcel source) {
			return new FlowNews(source);
		}
	};

	/**
	 * Fields are read in the same order writeToParcel writes them. ctm is not in the parcel, so it
	 * is 0 after unparcelling.
	 */
	public FlowNews(Parcel in) {
		size = in.readInt();
		orignalJson = in.readString();
		newsinfos = in.readArrayList(FlowNewsinfo.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size);
		dest.writeString(orignalJson);
		dest.writeList(newsinfos);
	}
}
