/*
 * Lazily created, process-wide single instance holding the praise map. The getter is synchronized,
 * so concurrent first calls create only one provider.
 */
package com.alnedex.newpiflow.widget.comment.provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 点赞记录：新闻id -> 已点赞的评论id列表。
 * 评论列表和详情页的热门评论拿到的是同一个map，一处点赞另一处即可看到。
 */
public class MoreCommentProvider {
	private static MoreCommentProvider provider;

	private HashMap<String, List<String>> praiseInfos = new HashMap<String, List<String>>();

	public static synchronized MoreCommentProvider getMoreCommentProvider() {
		if (provider == null) {
			provider = new MoreCommentProvider();
		}
		return provider;
	}

	/**
	 * Returns the shared map itself rather than a copy, so edits made through it are seen by every
	 * other holder.
	 */
	public HashMap<String, List<String>> getPraiseInfoMap(String id) {
		return praiseInfos;
	}

	public void savePraiseInfoMap(String id, String commId) {
		// The list is created on the first praise for a news id. The contains check keeps each
		// comment id at most once, so praising c1 twice leaves [c1].
		List<String> commIds = praiseInfos.get(id);
		if (commIds == null) {
			commIds = new ArrayList<String>();
			praiseInfos.put(id, commIds);
		}
		if (!commIds.contains(commId)) {
			commIds.add(commId);
		}
	}
}
