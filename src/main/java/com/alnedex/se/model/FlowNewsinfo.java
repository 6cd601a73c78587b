/*
 * Models one news feed item parsed from JSON, with a display label for its age computed at parse
 * time, and lets it pass between components as a Parcelable. parse fills the fields and the
 * derived image ratio s, and relativeTime turns the publish time into a short age label.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.alnedex.se.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.se.model.multimedia.Imgs;
import com.alnedex.se.tools.LogTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息流新闻条目，也是本地收藏表的一行（id 为主键，imgs 不入库）
 */
public class FlowNewsinfo implements Parcelable {

	private String id;
	private String title;
	private String src;
	/** 发布时间，秒 */
	private long tm;
	/** 相对时间的显示文字 */
	private String time;
	private String snippet;
	private String imgurl;
	private String linkUrl;
	private String lable;
	private int action;
	private int type;
	private int banner;
	private long collectTime;
	/** 图片宽高比 wd/hg，无图为0 */
	public float s;
	private Imgs imgs;

	public FlowNewsinfo() {
	}

	/**
	 * 解析一条新闻，ctm 为取到数据的时间（毫秒），用来算相对时间。没有 id 的条目返回 null
	 */
	public static FlowNewsinfo parse(JSONObject object, long ctm) {
		FlowNewsinfo info = new FlowNewsinfo();
		try {
			// id is read with getString, so a missing id throws and the catch returns null; every
			// other field uses opt methods and falls back to empty text or 0.
			info.id = object.getString("id");
			info.title = object.optString("title");
			info.src = object.optString("src");
			info.tm = object.optLong("tm");
			// The age label is fixed here against ctm and is carried unchanged through the Parcel,
			// so it does not advance while the item is kept.
			info.time = relativeTime(info.tm, ctm);
			info.snippet = object.optString("snippet");
			info.linkUrl = object.optString("url");
			info.lable = object.optString("label");
			info.action = object.optInt("action");
			info.type = object.optInt("type");
			info.banner = object.optInt("banner");
			JSONArray array = object.optJSONArray("imgs");
			Imgs imgs = null == array ? null : Imgs.parse(array);
			if (null != imgs) {
				info.imgurl = imgs.getUrl();
				// The ratio is only set for a positive height, which also avoids dividing by zero;
				// for wd 640 and hg 360, s becomes about 1.78, and otherwise s stays 0.
				if (imgs.getHg() > 0) {
					info.s = imgs.getWd() / (float) imgs.getHg();
				}
			} else {
				// When no Imgs results, an empty Imgs is still assigned so getImgs returns an
				// object, and the URL is read from the flat imgurl field instead.
				imgs = new Imgs();
				info.imgurl = object.optString("imgurl");
			}
			info.imgs = imgs;
		} catch (JSONException e) {
			LogTools.showLogB("解析新闻条目出错：" + e);
			return null;
		}
		return info;
	}

	private static String relativeTime(long tm, long ctm) {
		if (tm <= 0) {
			return "";
		}
		// ctm is milliseconds and tm seconds, hence the division; integer division truncates, so a
		// dis of 7300 seconds falls to the hours branch and shows 2, and a tm later than ctm gives
		// a negative dis and the just-now label.
		long dis = ctm / 1000 - tm;
		if (dis < 60) {
			return "刚刚";
		} else if (dis < 3600) {
			return dis / 60 + "分钟前";
		} else if (dis < 86400) {
			return dis / 3600 + "小时前";
		}
		return dis / 86400 + "天前";
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSrc() {
		return src;
	}

	public String getTime() {
		return time;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLable() {
		return lable;
	}

	public int getAction() {
		return action;
	}

	public int getType() {
		return type;
	}

	public int getBanner() {
		return banner;
	}

	public void setBanner(int banner) {
		this.banner = banner;
	}

	public void setCollectTime(long collectTime) {
		this.collectTime = collectTime;
	}

	public Imgs getImgs() {
		return imgs;
	}

	public void setImgs(Imgs imgs) {
		this.imgs = imgs;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in exactly the order the Parcel constructor reads them; a new field
		// has to be added at the same position in both.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(src);
		dest.writeLong(tm);
		dest.writeString(time);
		dest.writeString(snippet);
		dest.writeString(imgurl);
		dest.writeString(linkUrl);
		dest.writeString(lable);
		dest.writeInt(action);
		dest.writeInt(type);
		dest.writeInt(banner);
		dest.writeLong(collectTime);
		dest.writeFloat(s);
		dest.writeParcelable(imgs, flags);
	}

	private FlowNewsinfo(Parcel in) {
		id = in.readString();
		title = in.readString();
		src = in.readString();
		tm = in.readLong();
		time = in.readString();
		snippet = in.readString();
		imgurl = in.readString();
		linkUrl = in.readString();
		lable = in.readString();
		action = in.readInt();
		type = in.readInt();
		banner = in.readInt();
		collectTime = in.readLong();
		s = in.readFloat();
		imgs = in.readParcelable(Imgs.class.getClassLoader());
	}

	public static final Parcelable.Creator<FlowNewsinfo> CREATOR = new Parcelable.Creator<FlowNewsinfo>() {

		@Override
		public FlowNewsinfo[] newArray(int size) {
			return new FlowNewsinfo[size];
		}

		@Override
		public FlowNewsinfo createFromParcel(Parcel source) {
			return new FlowNewsinfo(source);
		}
	};
}
