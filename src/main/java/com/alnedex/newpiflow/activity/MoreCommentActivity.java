/*
 * Shows every comment for one article and loads them page by page from PiflowInfoManager. The
 * article id, type, header text, total count and optional hot comments come from the intent.
 * onCreate sets the theme, inflates the layout and then runs initMembers, initData and initViews,
 * which registers an observer, reads the intent, builds the adapter and requests page 1. After
 * that, initClickFunction builds the row popup. One comments list is shared by the adapter and the
 * popup, so loaded pages are appended to it and posted comments are inserted at its front. The
 * "CHANGE_UI_AGTER_COMM" observer is added in initViews and removed in onDestroy.
 */
package com.alnedex.newpiflow.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.adapter.MoreCommentAdapter;
import com.alnedex.newpiflow.widget.comment.CommOperatePoupWindow;
import com.alnedex.newpiflow.widget.other.CommentDialog;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MoreCommentActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Taken from the "commentContent" extra and may be null. The adapter shows these rows above
	 * the loaded comments, and clicking them opens no popup.
	 */
	private List<Comment> hotComments = null;
	private ListView mListView;
	private MoreCommentAdapter adapter;
	// 每一次加载的数量加1
	private int count = 0;

	private TextView moreCommentText;
	private RelativeLayout moreCommentBg, moreCommentEditBg, headTitlebg;
	private Button btn, loadMoreCommentBtn;
	private EditText et;
	private View loadMoreCommentBtnView,editLine,headView;
	private CommentDialog.Builder commentDialogBuilder;
	private CommentDialog commentDialog;
	/** 评论数 */
	private int commNum = 0;
	/**
	 * Each flag lets addOrRemoveFooterView add or remove the footer at most once.
	 */
	private boolean flagAdd = false, flagRemove = false;

	private View.OnClickListener copyClick, reportClick, digClick;

	private Handler handler = new Handler();	
	/**
	 * True until the first successful load or a posted comment. Only callback uses it;
	 * GetCommentCallback has its own field.
	 */
	private boolean clear = true;
	private List<Comment> comments;
	private CommOperatePoupWindow operatePoupWindow;
	private Observer mCommentAddedObserver;
	private Comment currentComment;
	private PiflowInfoManager infoManager=null;
	

	private TextView headTitle, headSrc, headCount;
	private String id, title, src, tm;
	private int type, mode;

	private ImageView shafaImg;
	private TextView shafaText;
	private View shafaView; 
 
	private final static int WHAT_DID_LOAD_DATA = 0;
	private final static int WHAT_DID_REFRESH = 1;
	private final static int WHAT_DID_MORE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置活动标题为无
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// 设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mode = 0;
		LogTools.showLog("hui", "-----getThemeId(mode)-----" + getThemeId(mode));
		// Set before super.onCreate and setContentView so the inflated views pick up this theme.
		setTheme(getThemeId(mode));
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
		setContentView(R.layout.ya_comment_more_layout);
		// Must run before initClickFunction, because the popup built there takes the comments list
		// that initMembers creates.
		init();
		initClickFunction();
	}

	/**
	 * 返回主题id
	 * 
	 * @param mode
	 *            模式
	 * @return 模式的主题id =0：日间模式 =1：夜间模式
	 */
	public static int getThemeId(int mode) {
		// Default falls through to case 0, so every mode except 1 gives theme_white; for example,
		// mode 5 gives theme_white.
		switch (mode) {
		default:
		case 0:
			return R.style.theme_white;
		case 1:
			return R.style.theme_black;
		}

	}

	@Override
	protected void initViews() {
		addCommentObserver();
		// Runs before the adapter is built because it reads id, type and hotComments from the
		// intent.
		findView();
		setClickInterface();
		// hotComments comes from the intent (null when the detail had none). The adapter and the
		// popup get the same comments list object, so clear and addAll below are seen by all three.
		adapter = new MoreCommentAdapter(this, mode, hotComments, comments, getLayoutInflater(), infoManager, id, type);
		mListView.setAdapter(adapter);
		LogTools.showLog("comment", "initViews ");
		// count goes from 0 to 1, so the first request asks for page 1.
		infoManager.getComments(id, ++count, type, callback);
	}

	private class GetCommentCallback extends DownloadCallback<List<Comment>>{
		/**
		 * Shadows the activity's clear field and is fixed for each instance, so every success with
		 * clear true empties the list first. Unlike callback, its failure leaves count unchanged.
		 */
		private boolean clear=false;
		public GetCommentCallback(boolean clear) {
			this.clear=clear;
		}
		@Override
		public void onStart() {
			
		}

		@Override
		public void onLoading(String speed, long download, int progress) {
			
		}

		@Override
		public void onSuccess(List<Comment> newComments) {
			LogTools.showLog("comment", "callback::onsuccess:" + newComments.size() + "  currentComm:" + comments.size());
			if(clear){
				comments.clear();
			}
			comments.addAll(newComments);
			shafaView.setVisibility(View.GONE);
			headCount.setText(commNum + getResources().getString(R.string.comm_num));
			addOrRemoveFooterView();
			adapter.setCommentData(comments);
		}

		@Override
		public void onFailure(String strMsg) {
			LogTools.showLog(MoreCommentActivity.class.getSimpleName(), "onFailure:" + strMsg);
			if (shafaView!=null && comments == null || commNum==0) {
				shafaView.setVisibility(View.VISIBLE);
			}
		}
	};
	private DownloadCallback<List<Comment>> callback = new DownloadCallback<List<Comment>>() {
		@Override
		public void onStart() {
		};

		@Override
		public void onLoading(String speed, long download, int progress) {
		}

		@Override
		public void onSuccess(List<Comment> newComments) {
			LogTools.showLog("comment", "callback::onsuccess:" + newComments.size() + "  currentComm:" + comments.size());
			// Only the first successful load replaces the list, unless a comment was posted before
			// it. Later pages append.
			if (clear) {
				comments.clear();
				clear = false;
			}
			comments.addAll(newComments);
			shafaView.setVisibility(View.GONE);
			// For example, commNum 25 shows "25" followed by the comm_num text.
			headCount.setText(commNum + getResources().getString(R.string.comm_num));
			addOrRemoveFooterView();
			adapter.setCommentData(comments);

		}

		@Override
		public void onFailure(String strMsg) {
			LogTools.showLog(MoreCommentActivity.class.getSimpleName(), "onFailure:" + strMsg);
			// The failed page is asked for again by the next request.
			count--;
			// Java reads this as (shafaView != null && comments == null) || commNum == 0, so an
			// article with zero comments shows the empty view after any failure.
			if (shafaView != null && comments == null || commNum == 0) {
				shafaView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void setClickInterface() {
		loadMoreCommentBtn.setOnClickListener(new View.OnClickListener() {
			// Held per listener. Clicks within 1000 ms of the last accepted click are ignored, and
			// Math.abs also covers a clock that moved backwards.
			long clickTime = 0;

			@Override
			public void onClick(View v) {
				if (Math.abs(System.currentTimeMillis() - clickTime) > 1000) {
					clickTime = System.currentTimeMillis();
					// For example, with 30 of 30 comments loaded the toast is shown, and the
					// request below is still sent.
					if (comments.size() >= commNum && commNum>10) {
						ToastTools.showToast(MoreCommentActivity.this, R.string.comm_no_more_data);
					}
					LogTools.showLog("comment", "onClick ");
					infoManager.getComments(id, ++count, type, callback);
				}
			}
		});
		moreCommentText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialogBuilder = new CommentDialog.Builder(MoreCommentActivity.this,
								id,infoManager,type);
				commentDialog = commentDialogBuilder.create();
				Window window = commentDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				android.view.WindowManager.LayoutParams lp = window.getAttributes();
				lp.x = 0;
				lp.y = 0;
				// Dialog spans the full device width and sits at the bottom edge.
				lp.width = DeviceConfig.getDeviceWidth();
				
				commentDialogBuilder.showKeyBoard();
				// Shown 500 ms after the keyboard request; onPause cancels it if it is still
				// pending.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						commentDialog.show();
					}
				}, 500);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogTools.showLog("MoreCommentActivity", "onItemClick:"+position);
				// 热门评论行没有操作菜单，菜单只对应comments里的评论
				if(operatePoupWindow!=null && !(hotComments!=null && position<=hotComments.size())){
					// Offsets x by 82 dp, and a y of minus the row height lines the popup up with
					// the top of the clicked row instead of below it.
					operatePoupWindow.showAsDropDown(view, DensityUtil.dip2px(MoreCommentActivity.this, 82), -view.getHeight());
					// Rows past hotComments.size() + 1 skip the hot rows and both headers. With
					// hotComments null, every row is shifted by one.
					if(hotComments!=null && position> (hotComments.size() + 1)){
						// For example, with 3 hot comments, row 6 maps to comments index 6 - 3 - 2
						// = 1.
						operatePoupWindow.setPosition(position - hotComments.size() - 2);
					}else{
						// With hotComments null, row 1 maps to comments index 0.
						operatePoupWindow.setPosition(position-1);					
					}
					operatePoupWindow.setCurrentClickView((ListView)parent);
					operatePoupWindow.setCurrentClickItemView(view);
				}
			}
		});
	}

	private void findView() {
		headView=findViewById(R.id.comment_headview_layout);
		moreCommentBg = (RelativeLayout) findViewById(R.id.more_comment_rl);
		mListView = (ListView) findViewById(R.id.comment_listview);
		// The activity itself handles scrolling, which loads the next page at the bottom.
		mListView.setOnScrollListener(this);
		moreCommentBg = (RelativeLayout) findViewById(R.id.more_comment_rl);
		editLine = findViewById(R.id.more_comment_edit_line);
		moreCommentEditBg = (RelativeLayout) findViewById(R.id.comment_content_edit_rl);
		moreCommentText = (TextView) findViewById(R.id.more_comment_tv);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, moreCommentText, 14.5f);
		shafaView = findViewById(R.id.no_comment_layout);
		shafaImg = (ImageView) shafaView.findViewById(R.id.no_comment_icon);
		shafaText = (TextView) shafaView.findViewById(R.id.no_comment_tv);
		// The footer is inflated on its own and only added to the list by addOrRemoveFooterView.
		loadMoreCommentBtnView = LayoutInflater.from(this).inflate(R.layout.ya_comment_more_btn, null);
		loadMoreCommentBtn = (Button) loadMoreCommentBtnView.findViewById(R.id.load_more_comment_btn);
		// Starts hidden so that the GONE check in addOrRemoveFooterView allows the first add.
		loadMoreCommentBtn.setVisibility(View.GONE);
		headTitle = (TextView) findViewById(R.id.comm_title_tv);
		headSrc = (TextView) findViewById(R.id.comm_src_time_tv);
		headCount = (TextView) findViewById(R.id.comm_commnum_tv);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, headTitle, 23);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, headSrc, 12);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, headCount, 12);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		title = intent.getStringExtra("title");
		src = intent.getStringExtra("src");
		tm = intent.getStringExtra("tm");
		// Both "type" and "comm" default to 0 when the extra is absent.
		type = intent.getIntExtra("type", 0);
		commNum = intent.getIntExtra("comm", 0);
		hotComments = intent.getParcelableArrayListExtra("commentContent");
		headTitle.setText(title);
		// Two spaces separate source and time; for example, "A" and "B" give "A  B".
		headSrc.setText(src + " " + " " + tm);
	}

	private void addCommentObserver() {
		mCommentAddedObserver = new Observer() {
			@Override
			public void update(Observable observable, final Object data) {
				// data must be a Bundle with the keys commid, content, name and headurl, otherwise
				// the cast throws.
				String commid = ((Bundle) data).getString("commid");
				String content = ((Bundle) data).getString("content");
				String name = ((Bundle) data).getString("name");
				String headurl = ((Bundle) data).getString("headurl");
				LogTools.showLogA("提交成功：commid:" + commid + " content:" + content
						+ " headurl:" + headurl);
				updateCommentContent(name, commid, content, headurl);
			}
		};
		NContext.getInstance().getNotificationCenter()
				.addObserver("CHANGE_UI_AGTER_COMM", mCommentAddedObserver);
	}

	private void addOrRemoveFooterView() {
		// For example, commNum 8 with the footer showing removes it once, and commNum rising from
		// 10 to 11 adds it if it was never added. With the footer hidden and commNum at most 10,
		// nothing changes.
		if (commNum <= 10 && (loadMoreCommentBtn.getVisibility() == View.VISIBLE)) {
			if (!flagRemove) {
				mListView.removeFooterView(loadMoreCommentBtnView);
				loadMoreCommentBtn.setVisibility(View.GONE);
				flagRemove = true;
			}
		} else if (commNum > 10 && loadMoreCommentBtn.getVisibility() == View.GONE) {
			if (!flagAdd) {
				mListView.addFooterView(loadMoreCommentBtnView);
				loadMoreCommentBtn.setVisibility(View.VISIBLE);
				flagAdd = true;
			}
		}
	}


	private void updateCommentContent(String name, String commId,
			String commentContent, String headUrl) {
		LogTools.showLog("comment", "updateCommentContent ");
		commNum++;
		currentComment = new Comment();
		currentComment.setTm(-2);
		currentComment.setContent(commentContent);
		currentComment.setId(commId);
		currentComment.setuName(name);
		currentComment.setuHurl(headUrl);
		// Placed at index 0 so the posted comment shows first.
		comments.add(0, currentComment);
		// A first page that arrives later is then appended and does not clear away the posted
		// comment.
		clear = false;
		shafaView.setVisibility(View.GONE);
		headCount.setText(commNum + getResources().getString(R.string.comm_num));
		addOrRemoveFooterView();
		adapter.setCommentData(comments);
	}

	// 菜单点击功能初始化
	private void initClickFunction() {
		// 剪切板
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		digClick = new View.OnClickListener()  {
			@Override
			public void onClick(View v) {

			}
		};

		// 举报点击
		reportClick = new View.OnClickListener()  {
			@Override
			public void onClick(View v) {

			}
		};
		View commentPopupLayout = getLayoutInflater().inflate(R.layout.ya_comment_operate_popup_layout, null);
		// Gets the shared comments list and the clipboard manager, so its row positions index into
		// the same list the adapter shows.
		operatePoupWindow = new CommOperatePoupWindow(MoreCommentActivity.this, 
				infoManager, commentPopupLayout, cmb, comments, id, type);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initMembers() {
		infoManager=new PiflowInfoManager(this);
		// Created here and shared with the adapter and the popup, so it must exist before
		// initViews and initClickFunction run.
		comments = new ArrayList<Comment>();
	}

	@Override
	protected void init() {
		// Order matters: members first, then views, which use infoManager and comments.
		initMembers();
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
			commentDialog = null;
		}
		if (operatePoupWindow != null) {
			((ViewGroup)operatePoupWindow.getContentView()).removeAllViews();
			operatePoupWindow.dismiss();
			operatePoupWindow = null;
		}
		if(infoManager!=null){
			infoManager=null;
		}
		// Clearing the shared list also empties it for the adapter and the popup.
		comments.clear();
		if(hotComments!=null){		
			hotComments.clear();
		}
		// Same key and object as the registration, so comments posted after this no longer reach
		// the destroyed views.
		NContext.getInstance().getNotificationCenter()
				.removeObserver("CHANGE_UI_AGTER_COMM", mCommentAddedObserver);
		adapter.release();
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 判断滚动到底部
			if(comments.size()>=10){
				// getCount includes header and footer rows; for example, with 15 rows, a last
				// visible position of 14 requests the next page.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					infoManager.getComments(id, ++count, type, callback);
					LogTools.showLog("comment", "onScrollStateChanged ");
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	@Override
	protected void onPause() {
		// A dialog still waiting to be shown is not shown once the screen is left.
		handler.removeCallbacksAndMessages(null);
		if(commentDialog!=null){
			// Hides the keyboard through the builder before dismissing the dialog.
			commentDialogBuilder.hideBoard();
			commentDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so the zoom animations replace the default closing
		// transition.
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
	}
	
}
