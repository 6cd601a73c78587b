/*
 * Holds one image's fm text, width, height and url, built from JSON or from a Parcel. Both parse
 * methods log and return null when a key is missing or has the wrong type, so callers must check
 * for null. The JSONArray form reads only the first element. writeToParcel and the Parcel
 * constructor use the same field order, because a Parcel is read back by position.
 */
package com.alnedex.se.model.multimedia;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.se.tools.LogTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Imgs implements Parcelable {

	private String fm;
	private int wd;
	private int hg;
	private String url;

	public Imgs() {
	}

	public Imgs(String fm, int wd, int hg, String url) {
		this.fm = fm;
		this.wd = wd;
		this.hg = hg;
		this.url = url;
	}

	/**
	 * 解析imges 数组json
	 * 
	 * @param imagesList
	 *            Imges数组json
	 * @return
	 */

	public static Imgs parse(JSONArray imagesList) {

		Imgs imgesObj = null;
		try {
			// An empty array throws here and yields null; elements after index 0 are ignored.
			JSONObject imagesObject = imagesList.getJSONObject(0);
			String fm = imagesObject.getString("fm");
			int wd = imagesObject.getInt("wd");
			int hg = imagesObject.getInt("hg");
			String url = imagesObject.getString("url");
			imgesObj = new Imgs(fm, wd, hg, url);

		} catch (JSONException e) {
			LogTools.showLogB("解析imges数组json异常:" + e);
		}
		return imgesObj;
	}

	public static Imgs parse(JSONObject imagesList) {

		Imgs imgesObj = null;
		try {
			String fm = imagesList.getString("fm");
			int wd = imagesList.getInt("wd");
			int hg = imagesList.getInt("hg");
			String url = imagesList.getString("url");
			imgesObj = new Imgs(fm, wd, hg, url);

		} catch (JSONException e) {
			LogTools.showLogR("解析imges数组json异常:" + e);
		}
		return imgesObj;
	}

	public String getFm() {
		return fm;
	}

	public void setFm(String fm) {
		this.fm = fm;
	}

	public int getWd() {
		return wd;
	}

	public void setWd(int wd) {
		this.wd = wd;
	}

	public int getHg() {
		return hg;
	}

	public void setHg(int hg) {
		this.hg = hg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order fm, wd, hg, url must match the reads in the Parcel constructor.
		dest.writeString(fm);
		dest.writeInt(wd);
		dest.writeInt(hg);
		dest.writeString(url);
	}

	public Imgs(Parcel parcel) {
		fm = parcel.readString();
		wd = parcel.readInt();
		hg = parcel.readInt();
		url = parcel.readString();
	}

	public static final Parcelable.Creator<Imgs> CREATOR = new Creator<Imgs>() {

		@Override
		public Imgs[] newArray(int size) {
			return new Imgs[size];
		}

		@Override
		public Imgs createFromParcel(Parcel source) {
			// CREATOR rebuilds an Imgs through the Parcel constructor.
			return new Imgs(source);
		}
	};

}
