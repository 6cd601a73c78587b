/*
 * Singleton that posts comments, pages through them, reports them and likes them through
 * AgreeMentImplVolley. Posting, listing and liking each store their callback in a field and pass
 * one of three listeners built in the constructor. Each listener reads the JSON "code" and
 * forwards the result to the stored callback, so the newest call of a kind receives the replies of
 * every pending request of that kind. Reporting instead gets a fresh listener from
 * InfoOperateBiz.resultListener on every call.
 */
package com.alnedex.se.biz;

import android.content.Context;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.http.AgreeMentImplVolley;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.LogTools;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论biz类
 */
public class CommentBiz implements CanReleaseBiz {

	/**
	 * Callback for posting a comment, set by updateComment and read by listenerUpComment.
	 */
	private DownloadCallback<ReturnComment> callback;
	/**
	 * Callback for listing comments, set by getComment and read by listenerGetComment.
	 */
	private DownloadCallback<List<Comment>> callBackGetComment;
	
	private AgreeMentImplVolley agreeMentImplVolley;
	private static CommentBiz commentBiz;
	private Response.Listener<JSONObject> listenerUpComment, listenerUpPraise, listenerGetComment;

	/**
	 * Callback for likes, set by updatePraise and read by listenerUpPraise.
	 */
	private DownloadCallback<Result> callBackUpdatePraise;
	
	public static synchronized CommentBiz newInstance(Context context) {
		if (null == commentBiz) {
			commentBiz = new CommentBiz(context);
		}
		return commentBiz;
	}
	
	private CommentBiz(Context context) {
		agreeMentImplVolley = new AgreeMentImplVolley(context);
		listenerGetComment = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "get comm:" + response);
				try {
					int returnCode = response.getInt("code");
					// Only code 200 reaches callBackGetComment. Other codes call neither onSuccess nor
					// onFailure.
					if (200 == returnCode) {
						// An empty "info" array still yields onSuccess with an empty list. A
						// missing "info" makes getJSONArray throw, which leads to the catch below.
						List<Comment> comments = new ArrayList<Comment>(3);
						JSONArray array = response.getJSONArray("info");
						if(null != array && array.length() > 0){
							// Comments keep the server's order; each element is parsed with
							// Comment.parse.
							for(int i = 0; i < array.length(); i++){
								JSONObject jsonObject = array.getJSONObject(i);
								Comment comment = Comment.parse(jsonObject);
								comments.add(comment);
							}
						}
						if(null != callBackGetComment){
							callBackGetComment.onSuccess(comments);
						}
					}
				} catch (JSONException e) {
					callBackGetComment.onFailure(e.toString());
				}
			}
		};
		listenerUpComment = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogTools.showLog("update", "up comm:" + response);
				try {
					int returnCode = response.getInt("code");
					if (200 == returnCode) {
						// ReturnComment is parsed from the whole response object, not from a
						// nested field.
						ReturnComment comment = ReturnComment.parse(response);
						if (null != callback) {
							callback.onSuccess(comment);
						}
					} else {
						// Any code other than 200 reports the full response text as the failure
						// message.
						callback.onFailure(response.toString());
					}
				} catch (JSONException e) {
					callback.onFailure(e.toString());
				}
			}
		};
		
		listenerUpPraise = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					int returnCode = response.getInt("code");
					if (200 == returnCode) {
						// A successful like passes null to onSuccess rather than a parsed Result.
						callBackUpdatePraise.onSuccess(null);
					} else {
						callBackUpdatePraise.onFailure(response.toString());
					}
				} catch (JSONException e) {
					callBackUpdatePraise.onFailure(e.toString());
				}
			}
		};
	}
	
	/**
	 * 更新评论
	 * @param id 新闻id
	 * @param type 新闻类型
	 * @param content 评论内容
	 * @param callback
	 */
	public void updateComment(String id, int type,String content, DownloadCallback<ReturnComment> callback) {
		this.callback = callback;
		// The same callback is also passed to the request call along with the listener.
		agreeMentImplVolley.updateComm(listenerUpComment, callback, id, type, content);
	}
	
	/**
	 * 获取评论
	 * @param id 新闻id
	 * @param page 页码
	 * @param type 新闻类型
	 * @param callback
	 */
	public void getComment(String id, int page,int type, DownloadCallback<List<Comment>> callback, boolean hot){
		LogTools.showLog("comment", "getComment");
		this.callBackGetComment = callback;
		// The hot flag goes straight to the request; this class does not interpret it.
		agreeMentImplVolley.getComm(listenerGetComment, callBackGetComment, id, type, page, hot);
	}
	
	//更新评论举报
	public void updateReport(String id, int type, String commId, int reportType, DownloadCallback<Result> callback) {
		// No field is set here, so reporting never replaces the stored callbacks of the other
		// operations.
		agreeMentImplVolley.updateInfoOperate(InfoOperateBiz.resultListener(callback), callback, true, id, type, commId,
				reportType);
	}
	
	/**
	 * 更新点赞
	 * @param id 新闻id
	 * @param type 新闻类型
	 * @param commId 评论id
	 * @param callback 回调
	 */
	public void updatePraise(String id,int type, String commId, DownloadCallback<Result> callback) {
		LogTools.showLog("update", "id:" + id + " type:" + type + " commId:" + commId);
		this.callBackUpdatePraise = callback;
		agreeMentImplVolley.updatePraise(listenerUpPraise, callback, id, type, commId);
	}
	
	
	@Override
	public void release() {
		
	}

}
