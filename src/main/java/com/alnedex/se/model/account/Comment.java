/*
 * Models one news comment parsed from JSON and carried between components as a Parcelable. parse
 * requires id, content and tm, defaults like to 0 and URL-decodes the nickname and avatar URL. The
 * Parcel constructor reads the fields back in the order writeToParcel writes them, including the
 * locally held currentState.
 */
package com.alnedex.se.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻评论（随 intent 传递）；currentState 只在本地记录折叠/展开状态
 */
public class Comment implements Parcelable {

	private String id;
	private String content;
	/** 秒 */
	private int tm;
	private int like;
	private String uName;
	private String uHurl;
	private int currentState;

	public static Comment parse(JSONObject object) throws JSONException {
		Comment comment = new Comment();
		comment.id = object.getString("id");
		comment.content = object.getString("content");
		// tm must be present and numeric, otherwise parse throws.
		comment.tm = object.getInt("tm");
		comment.like = object.optInt("like");
		comment.uName = decode(object.optString("nick"));
		comment.uHurl = decode(object.optString("headurl"));
		return comment;
	}

	/**
	 * Percent escapes and plus signs are decoded as UTF-8, so "a%20b+c" becomes "a b c"; a
	 * malformed escape such as a lone % throws IllegalArgumentException and the raw text is
	 * returned unchanged.
	 */
	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTm() {
		return tm;
	}

	public void setTm(int tm) {
		this.tm = tm;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuHurl() {
		return uHurl;
	}

	public void setuHurl(String uHurl) {
		this.uHurl = uHurl;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public Comment() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor exactly; a new field has to be added at the
		// same spot in both.
		dest.writeString(id);
		dest.writeString(content);
		dest.writeInt(tm);
		dest.writeInt(like);
		dest.writeString(uName);
		dest.writeString(uHurl);
		dest.writeInt(currentState);
	}

	private Comment(Parcel in) {
		id = in.readString();
		content = in.readString();
		tm = in.readInt();
		like = in.readInt();
		uName = in.readString();
		uHurl = in.readString();
		currentState = in.readInt();
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {

		@Override
		public Comment[] newArray(int size) {
			return new Comment[size];
		}

		@Override
		public Comment createFromParcel(Parcel source) {
			return new Comment(source);
		}
	};
}
