/*
 * Shows up to three hot comments of one news item in three fixed rows, with a button that shows
 * the total comment count. Tapping any row or the button starts the more-comments screen through
 * an action intent carrying the item's details and the hot comment list. Callers set the item info
 * and theme and then the comments; setContent fills each row through setData, which also applies
 * day or night colours and loads avatars through a lazily built Volley queue. While attached, the
 * view listens for praise notifications, raises the matching comment's like count and redraws the
 * rows.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.widget.comment.provider.MoreCommentProvider;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.NContext;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * @description 负责展示热点评论的一个view
 */
public class HotCommentView extends LinearLayout {
	/**
	 * Intent action for the more-comments screen; the activity is found by this action rather than
	 * by class.
	 */
	private final static String START_COMM = "com_alnedex_piflow_morecomment_start";
	private final static String TAG = "HotCommentView";
	private Button allCommBtn;
	/**
	 * Kept as an ArrayList because it is passed to the intent as a parcelable list extra.
	 */
	private ArrayList<Comment> hotComments;
	private String id;
	private String title;
	private String src;
	private String tm;
	private int comm;
	private Context context;
	private int theme;
	private View hotLayoutOne;
	private View hotLayoutTwo;
	private View hotLayoutThree;
	/**
	 * tvNick through line act as a cursor over one row. setData and changeViewModeColor point them
	 * at a row's child views, then changeRowColor styles whatever they point at.
	 */
	private TextView tvNick;
	private TextView tvTime;
	private CollapsibleTextView tvContent;
	private TextView praiseTv;
	/**
	 * 点赞列表：List<String>评论id的列表
	 */
	private static HashMap<String, List<String>> commInfos;
	/**
	 * Shared by all four click targets: a tap within 1000 ms of the last accepted one is ignored.
	 */
	private long lastClick;
	private View line;
	private RequestQueue requestQueue;
	private ImageLoader.ImageCache imageCache;
	private HashMap<String, Bitmap> cache;
	private ImageLoader imageLoader;

