/*
 * Adds stretch-and-bounce and load-more triggering to a ScrollView by shifting its single child
 * with translationY. During a drag, a move at the top shifts the child down by the move divided by
 * 1.8, and a move at the bottom shifts it up when the footer state is not normal. On release, a
 * Scroller animates the offset back to zero through computeScroll, and a bottom pull of at least
 * 150 px starts a load. Scrolling to within 50 px of the child's bottom also starts a load while
 * enableLoadData is set and the state is not ready. mPullLoading prevents overlapping loads;
 * stopLoadMore, loadError and loadNoNetwork end a load and record the resulting footer state code.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.alnedex.se.tools.LogTools;

/**
 * Scrollview 下拉刷新引擎：动画部分
 *
 */
public class XScrollView extends ScrollView implements AbsListView.OnScrollListener
{
    private static final String TAG = "XScrollView";
    /*
     * ratio between finger movement and layout offset
     */
    private static final float OFFSET_RADIO = 1.8f;
    /*
     * the duration for returning to view's bounds
     */
    private static final int SCROLL_DURATION = 200;

    /*
     * phase which are interested in
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;

    /*
     * How far to pull, to trigger update
     */
    private static final int PULL_LOAD_MORE_DELTA = 150;

    /**
     * 触发加载更多的距离
     */
    private static final int AUTO_LOAD_DIS_BOTTOM = 50;

    /**
     * 最大拉伸距离
     */
    private static final int OFFSET_MAX_DIS = 180;

    /* 目标layout */
    private ViewGroup  mLayout;

    /*
     * last raw Y of the touch
     */
    private float              mLastY          = -1;

    /**
     * Drives the return animation; its current Y is copied into headerDis or footDis, chosen by
     * mScrollBack.
     */
    private Scroller      mScroller;
    private AbsListView.OnScrollListener mScrollListener;

    /*
     * whether pulling up to load more is enabled
     */
    private boolean            mEnablePullLoad = true;

    /**
     * True from startLoadMore until a stop, error, no-network or ready state ends the load.
     */
    private boolean            mPullLoading    = false;

    /*
     * whether header or footer is scrolling back
     */
    private int                mScrollBack;

    /*
     * current offset of the layout at header or footer
     */
    private float              headerDis;
    /**
     * Negative while the content is pulled up at the bottom.
     */
    private float              footDis;

    /**
     * False by default, so scroll-triggered loading stays off until a subclass or package caller
     * sets it.
     */
    protected boolean enableLoadData;

    /**
     * Holds XFooterView state codes; it starts at normal, which disables the bottom stretch in
     * onTouchEvent.
     */
    private int currentState = 0;

    private float mreleaseY = -1;

    private final int MAX_STENCH_DIS;

    /**
     * Must be set before the first drag, because every ACTION_MOVE dereferences it.
     */
    private StrenchListview mStrenchListview;


