/*
 * Comment row that decides on its first draw whether the comment text should be folded to a fixed
 * number of lines, with a "check all" label beside it. The bound Comment stores the decision in
 * its current state. A row that later shows an already-measured comment restores folded or spread
 * display from that state instead of deciding anew.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.se.model.account.Comment;

public class CommentItemView extends RelativeLayout {
	/**
	 * Set by whoever binds the row; the pre-draw check waits until it is non-null.
	 */
	private Comment comment;

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	private TextView mMsg;
	private TextView mIsShow;
	private String spread;
	/**
	 * Set by the first pre-draw that has a comment and never cleared in this class, so the
	 * measurement runs once per view.
	 */
	boolean hasMesure;
	private TextView checkAllTv;

	public CommentItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommentItemView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMsg = (TextView) findViewById(R.id.collapsible_msg);
		mIsShow = (TextView) findViewById(R.id.collapsible_isShow);
		spread = getResources().getString(R.string.comment_check_all_text);
		ViewTreeObserver viewTreeObserver = mMsg.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				if (!hasMesure) {// 判断是否已经算出原本的行数
					final int lineCount = mMsg.getLineCount();
					if (comment == null) {
						// Without a comment the flag stays false, and returning true lets drawing
						// go ahead, so the next pre-draw tries again.
						return true;
					}
					hasMesure = true;
					// -1 marks a comment not yet measured. E.g. text laid out over more lines than
					// DEFAULT_MAX_LINES is clipped to that limit and marked packed up; otherwise
					// it is marked none.
					if (comment.getCurrentState() == -1) {
						if (lineCount > CollapsibleTextView.DEFAULT_MAX_LINES) {// 大于3行就要折叠
							mMsg.setMaxLines(CollapsibleTextView.DEFAULT_MAX_LINES);
							mIsShow.setVisibility(View.VISIBLE);
							mIsShow.setText(" " + spread);
							comment.setCurrentState(CollapsibleTextView.COLLAPSIBLE_STATE_PACKUP);
						} else {
							comment.setCurrentState(CollapsibleTextView.COLLAPSIBLE_STATE_NONE);
							mIsShow.setVisibility(View.INVISIBLE);
						}
					} else {
						// A line count equal to the limit keeps the saved state; only fewer lines
						// reset it to none and hide the label.
						if (lineCount < CollapsibleTextView.DEFAULT_MAX_LINES) {
							// 如果缩短了，要把状态改变
							mIsShow.setVisibility(View.INVISIBLE);
							comment.setCurrentState(CollapsibleTextView.COLLAPSIBLE_STATE_NONE);
						} else {
							if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_PACKUP) {
								mMsg.setMaxLines(CollapsibleTextView.DEFAULT_MAX_LINES);
								mIsShow.setVisibility(View.VISIBLE);
								mIsShow.setText(" " + spread);
							} else if (comment.getCurrentState() == CollapsibleTextView.COLLAPSIBLE_STATE_SPREAD) {
								mMsg.setMaxLines(Integer.MAX_VALUE);
								mIsShow.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				return true;
			}
		});
	}
}