	public HotCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// commInfos is static, so every HotCommentView shares whichever map was fetched last;
		// onFinishInflate fetches it again.
		commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
	}

	/**
	 * Builds the request queue and an in-memory cache keyed by URL on the first bound row that has
	 * an avatar; later rows and re-binds reuse them. The queue stops while the view is detached.
	 */
	private void initImageLoader() {
		if (cache != null) {
			return;
		}
		// Entries are never removed, so every avatar bitmap fetched stays in memory while this
		// view holds the map.
		cache = new HashMap<String, Bitmap>(1);
		requestQueue = Volley.newRequestQueue(getContext());
		imageCache = new ImageLoader.ImageCache() {

			@Override
			public void putBitmap(String s, Bitmap bitmap) {
				cache.put(s, bitmap);
			}

			@Override
			public Bitmap getBitmap(String s) {
				return cache.get(s);
			}
		};
		imageLoader = new ImageLoader(requestQueue, imageCache);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Math.abs(System.currentTimeMillis() - lastClick) > 1000) {
					lastClick = System.currentTimeMillis();
					Intent intent = new Intent(START_COMM);
					// The extras carry the values from setInfo, setMode and setContent as they
					// stand at tap time.
					intent.putExtra("id", id);
					intent.putExtra("title", title);
					intent.putExtra("src", src);
					intent.putExtra("tm", tm);
					intent.putExtra("comm", comm);
					intent.putExtra("mode", theme);
					intent.putParcelableArrayListExtra("commentContent", hotComments);
					getContext().startActivity(intent);
				}
			}
		};

		TextView title_tv = (TextView) findViewById(R.id.comment_title_tv);
		TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), title_tv, 16);
		hotLayoutOne = findViewById(R.id.hotcontent_layout_one);
		hotLayoutTwo = findViewById(R.id.hotcontent_layout_two);
		hotLayoutThree = findViewById(R.id.hotcontent_layout_three);

		allCommBtn = (Button) findViewById(R.id.all_comm_btn);
		TextViewTools.setButtonTextSizeByComplexUnitPx(getContext(), allCommBtn, 15);

		hotLayoutOne.setOnClickListener(clickListener);
		hotLayoutTwo.setOnClickListener(clickListener);
		hotLayoutThree.setOnClickListener(clickListener);
		allCommBtn.setOnClickListener(clickListener);
		commInfos = MoreCommentProvider.getMoreCommentProvider().getPraiseInfoMap(id);
	}

	private void clickPraise() {
	}

	/**
	 * 改变组件的样式，theme为1时使用夜间样式，否则使用白天样式；每条已绑定的热门评论都改
	 */
	public void changeViewModeColor() {
		View[] rows = { hotLayoutOne, hotLayoutTwo, hotLayoutThree };
		// Stops at the shorter of the bound comments and the three rows; e.g. two comments
		// recolour rows one and two and leave row three as it was.
		for (int i = 0; null != hotComments && i < hotComments.size() && i < rows.length; i++) {
			tvNick = (TextView) rows[i].findViewById(R.id.nick_tv);
			tvTime = (TextView) rows[i].findViewById(R.id.time_tv);
			tvContent = (CollapsibleTextView) rows[i].findViewById(R.id.content_tv);
			praiseTv = (TextView) rows[i].findViewById(R.id.praise_tv);
			line = rows[i].findViewById(R.id.no_use_line);
			changeRowColor();
		}
	}

	/**
	 * 改变当前这一条（setData或changeViewModeColor刚找到的那些view）的样式
	 */
	private void changeRowColor() {
		// Theme 1 selects night colours and any other value selects day colours. The all-comments
		// button is restyled on every row pass, with the same result each time.
		if (HotCommentView.this.theme == 1) {
			line.setBackgroundColor(context.getResources().getColor(R.color.hot_comment_line_night));
			tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
			tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment_night));
			tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color_night));
			tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title_night));
			praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title_night));
			allCommBtn.setBackground(getResources().getDrawable(R.drawable.btn_nomal_hw_night));
			allCommBtn.setTextColor(getResources().getColor(R.color.load_more_comment_night));
			LogTools.showLog("dev.two", "----THEME_BLACK--------");
		} else {
			line.setBackgroundColor(context.getResources().getColor(R.color.detail_toolbar_line_day_color));
			tvNick.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
			tvTime.setTextColor(context.getResources().getColor(R.color.hot_comment));
			tvContent.setTextContentColor(context.getResources().getColor(R.color.comment_content_color));
			tvContent.setTextShowColor(context.getResources().getColor(R.color.hot_comment_title));
			praiseTv.setTextColor(context.getResources().getColor(R.color.hot_comment_title));
			allCommBtn.setBackground(getResources().getDrawable(R.drawable.btn_nomal_hw));
			allCommBtn.setTextColor(getResources().getColor(R.color.load_more_comment));
			LogTools.showLog("dev.two", "----THEME_WHITE--------");
		}
	}

	public void setMode(int theme) {
		this.theme = theme;
	}

	public void setData(View convertView, final Comment comment, int position, int size) {
		LogTools.showLog("comm", "设置评论数据热门：" + comment.getuName());
		convertView.setVisibility(View.VISIBLE);
		// Every row layout must be a CommentItemView; giving it the comment lets its pre-draw
		// check fold long text.
		CommentItemView cv = (CommentItemView) convertView;
		cv.setComment(comment);

		tvNick = (TextView) convertView.findViewById(R.id.nick_tv);
		tvTime = (TextView) convertView.findViewById(R.id.time_tv);
		tvContent = (CollapsibleTextView) convertView.findViewById(R.id.content_tv);
		line = convertView.findViewById(R.id.no_use_line);
		if (tvContent != null) {
			tvContent.setComm(comment);
			// Comments in the none or packed-up state get the line limit, and a packed-up one also
			// shows its toggle. Spread or unmeasured comments keep whatever limit the view already
			// had.
			if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_NONE) {
				tvContent.setMaxLine(CollapsibleTextView.DEFAULT_MAX_LINES);
			} else if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_PACKUP) {
				tvContent.setMaxLine(CollapsibleTextView.DEFAULT_MAX_LINES);
				tvContent.showIsShow(true);
			}
		}
		praiseTv = (TextView) convertView.findViewById(R.id.praise_tv);
		final ImageView digIv = (ImageView) convertView.findViewById(R.id.dig_iv);

		/** !!!Holder可能会没有该控件 !!! */
		if (digIv != null) {
			digIv.setVisibility(View.GONE);

			TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), tvNick, 12);
			TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), tvTime, 12);
			TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), praiseTv, 12);

			if (StringTools.isEmpty(comment.getuName())) {
				tvNick.setText(R.string.comment_unknow_user);
			} else {
				tvNick.setText(comment.getuName());
			}

			// A time of -2 shows a fixed string resource instead of a formatted time.
			if (-2 == comment.getTm()) {
				tvTime.setText(R.string.comm_time);
			} else {
				tvTime.setText(StringTools.waterwallTime(comment.getTm()));
			}
			if (tvContent != null) {
				tvContent.setText(comment.getContent());
			}

			// Both branches produce the like count followed by the praise suffix; e.g. 0 likes
			// gives "0" plus the suffix and 7 gives "7" plus the suffix.
			if (comment.getLike() == 0) {
				praiseTv.setText(new StringBuffer().append("0").append(getResources().getString(R.string.comm_praise_text)));
			} else {
				praiseTv.setText(new StringBuffer().append(comment.getLike()).append(getResources().getString(R.string.comm_praise_text)));
			}

			changeRowColor();

			if (StringTools.isNotEmpty(comment.getuHurl())) {
				LogTools.showLog("update", "uhurl:" + comment.getuHurl());
				// The loader and its queue are created only once a row actually has an avatar URL.
				initImageLoader();
				final PiImageView ivHead = (PiImageView) convertView.findViewById(R.id.headimg_iv);
				ivHead.setFourCorners(true);
				// Passes 200 by 200 as the requested size. The error callback is empty, so a
				// failed load leaves the image view unchanged.
				imageLoader.get(comment.getuHurl(), new ImageLoader.ImageListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						ivHead.setImageBitmap(response.getBitmap());
					}

					@Override
					public void onProgress(int current, int max) {

					}
				}, 200, 200);
			}
			// 这个子项最后一条（丑陋的设置）
			if (position == size - 1) {
				View v = convertView.findViewById(R.id.no_use_line);
				v.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * 设置全部评论按钮里面的评论总数。
	 * 
	 * @param num
	 */
	public void setCheckAllBtnNum(int num) {
		comm = num;
		// The button text is the label followed by the count in brackets; e.g. 12 gives the label
		// plus "(12)". comm is also stored for the launch intent.
		allCommBtn.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.comment_check_all_comment_btn))).append("(").append(num).append(")").toString());
	}

	/**
	 * 设置热门评论内容
	 * 
	 * @param hotComments
	 *            评论的容器
	 */
	public void setContent(List<Comment> hotComments) {
		// Only one to three comments are shown. A null, empty or longer list changes nothing, not
		// even visibility.
		if (hotComments != null && hotComments.size() > 0 && hotComments.size() <= 3) {
			setVisibility(View.VISIBLE);
			// The cast requires the caller to pass an ArrayList.
			this.hotComments = (ArrayList<Comment>) hotComments;
			for (int i = 0; i < hotComments.size(); i++) {
				LogTools.showLogB("hotComments:" + i);
				Comment currentComm = hotComments.get(i);
				if (i == 0) {
					setData(hotLayoutOne, currentComm, i, hotComments.size());
					LogTools.showLog("dev.two", "----setData----0----" + i);
				} else if (i == 1) {
					setData(hotLayoutTwo, currentComm, i, hotComments.size());
					LogTools.showLog("dev.two", "----setData----1----" + i);
				} else if (i == 2) {
					setData(hotLayoutThree, currentComm, i, hotComments.size());
					LogTools.showLog("dev.two", "----setData----2----" + i);
				}
			}
		}
	}

	/**
	 * 公共的属性
	 * 
	 * @param id
	 * @param title
	 * @param src
	 * @param tm
	 * @param comm
	 */
	public void setInfo(String id, String title, String src, String tm, int comm) {
		this.id = id;
		this.title = title;
		this.src = src;
		this.tm = tm;
		this.comm = comm;
		// Writes to the button, so setInfo must run after inflation.
		setCheckAllBtnNum(comm);
	}

	/**
	 * 评论页点赞成功后(CHANGE_UI_PRAISE_COMM)，同一新闻的热门评论跟着加一
	 */
	private Observer praiseObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// The bundle carries the news id under "id" and the liked comment id under "commId";
			// notifications for other news items are ignored.
			Bundle b = (Bundle) data;
			if (hotComments != null && b.getString("id").equals(id)) {
				setDig(b.getString("commId"));
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The observer is added here and removed on detach, so praise updates reach only attached
		// views.
		NContext.getInstance().getNotificationCenter().addObserver("CHANGE_UI_PRAISE_COMM", praiseObserver);
		// Still null if no avatar has been requested yet.
		if (requestQueue != null) {
			requestQueue.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		NContext.getInstance().getNotificationCenter().removeObserver("CHANGE_UI_PRAISE_COMM", praiseObserver);
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDetachedFromWindow();
	}

	public void loadFail() {

	}

	public void setDig(final String commId) {
		for (Comment comment : hotComments) {
			if (commId.equals(comment.getId())) {
				// The like count is raised first. If the shared praise map has no list for this
				// news id, the method returns at once and the rows are not redrawn.
				comment.setLike(comment.getLike() + 1);
				if (commInfos.containsKey(id)) {
					List<String> commIds = commInfos.get(id);
					commIds.add(commId);
					commInfos.put(id, commIds);
				} else {
					return;
				}
			}
		}
		// Re-binding redraws every row so the raised count appears; e.g. 4 likes becomes "5" plus
		// the suffix.
		setContent(hotComments);
	}
}
