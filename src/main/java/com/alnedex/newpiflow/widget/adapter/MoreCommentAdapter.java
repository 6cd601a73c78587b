/*
 * Binds comment rows into a list with an optional hot section and a newest section, each under a
 * plain TextView header, and getView maps list positions onto them. Item rows are inflated from a
 * layout whose root is a CommentItemView. A ViewHolder in the row tag caches the row's children,
 * and the row's own Comment is stored on the row so click handlers can find it. Praise state comes
 * from MoreCommentProvider's per-article map of praised comment ids. A dig tap records the id
 * there, raises the count at once and asks infoManager to update the server; on failure both
 * changes are undone. Avatars load through a Volley ImageLoader that is created on first need, and
 * release clears its cache and stops its queue.
 */
package com.alnedex.newpiflow.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.comment.CollapsibleTextView;
import com.alnedex.newpiflow.widget.comment.CommentItemView;
import com.alnedex.newpiflow.widget.comment.provider.MoreCommentProvider;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

/**
 * 查看更多列表适配器
 */
public class MoreCommentAdapter extends BaseAdapter {
	/**
	 * Child views of one inflated comment row, kept in the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		PiImageView ivHead;
		TextView tvNick;
		TextView tvTime;
		CollapsibleTextView tvContent;
		ImageView digIv;
		TextView praiseTv;
		View line;
	}

	/**
	 * Bitmaps keyed by URL that back imageCache; created by initImageLoader and holding every
	 * bitmap put until release clears it.
	 */
	private HashMap<String, Bitmap> cache;

	/**
	 * Volley queue built together with cache; release stops it.
	 */
	private RequestQueue requestQueue;

	/**
	 * Newest comments; the constructor and setCommentData keep the old value when given null.
	 */
	private List<Comment> comments;
	/**
	 * Hot comments; null means the list has no hot section and only the newest header.
	 */
	private List<Comment> hotComments;
	/**
	 * A value of 1 selects the night colour resources for rows and headers; any other value
	 * selects the day ones.
	 */
	private int mode;

	private ImageLoader imageLoader;

	private ImageLoader.ImageCache imageCache;

	private LayoutInflater inflater;
	private Context context;
	private PiflowInfoManager infoManager;
	/**
	 * Article id, passed to getPraiseInfoMap, then looked up as the key inside the returned map,
	 * and sent with type to updatePraise.
	 */
	private String id;
	private int type;

	/**
	 * Static, so every adapter instance shares it; it is refreshed from the provider before each
	 * read rather than kept between reads.
	 */
	private static HashMap<String, List<String>> commInfos;

	/**
	 * 清空图片缓存并停止请求队列
	 */
	public void release() {
		if (cache != null) {
			cache.clear();
		}
		if (requestQueue != null) {
			requestQueue.stop();
		}
	}

	/**
	 * A null list argument leaves the matching field null; non-null lists are held by reference,
	 * so later changes by the caller show after notifyDataSetChanged.
	 */
	public MoreCommentAdapter(Context context, int mode, List<Comment> hotComments, List<Comment> comments, LayoutInflater inflater, PiflowInfoManager infoManager, String id, int type) {
		if (comments != null) {
			this.comments = comments;
		}
		if (hotComments != null) {
			this.hotComments = hotComments;
		}
		this.inflater = inflater;
		this.infoManager = infoManager;
		this.id = id;
		this.type = type;
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Builds cache, queue, imageCache and loader together; the null check on cache alone guards
	 * all four.
	 */
	private void initImageLoader() {
		if (cache == null) {
			// An initial capacity of 3 is only a sizing hint; the map has no size bound.
			cache = new HashMap<String, Bitmap>(3);
			requestQueue = Volley.newRequestQueue(context);
			imageCache = new ImageLoader.ImageCache() {

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}
			};
			imageLoader = new ImageLoader(requestQueue, imageCache);
		}
	}