    public XScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        MAX_STENCH_DIS = 100;
        // The decelerate interpolator slows the spring-back as it nears zero.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Installs this view itself as the forwarding target until a caller replaces it.
        setOnScrollListener(this);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Only set after XML inflation; every method except onScrollChanged assumes it is
        // non-null.
        mLayout = (ViewGroup) getChildAt(0);
    }

    public void stopLoadMore()
    {
        LogTools.showLog(TAG, "stopLoadMore");
        // Acts only while a load is running, so a stray call does not reset the state.
        if (mPullLoading)
        {
            mPullLoading = false;
            currentState = XFooterView.STATE_NORMAL;
        }
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        // The ready state clears the loading flag and also blocks auto-loading in onScrollChanged.
        if (XFooterView.STATE_READY == currentState){
            mPullLoading = false;
        }
    }

    public void loadError()
    {
        if (mPullLoading)
        {
            mPullLoading = false;
            currentState = XFooterView.STATE_LOADING_ERROR;
        }
    }

    /**
     * 无网络显示
     */
    public void loadNoNetwork(){
        if (mPullLoading)
        {
            mPullLoading = false;
            currentState = XFooterView.STATE_NO_NETWORK;
        }
    }

    public void startLoadMore()
    {
        // The guard makes repeated triggers from touch and from scrolling start a single load.
        if (!mPullLoading)
        {
            mPullLoading = true;
            loadMore();
        }
    }


    public void setStrenchListview(StrenchListview strenchListview) {
        this.mStrenchListview = strenchListview;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // -1 means no reference point; if the first event seen is not ACTION_DOWN, the current
        // position is used, so the first delta is 0.
        if (mLastY == -1)
        {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Stops any running spring-back, so the finger takes over from the current offset.
                mScroller.abortAnimation();
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                final float deltaY = ev.getRawY() - mLastY;
                if (mStrenchListview.getFirstCollectionPopupWindow()!=null){
                    mStrenchListview.getFirstCollectionPopupWindow().dismiss();
                }
                mLastY = ev.getRawY();
                // At the top, or while the child is already shifted down, moves stretch the
                // header.
                if (isTop())
                {
                    // The check happens before adding, so the offset can pass 180 by up to one
                    // move's share.
                    if (Math.abs(headerDis) >= OFFSET_MAX_DIS){
                        break;
                    }

                    // The parent must be a PiflowView whenever this branch runs with firstWelcome
                    // false.
                    if (!FirstWelcomeView.firstWelcome){
                        ((PiflowView) getParent()).showTopTipsView();
                    }
                    // Dividing by 1.8 means a 90 px finger move shifts the content 50 px.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                }
                else if (mEnablePullLoad && currentState != XFooterView.STATE_NORMAL
                        && isBottom())
                {
                    if (Math.abs(footDis) >= OFFSET_MAX_DIS){
                        break;
                    }

                    // Combined with updateFooterHeight, a 36 px upward move gives delta 20 and
                    // footDis −20, so the child moves up.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);

                }
                break;
            // Every action other than down and move, including up, cancel and secondary-pointer
            // events, ends the drag.
            default:
                mLastY = -1;
                resetHeaderOrBottom();
                // Runs after the reset and restarts the scroller in header mode from the child's
                // actual translation, so any remaining offset animates to zero through headerDis.
                checkOffset();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void checkOffset(){
        LogTools.showLog(TAG, "checkOffset getTranslationY:" + mLayout.getTranslationY());
        resetHeaderHeight((int) mLayout.getTranslationY());
    }

    private void updateHeaderHeight(float delta)
    {
        headerDis = headerDis + delta;
        mLayout.setTranslationY(headerDis);
    }

    private void updateFooterHeight(float delta)
    {
        footDis = footDis - delta;
        mLayout.setTranslationY(footDis);
    }

    private void resetHeaderHeight(int height)
    {
        mScrollBack = SCROLL_BACK_HEADER;

        LogTools.showLog(TAG, "resetHeaderHeight :" + height);

        // Animates Y from height to 0 over 200 ms; computeScroll applies each step.
        mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);

        invalidate();
    }

    private void resetHeaderOrBottom()
    {
        if (isTop()){
            resetHeaderHeight((int) headerDis);
        }
        else if (isBottom()){
            LogTools.showLog(TAG, "resetHeaderOrBottom dis:" + footDis);
            // A pull of 150 px or more starts a load before the spring-back begins.
            if (Math.abs(footDis) >= PULL_LOAD_MORE_DELTA){
                startLoadMore();
            }
            resetFooterHeight();
            // footDis is zeroed right away; only the animation still carries the old offset.
            footDis = 0;
        }
    }

    private void resetFooterHeight()
    {

        int height = (int) footDis;

        mScrollBack = SCROLL_BACK_FOOTER;

        LogTools.showLog(TAG, "resetFooterHeight :" + height);

        mScroller.startScroll(0, height, 0, -height, SCROLL_DURATION);

        invalidate();
    }

    /*
     * 是否滚动到顶部，或布局已向下偏移
     */
    protected boolean isTop()
    {
        // A positive translation also counts as top, so releasing a header stretch mid-scroll
        // still springs back.
        return getScrollY() <= 0 || mLayout.getTranslationY() > 0;
    }

    /*
     * 底部是否显示出来
     */
    private boolean isBottom()
    {
        int bHeight = mLayout.getMeasuredHeight();

        // A child height of 0 means it has not been measured yet, and that never counts as bottom.
        return bHeight > 0 && (bHeight <= getScrollY() + getHeight());
    }

    @Override
    public void computeScroll()
    {
        if (mScroller.computeScrollOffset())
        {
            // mScrollBack picks which offset field the animation writes, keeping it in step with
            // translationY.
            if (mScrollBack == SCROLL_BACK_HEADER)
            {
                headerDis = mScroller.getCurrY();
                mLayout.setTranslationY(headerDis);
            }
            else
            {
                footDis = mScroller.getCurrY();
                mLayout.setTranslationY(footDis);
            }
            // Keeps requesting frames until the scroller reports it has finished.
            postInvalidate();
        }
        super.computeScroll();
    }

    /**
     * 设置滚动监听
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l)
    {
        // onScroll and onScrollStateChanged forward to whatever listener is set here.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (mScrollListener != null)
        {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mLayout != null)
        {
            // Content height still below the visible area; for example, bottom 3000, height 1800
            // and scrollY 1160 give 40, which is under 50 and triggers a load.
            int diff = (mLayout.getBottom() - (getHeight() + getScrollY()));

            if (enableLoadData && currentState != XFooterView.STATE_READY)
            {
                if (diff < AUTO_LOAD_DIS_BOTTOM)
                {
                    startLoadMore();
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (mScrollListener != null)
        {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * startLoadMore calls this once per load cycle; here it only logs, and as a public method it
     * can be overridden.
     */
    public void loadMore()
    {
        LogTools.showLog(TAG, "loadMore");
    }
}
