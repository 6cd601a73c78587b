/*
 * Turns one comment JSON object into an id, a nickname and an avatar url. The "id" key is
 * required: if it is missing or not numeric, getInt throws JSONException out of parse. "nick" and
 * "headurl" are optional, URL-decoded as UTF-8, and kept raw if decoding throws. If either is
 * absent or empty, its field stays null. A null object raises RuntimeException.
 */
package com.alnedex.se.model.up;

import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 处理评论的json
 */
public class ReturnComment {
	private String commId;// 评论id
	private String nickName;//用户昵称
	private String headurl;//用户头像
	
	
	public String getCommId() {
		return commId;
	}
	public void setCommId(String commId) {
		this.commId = commId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHeadurl() {
		return headurl;
	}
	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}
	public static ReturnComment parse(JSONObject jsonObject) throws JSONException {
		LogTools.showLog("comment", "jsonObject: " + jsonObject);
		if(jsonObject != null) {
			ReturnComment returnComment = new ReturnComment();
			
			//评论id
			int commId = jsonObject.getInt("id");
			
			if (jsonObject.has("nick")) {
				String uname = jsonObject.getString("nick");
				if (StringTools.isNotEmpty(uname)) {
					try {
						// Example: "Tom%20Lee" or "Tom+Lee" becomes "Tom Lee"; a broken escape
						// such as a lone "%" throws and the raw text is kept.
						uname = URLDecoder.decode(uname, "utf-8");
						returnComment.setNickName(uname);
					} catch (Exception e) {
						LogTools.showLogA("uname decode fail");
						returnComment.setNickName(uname);
					}
				}
			}
			if (jsonObject.has("headurl")) {
				String headurl = jsonObject.getString("headurl");
				if (StringTools.isNotEmpty(headurl)) {
					try {
						headurl = URLDecoder.decode(headurl, "utf-8");
						returnComment.setHeadurl(headurl);
					} catch (Exception e) {
						LogTools.showLogA("uname decode fail");
						returnComment.setHeadurl(headurl);
					}
				}
			}
			// The numeric id is stored as text, so 42 becomes "42".
			returnComment.setCommId(String.valueOf(commId));
			
			return returnComment;
		} else  {
			throw new RuntimeException("jsonObject don't be null");
		}
	}

}