	/**
	 * 根据标题栏的位置设置是否可以点击
	 */
	@Override
	public boolean isEnabled(int position) {
		// The header rows are position 0 and, when both lists exist, the newest header at hot size
		// + 1, e.g. position 4 with 3 hot comments. With no hot list only position 0 is checked,
		// and it is then the newest header.
		if (position == 0 || (hotComments != null && comments != null && position == hotComments.size() + 1)) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public int getCount() {
		// With no newest comments there are 0 rows even if hot comments exist. Otherwise each
		// section adds one header row: 3 hot and 5 newest give 3 + 5 + 2 = 10 rows, and 5 newest
		// with no hot list give 6.
		return comments.size() == 0 ? comments.size() : hotComments != null && comments != null ? comments.size() + hotComments.size() + 2 : comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With 3 hot and 5 newest: position 0 is the hot header, 1–3 are hot items 0–2, 4 is the
	 * newest header, and 5–9 are newest items 0–4. Colours are set before the branch, so a
	 * recycled holder is always repainted for the current mode.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A header row is a plain TextView with no holder tag, so a TextView convertView is not
		// reused and a new item layout is inflated instead.
		if (convertView == null || convertView instanceof TextView) {
			convertView = inflater.inflate(R.layout.ya_comment_item_layout, null);
			holder = new ViewHolder();
			holder.ivHead = (PiImageView) convertView.findViewById(R.id.headimg_iv);
			holder.tvNick = (TextView) convertView.findViewById(R.id.nick_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time_tv);
			holder.tvContent = (CollapsibleTextView) convertView.findViewById(R.id.content_tv);
			holder.digIv = (ImageView) convertView.findViewById(R.id.dig_iv);
			holder.praiseTv = (TextView) convertView.findViewById(R.id.praise_tv);
			holder.line = convertView.findViewById(R.id.no_use_line);
			// Text sizes are set once per inflated row, not on every bind.
			TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.tvNick, 13);
			TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.tvTime, 12);
			TextViewTools.setTextViewSizeByComplexUnitPx(context, holder.praiseTv, 13);
			// This tag is also what DigClickListener reads back from the row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (1 == mode) {
			holder.line.setBackgroundColor(context.getResources().getColor(R.color.more_comment_line_night));
			holder.tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
			holder.tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment_night));
			holder.tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color_night));
			holder.tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title_night));
			holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
		} else {
			holder.line.setBackgroundColor(context.getResources().getColor(R.color.detail_toolbar_line_day_color));
			holder.tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
			holder.tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment));
			holder.tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color));
			holder.tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title));
			holder.praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
		}

		// Header positions return a new TextView, so the recycled or inflated view prepared above
		// is not used for them.
		if (position == 0 && hotComments != null && comments.size() != 0) {
			convertView = commentTextView(R.string.comment_hot);
		} else if ((hotComments != null && position == hotComments.size() + 1) || (hotComments == null && position == 0)) {
			convertView = commentTextView(R.string.comment_new);
		} else if ((hotComments != null && position > 0 && position < hotComments.size() + 1)) {
			if (comments.size() == 0) {
				convertView = hotCommentTextView(convertView, position, holder);
			} else {
				// The hot header is subtracted, so position 1 becomes hot item 0.
				int newPosition = position - 1;
				convertView = hotCommentTextView(convertView, newPosition, holder);
			}

		} else {
			// 下标前移：有热门评论时跳过热门评论和两个标题行，否则只跳过一个标题行
			int newPosition = hotComments != null ? position - hotComments.size() - 2 : position - 1;
			// E.g. with 3 hot comments, position 5 gives 5 - 3 - 2 = 0; with no hot list, position
			// 1 gives 0.
			convertView = commentTextView(convertView, newPosition, holder);
		}
		return convertView;
	}

	/**
	 * Binds hot comment newPosition into the row. Unlike newest rows, the content keeps whatever
	 * line limit the view already had, and the separator is always shown.
	 */
	private View hotCommentTextView(View convertView, final int newPosition, final ViewHolder holder) {
		// The cast needs the row layout's root to be a CommentItemView; storing the comment there
		// lets a dig tap find this row's comment.
		Comment comment = hotComments.get(newPosition);
		((CommentItemView) convertView).setComment(comment);
		holder.tvContent.setComm(comment);
		
		LogTools.showLog("hui", "comments---" + comments.size());

		if (StringTools.isEmpty(comment.getuName())) {
			holder.tvNick.setText(R.string.comment_unknow_user);
		} else {
			holder.tvNick.setText(comment.getuName());
		}

		// A time of -2 shows the fixed comm_time string instead of a formatted time.
		if (-2 == comment.getTm()) {
			holder.tvTime.setText(R.string.comm_time);
		} else {
			holder.tvTime.setText(StringTools.waterwallTime(comment.getTm()));
		}

		holder.tvContent.setText(comment.getContent());
		holder.line.setVisibility(View.VISIBLE);

		// Zero likes shows an empty count rather than 0.
		if (comment.getLike() == 0) {
			holder.praiseTv.setText("");
		} else {
			holder.praiseTv.setText(String.valueOf(comment.getLike()));
		}

		// A new listener on each bind gives a recycled row the current comment id and index; the
		// index points into hotComments here and into comments in newest rows.
		holder.digIv.setOnClickListener(new DigClickListener(comment.getId(), newPosition));

		// The icon shows praised only if the provider's list for this article holds the comment
		// id; no map or no entry counts as not praised.
		commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
		if (null != commInfos && commInfos.containsKey(id)) {
			List<String> commIds = commInfos.get(id);
			if (commIds.contains(comment.getId())) {
				LogTools.showLog("hui", "----comment_dig_yes------");
				holder.digIv.setImageResource(R.drawable.comment_dig_yes);
			} else {
				LogTools.showLog("hui", "----comment_dig_yes------");
				holder.digIv.setImageResource(R.drawable.comment_dig_no);
			}
		} else {
			holder.digIv.setImageResource(R.drawable.comment_dig_no);
		}

		if (StringTools.isNotEmpty(comment.getuHurl())) {
			// The loader is only built once some row has an avatar URL.
			initImageLoader();
			holder.ivHead.setFourCorners(true);
			// The row may be reused for another comment before the avatar arrives.
			holder.ivHead.setTag(comment);
			// Asks for at most 200 by 200. Both callbacks compare the tag with this comment by
			// identity and skip the update when they differ.
			imageLoader.get(comment.getuHurl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (holder.ivHead.getTag() == comment) {
						holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
					}
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (holder.ivHead.getTag() == comment) {
						holder.ivHead.setImageBitmap(response.getBitmap());
					}
				}

				@Override
				public void onProgress(int currentSize, int totalSize) {

				}
			}, 200, 200);

		} else {
			// Clearing the tag makes any pending avatar reply for the row's earlier comment fail
			// the identity check.
			holder.ivHead.setTag(null);
			holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
		}
		return convertView;
	}

	/**
	 * Same binding as hotCommentTextView for a newest comment, with collapse state and separator
	 * handling added.
	 */
	private View commentTextView(View convertView, final int newPosition, final ViewHolder holder) {
		Comment comment = comments.get(newPosition);
		((CommentItemView) convertView).setComment(comment);
		holder.tvContent.setComm(comment);
		LogTools.showLog("hui", "comments---" + comments.size());
		if (StringTools.isEmpty(comment.getuName())) {
			holder.tvNick.setText(R.string.comment_unknow_user);
		} else {
			holder.tvNick.setText(comment.getuName());
		}

		if (-2 == comment.getTm()) {
			holder.tvTime.setText(R.string.comm_time);
		} else {
			holder.tvTime.setText(StringTools.waterwallTime(comment.getTm()));
		}

		LogTools.showLog("zheng.hu", "-------------comment.getCurrentState()---- = " + comment.getCurrentState());

		// 根据折叠状态设置最大行数
		if (comment.getCurrentState() == -1) {
			// -1 is tested before the named states and gets the default line limit without
			// showIsShow.
			holder.tvContent.setMaxLine(CollapsibleTextView.DEFAULT_MAX_LINES);
		} else if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_PACKUP) {
			holder.tvContent.setMaxLine(CollapsibleTextView.DEFAULT_MAX_LINES);
			holder.tvContent.showIsShow(true);
		} else if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_SPREAD) {
			// The spread state removes the line limit.
			holder.tvContent.setMaxLine(Integer.MAX_VALUE);
		} else {
			holder.tvContent.setMaxLine(CollapsibleTextView.DEFAULT_MAX_LINES);
		}

		holder.tvContent.requestLayout();

		holder.tvContent.setText(comment.getContent());

		if (comment.getLike() == 0) {
			holder.praiseTv.setText("");
		} else {
			holder.praiseTv.setText(String.valueOf(comment.getLike()));
		}
		holder.digIv.setOnClickListener(new DigClickListener(comment.getId(), newPosition));

		commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
		if (null != commInfos && commInfos.containsKey(id)) {
			List<String> commIds = commInfos.get(id);
			if (commIds.contains(comment.getId())) {
				LogTools.showLog("hui", "----comment_dig_yes------");
				holder.digIv.setImageResource(R.drawable.comment_dig_yes);
			} else {
				LogTools.showLog("hui", "----comment_dig_yes------");
				holder.digIv.setImageResource(R.drawable.comment_dig_no);
			}
		} else {
			holder.digIv.setImageResource(R.drawable.comment_dig_no);
		}

		// The separator is hidden only under the last newest comment, and only when there are 10
		// or more: index 9 of 10 hides it, while the last of 9 keeps it.
		if (newPosition == comments.size() - 1 && comments.size() >= 10) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		if (StringTools.isNotEmpty(comment.getuHurl())) {
			initImageLoader();
			holder.ivHead.setFourCorners(true);
			// The row may be reused for another comment before the avatar arrives.
			holder.ivHead.setTag(comment);
			imageLoader.get(comment.getuHurl(), new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (holder.ivHead.getTag() == comment) {
						holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
					}
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					if (holder.ivHead.getTag() == comment) {
						holder.ivHead.setImageBitmap(response.getBitmap());
					}
				}

				@Override
				public void onProgress(int currentSize, int totalSize) {

				}
			}, 200, 200);

		} else {
			holder.ivHead.setTag(null);
			holder.ivHead.setImageResource(R.drawable.user_icon_comment_normal);
		}
		LogTools.showLog("hui", "----newPosition--------------------" + newPosition);
		return convertView;
	}

	/**
	 * Builds a new header TextView on every call; the padding values are pixels. setEnabled(false)
	 * here and isEnabled in the adapter both mark the header as not clickable.
	 */
	private View commentTextView(int resId) {
		TextView tv_comment = new TextView(context);
		tv_comment.setText(context.getResources().getText(resId));
		tv_comment.setPadding(35, 30, 0, 10);
		TextViewTools.setTextViewSizeByComplexUnitPx(context, tv_comment, 13);
		tv_comment.setEnabled(false);
		if (1 == mode) {
			tv_comment.setTextColor(context.getResources().getColor(R.color.comment_content_color_night));
		} else {
			tv_comment.setTextColor(context.getResources().getColor(R.color.comment_content_color));
		}
		return tv_comment;
	}

	/**
	 * 点击了顶按钮
	 * 
	 * @param commId
	 * @param v
	 */
	public void clickDig(String commId, View v, int position) {
		// Praise goes ahead when there is no map, no entry for the article or no matching id; here
		// praise runs before savePraiseInfoMap records the id.
		commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
		if (null != commInfos && commInfos.containsKey(id)) {
			List<String> commIds = commInfos.get(id);
			if (commIds.contains(commId)) {
				LogTools.showLogB("以被顶过");
			} else {
				praise(v, commId, position);
				MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
			}
		} else {
			praise(v, commId, position);
			MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
		}
	}


	private void praise(View v, final String commId, final int position) {
		// v must be the row itself, whose tag is the ViewHolder set in getView.
		ViewHolder holderNew = (ViewHolder) v.getTag();
		holderNew.digIv.setImageResource(R.drawable.comment_dig_yes);
		// position is taken as an index into comments, the newest list.
		final Comment comment = comments.get(position);
		comment.setLike(comment.getLike() + 1);
		holderNew.praiseTv.setText(String.valueOf(comment.getLike()));
		// The icon and count have already changed before the request returns; success only posts
		// the praise notification.
		infoManager.updatePraise(id, type, commId, new DownloadCallback<Result>() {
			@Override
			public void onSuccess(Result t) {
				LogTools.showLog("update", "dig success:" + commId);
				postObserver(commId);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long transferSize, int precent) {

			}

			@Override
			public void onFailure(String strMsg) {
				// Not counted: the like and the praised mark are taken back.
				comment.setLike(comment.getLike() - 1);
				// Removing the id lets the comment be praised again; this needs the map to still
				// hold an entry for id.
				MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id).get(id).remove(commId);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sends CHANGE_UI_PRAISE_COMM through the app-wide notification center, with the article id
	 * and comment id under the keys id and commId.
	 */
	protected void postObserver(String commId) {
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("commId", commId);
		NContext.getInstance().getNotificationCenter().postNotification("CHANGE_UI_PRAISE_COMM", b);
	}

	/**
	 * One listener per bound row, holding the comment id and the section index given at bind time.
	 */
	public class DigClickListener implements View.OnClickListener {
		private String commId;
		private int position;

		public DigClickListener(String commId, int position) {
			this.commId = commId;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
			if (null != commInfos && commInfos.containsKey(id)) {
				List<String> commIds = commInfos.get(id);
				if (null != commIds && commIds.contains(commId)) {
					LogTools.showLogB("以被顶过");
					LogTools.showLog("hui", "------已经被顶过-----" + id + " " + commId);
				} else {
					// The id is saved before praise runs, so a second tap while the request is
					// pending already counts as praised.
					MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
					praise(v, position);
					LogTools.showLog("hui", "------未被顶过-----" + id + " " + commId);
				}
			} else {
				MoreCommentProvider.getMoreCommentProvider().savePraiseInfoMap(id, commId);
				praise(v, position);
				LogTools.showLog("hui", "------从未被顶过-----" + position + " " + commId);
			}
		}

		private void praise(View v, final int position) {
			// The icon and count change before the request is sent and go back if it fails. Only a
			// successful request posts the praise notification.
			int netWorkType = NetWorkUtil.getNetWorkType(context);
			// 0 表示无网络
			if (netWorkType == NetWorkUtil.NETWORK_NONE) {
				ToastTools.showToast(v.getContext(), R.string.dig_net_error);
				// Nothing was sent, so the comment may be praised later.
				MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id).get(id).remove(commId);
			} else {
				// The dig icon sits two levels below the row root, so its grandparent is the
				// inflated row carrying the ViewHolder tag; moving the icon in the layout would
				// break this lookup.
				View parent = (View) v.getParent().getParent();
				final ViewHolder holder = (ViewHolder) parent.getTag();
				holder.digIv.setImageResource(R.drawable.comment_dig_yes);
				// The row's own comment, so a hot row raises its hot comment, not comments[position].
				final Comment comment = ((CommentItemView) parent).getComment();
				comment.setLike(comment.getLike() + 1);
				holder.praiseTv.setText(String.valueOf(comment.getLike()));
				// On success only the notification is posted; the count stays at the raised value.
				infoManager.updatePraise(id, type, commId, new DownloadCallback<Result>() {
					@Override
					public void onSuccess(Result t) {
						postObserver(commId);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(String speed, long transferSize, int precent) {

					}

					@Override
					public void onFailure(String strMsg) {
						// Not counted: the like and the praised mark are taken back.
						comment.setLike(comment.getLike() - 1);
						MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id).get(id).remove(commId);
						// The redraw rebinds visible rows, so the icon turns back to not praised
						// and the count shows the lowered value.
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	/**
	 * A null list keeps the current one but still refreshes the view.
	 */
	public void setCommentData(List<Comment> comments) {
		if (comments != null) {
			this.comments = comments;
		}
		notifyDataSetChanged();
	}

	public void setHotCommentData(List<Comment> hotComments) {
		if (hotComments != null) {
			this.hotComments = hotComments;
		}
		// Logs the argument, so a null argument logs 0 even though the older list is kept.
		LogTools.showLog("hui", "----hotComments----" + (hotComments == null ? 0 : hotComments.size()));
		notifyDataSetChanged();
	}
}
