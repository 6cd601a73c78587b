/*
 * Shows a comment's text, folded to DEFAULT_MAX_LINES (3) lines with a "check all" link when it is
 * longer, and fully expanded once the link is clicked. The fold state lives in two places, mState
 * and the Comment passed to setComm, and onLayout rebuilds the view from the comment's state. This
 * means a recycled view follows whichever comment it now holds. setComm must be called before the
 * first layout or click, because onLayout and onClick read comm without a null check. A comment
 * state of -1 marks a comment whose length has not been measured yet.
 */
package com.alnedex.newpiflow.widget.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.LogTools;

public class CollapsibleTextView extends LinearLayout implements View.OnClickListener
{

	private TextView mMsg;

	private TextView mIsShow;

	private int mMaxLines = DEFAULT_MAX_LINES; // 最大行数

	private int mState; // TextView的状态

	private Comment comm; // 每个评论

	private Context context;

    private String spread;

    private boolean flag;

    public CollapsibleTextView(Context context ,  AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        // The link label, which is always shown with a leading space. onLayout compares against
        // that same spaced form.
        spread = getResources().getString(R.string.comment_check_all_text);

        View view = inflate(context, R.layout.ya_collapsible_textview, this);

        mMsg = (TextView) view.findViewById(R.id.collapsible_msg);
        TextViewTools.setTextViewSizeByComplexUnitPx(context, mMsg, 15f);
        mMsg.setMaxLines( 10 );// 内容的 最大行数

        mIsShow = (TextView) view.findViewById(R.id.collapsible_isShow);
        TextViewTools.setTextViewSizeByComplexUnitPx(context, mIsShow, 13f);
        mIsShow.setOnClickListener( this );

    }

    /**
     * Setting text does not reset the comment's state; the next layout decides the fold from the
     * comment's stored state.
     */
    public final void setText(CharSequence text, TextView.BufferType type)
    {
        mMsg.setText(text, type);
    }

    public final void setText(CharSequence text)
    {
        setText(text, TextView.BufferType.NORMAL);
    }
    
    /**
     * This changes only the TextView's cap and not mMaxLines, and every onLayout branch sets the
     * cap again.
     */
    public void setMaxLine( int maxLine )
    {
    	mMsg.setMaxLines( maxLine );
    }
    
    public void setTextContentColor( int color )
    {
    	mMsg.setTextColor( color );
    }
    
    public void setTextShowColor( int color )
    {
    	mIsShow.setTextColor( color );
    }
    
    /**
     * Holds 0, 1 or 2, as set by onLayout or InnerRunnable. onClick updates only the comment's
     * state, not this field.
     */
    public int getmState()
	{
		return mState;
	}

	public void setmState(int mState)
	{
		this.mState = mState;
	}
	
	/**
	 * This only requests a layout; what gets shown still follows from the comment's stored state
	 * in onLayout.
	 */
	public void showAll()
	{
		flag = false;
		requestLayout();
	}

    /**
     * Once the comment is marked spread, later layouts take the SPREAD branch and stay expanded,
     * unless the text fits in three lines, which is checked first.
     */
    @Override
    public void onClick(View v)
    {
    	flag = false;
    	comm.setCurrentState( COLLAPSIBLE_STATE_SPREAD );
    	
    	LogTools.showLog("zheng.hu", "------onClick-------comm.setCurrentState(2)= " + comm.getCurrentState() ) ;
    	mMsg.setMaxLines( Integer.MAX_VALUE );
        mIsShow.setVisibility( View.INVISIBLE );

        requestLayout();
    }

    /**
     * Any visibility set here lasts only until the next onLayout, which sets the link's visibility
     * in every branch.
     */
    public void showIsShow( boolean isShow )
    {
    	if( isShow )
    	{
    		 mIsShow.setVisibility( View.VISIBLE );

    	        mIsShow.setText( " " + spread);
    	}
    	else
    	{
    		mIsShow.setVisibility( View.GONE );
    	}
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // -1: the comment's state has not been measured yet
        if (comm.getCurrentState() == -1)
        {
        	
            // For example, a 5-line comment in state -1 is marked SPREAD here. The posted runnable
            // then folds it to 3 lines, shows the link and stores PACKUP.
            if (mMsg.getLineCount() <= mMaxLines)
            {
                mState = COLLAPSIBLE_STATE_NONE;

				comm.setCurrentState( mState );
                mIsShow.setVisibility( View.INVISIBLE );

                // The cap becomes one above the limit, which is 4 with the default value.
                setMsgMaxLines( mMaxLines + 1 );
            }
            else
            {
                mState = COLLAPSIBLE_STATE_SPREAD;

				comm.setCurrentState( mState );

                // The cap change is deferred to a later message rather than made inside this
                // layout pass.
                post(new InnerRunnable());
            }
        }
        else if (mMsg.getLineCount() <= mMaxLines)
        {
        	mState = COLLAPSIBLE_STATE_NONE;

        	comm.setCurrentState( mState );

            mIsShow.setVisibility( View.INVISIBLE );

            setMsgMaxLines( mMaxLines + 1 );
        }
        else if(comm.getCurrentState() == COLLAPSIBLE_STATE_SPREAD)
        {
            mState = COLLAPSIBLE_STATE_SPREAD;
            comm.setCurrentState( mState );
            mIsShow.setVisibility(View.INVISIBLE );
            setMsgMaxLines( Integer.MAX_VALUE );
        }
        else
        {
            mState = COLLAPSIBLE_STATE_PACKUP;

            comm.setCurrentState( mState );
            mIsShow.setVisibility(View.VISIBLE );
            // The text is compared first so that an unchanged label does not trigger setText
            // again.
            if (!(" " + spread).equals(mIsShow.getText().toString())) {
                mIsShow.setText(" " + spread );
            }

            setMsgMaxLines( mMaxLines );
        }

        return;
    }
    
    /**
     * setMaxLines and setText always ask for another layout, so onLayout changes them only when they
     * differ; otherwise every layout pass schedules the next one and the list never settles.
     */
    private void setMsgMaxLines(int maxLines)
    {
        if (mMsg.getMaxLines() != maxLines)
        {
            mMsg.setMaxLines(maxLines);
        }
    }

    public Comment getComm() {
		return comm;
	}

	public void setComm(Comment comm) {
		this.comm = comm;
	}

	/**
	 * Flips between the spread and folded states based on mState at the time it runs. onLayout
	 * posts it only with mState set to SPREAD, so from there it folds the text.
	 */
	class InnerRunnable implements Runnable
    {
        @Override
        public void run()
        {
            if (mState == COLLAPSIBLE_STATE_SPREAD)
            {
            	mMsg.setMaxLines( mMaxLines );
                mIsShow.setVisibility( View.VISIBLE );
                mIsShow.setText( " " + spread );

                mState = COLLAPSIBLE_STATE_PACKUP;

                comm.setCurrentState( mState );

            }
            else if (mState == COLLAPSIBLE_STATE_PACKUP)
            {
            	mMsg.setMaxLines( Integer.MAX_VALUE );
                mIsShow.setVisibility( View.INVISIBLE );

                mState = COLLAPSIBLE_STATE_SPREAD;

                comm.setCurrentState( mState );

            }
        }
    }

    /** 每个评论的状态 */
    public static final int COLLAPSIBLE_STATE_SPREAD = 2; // 全文

    public static final int COLLAPSIBLE_STATE_PACKUP = 1; // 收起

    public static final int COLLAPSIBLE_STATE_NONE = 0; // 内容小于最大line数

    /** 内容的最大行数 */
    public static final int DEFAULT_MAX_LINES = 3;

}
