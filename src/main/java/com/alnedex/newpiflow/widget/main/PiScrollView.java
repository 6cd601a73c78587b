/*
 * A scroll container that hosts one StrenchListview, requests FlowNews pages through
 * PiflowInfoManager and hands each received page to the list as a PiData built from the current
 * style, theme and screen size. Loading runs through LOAD messages on a UiHandler: load-more and
 * the auto-scroll runnable post them, and getDataFromHttp either defers or requests the next page,
 * first replaying a saved last page when nothing has been requested yet. While attached, a
 * broadcast receiver reacts to theme, channel, connectivity, item-appearance, location and
 * screen-off events. Scroll movement shows or hides the menu of the parent PiflowView. The static
 * apperIds string holds appeared item ids, shared by every instance.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.Location;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class PiScrollView extends XScrollView {
    private static final String TAG = "PiScrollView";

    /**
     * Used both as the preference key read in init and as the int extra read from theme-change
     * broadcasts.
     */
    public static final String THEME = "theme";

    /**
     * The two theme values that CHANGE_MODE toggles between.
     */
    public static final int THEME_WHITE = 0;

    public static final int THEME_BLACK = 1;

    private Paint paint;

    /**
     * 底部加载消息
     */
    public static final int LOAD = 2;

    /**
     * Shows the parent menu and jumps the scroll position back to the top.
     */
    public static final int SHOW_MENU = 4;

    public static final int LOAD_OK = 5;

    public static final int NO_UPDATE = 1;

    public static final int CHANGE_MODE = 7;

    /**
     * The only child view, created in init with mUiHandler so it can post messages back here.
     */
    private StrenchListview mStrenchListview;

    /**
     * Read from the "list" preference and passed into every PiData built for a page.
     */
    private int currentStyle = 0;

    public static final int STYLE_CARD = 0;

    /**
     * changeThemeAndReset compares against this but never writes it; CHANGE_MODE and
     * setCurrentTheme are the paths that update it.
     */
    private int currentTheme = 0;

    private PiflowInfoManager piflowInfoManager;

    private UiHandler mUiHandler;

    public static boolean isCanClick = true;

    private DownloadCallback<FlowNews> dataCallback;

    public static boolean isTop = true;

    private Context mContext;

    /**
     * A single scroll step upward of more than 30 px shows the menu; the step must also be smaller
     * than 1000 px.
     */
    private static final int SCRLL_DIS_SHOW_MENU = -30;

    /**
     * Comma-prefixed id list, for example ",a,b" after addApper("a") and addApper("b").
     */
    public static String apperIds = "";

    public static String CHANGE_THEME = "change_piflow_theme";
    public static String CHANGE_CHOOSE_CHANNEL = "change_choose_channel_must_load";
    public static String CHANGE_UI_WHEN_APPER = "CHANGE_UI_WHEN_APPER";
    public static String LOCATION_SUCCESS = "location_success";

    /**
     * Turns true on the first ACTION_DOWN and never back, so autoScroll callbacks are removed only
     * once.
     */
    private boolean autoScrollStopped;

    /**
     * Number of pages requested so far; pre-incremented on each request, so the first request asks
     * for 1 and zero means no request has been made.
     */
    private int count;

    boolean aaaa = true;

    private boolean mPullLoading = false;

    public PiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to 0, which equals STYLE_CARD.
        int style = Tools.getInformain("list", 0,
                        Tools.getLauncherPackageContext(getContext()));
        init(getContext(), style);
    }

    public static void addApper(String id) {
        // Adds no duplicate check, so adding "a" twice gives ",a,a".
        apperIds = apperIds + "," + id;
        LogTools.showLog("zheng.hu", "add id=" + id + "----apperIds = " + apperIds);
    }

    public static void delApper(String id) {
        // Removes each ",id" that is followed by a comma or the end, so deleting "a" from ",ab,a"
        // leaves ",ab"; Pattern.quote keeps regex characters in the id literal.
        apperIds = apperIds.replaceAll("," + Pattern.quote(id) + "(?=,|$)", "");
        LogTools.showLog("zheng.hu", "del id=" + id + "----apperIds = " + apperIds);
    }

    public static boolean isApper(String id) {
        LogTools.showLog("zheng.hu", "contains id=" + id + "----apperIds = " + apperIds);
        // The appended comma lets the last entry match; checking "a" against ",ab" tests ",ab,"
        // for ",a," and returns false.
        return (apperIds + ",").contains("," + id + ",");
    }

    private void init(Context context, int style) {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        mContext = context;
        piflowInfoManager = new PiflowInfoManager(mContext);
        paint = new Paint();
        FlowResource.init(context);
        DeviceConfig.initScreenSize(context);
        currentStyle = style;
        setFillViewport(true);
        exitMillions = Tools.getLongInformain("auto", 0L,
                        Tools.getLauncherPackageContext(mContext));
        currentTheme = Tools.getInformain(THEME, 0, Tools.getLauncherPackageContext(context));
        // The handler must exist before the list, which receives it in its constructor.
        mUiHandler = new UiHandler(this);
        mStrenchListview = new StrenchListview(getContext(), mUiHandler);
        addView(mStrenchListview);

        setStrenchListview(mStrenchListview);

        // This listener only logs an added top ad and ignores removals.
        AdTopDataPool.getInstance(mContext).setmChangeState(new AdTopDataPool.ChangeState() {

            @Override
            public void removeAd(boolean isLaset) {
            }

            @Override
            public void addAd(FlowNewsinfo mInfo, int resultId, View view, boolean isFirstShow) {
                LogTools.showLog("zheng.hu", "添加顶部ad");
            }
        });

        // One callback shared by the replay of the saved last page and by every network request.
        dataCallback = new DownloadCallback<FlowNews>() {

            @Override
            public void onSuccess(FlowNews t) {
                LogTools.showLog("sort", "获取到的个数：" + t.getNewsinfos().size());
                // A fresh PiData per page uses the style and theme current when the reply arrives,
                // not when it was requested.
                PiData piData = new PiData(t, DeviceConfig.getDeviceWidth(),
                                DeviceConfig.getDeviceHeight(), currentStyle, currentTheme, paint,
                                mContext);
                mStrenchListview.setPiData(piData, currentTheme, count);
                // Only the first successful page posts FINISH_LOAD_DATA, because the flag is
                // flipped to false right after.
                if (FirstWelcomeView.firstWelcome) {
                    LogTools.showLog("hui", "------11--firstWelcome----"
                                    + FirstWelcomeView.firstWelcome);
                    NContext.getInstance().getNotificationCenter()
                                    .postNotification("FINISH_LOAD_DATA", null);
                    FirstWelcomeView.firstWelcome = !FirstWelcomeView.firstWelcome;
                    LogTools.showLog("hui", "------22--firstWelcome----"
                                    + FirstWelcomeView.firstWelcome);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(String dataUnit, long bytesLoaded, int progress) {
            }

            @Override
            public void onFailure(String strMsg) {
                LogTools.showLogB("获取资讯失败");
                // A failure during the welcome phase hides this whole view and shows an error
                // toast; the footer shows the error in every case.
                if (FirstWelcomeView.firstWelcome) {
                    PiScrollView.this.setVisibility(View.GONE);
                    ToastTools.showToast(PiScrollView.this.getContext(),
                                    R.string.detail_load_error);
                }
                mStrenchListview.setFootState(XFooterView.STATE_LOADING_ERROR);
                loadError();
            }
        };
    }

    @Override
    public void startLoadMore() {
        // Without a network, the footer shows the no-network state and the inherited load is not
        // started.
        if (!NetWorkUtil.isNetworkAvailable(mContext)) {
            mStrenchListview.setFootState(XFooterView.STATE_NO_NETWORK);
            loadNoNetwork();
        } else {
            super.startLoadMore();
        }
    }

    public void getDataFromHttp() {
        enableLoadData = true;
        // With more than three windows in the list, the request is postponed: any pending LOAD is
        // replaced by one 10 ms later, and that one runs this method again, so it keeps re-posting
        // until the count drops to three or less.
        if (mStrenchListview.mWindowView.size() > 3) {
            mUiHandler.removeMessages(LOAD);
            mUiHandler.sendEmptyMessageDelayed(LOAD, 10);
        }
        else {
            if (count == 0) {
                // 先显示上次退出时保存的最后一屏
                String lastPage = StringTools.getJsonString(PiWindowView.lastPagePath(mContext));
                if (lastPage != null) {
                    try {
                        // The cached page goes through the same onSuccess path, so it is shown,
                        // with count still 0, before any network reply arrives.
                        dataCallback.onSuccess(FlowNews.parse(new JSONObject(lastPage)));
                    } catch (JSONException e) {
                        // A parse failure is only logged; the network request below still runs.
                        LogTools.showLogB("上次的最后一屏解析失败：" + e);
                    }
                }
            }

            // Location is set only by the LOCATION_SUCCESS broadcast, so early requests go out
            // without coordinates while LocationService is started to supply them.
            if (location != null) {
                piflowInfoManager.getFlows(dataCallback, 10, ++count, location.getLon(),
                                location.getLat(), location.getPro(), location.getStreet());
                LogTools.showLog("hui", "-------location.getStreet------" + location.getStreet());
            } else {
                Intent intent = new Intent(getContext(), LocationService.class);
                getContext().startService(intent);
                LogTools.showLog("hui", "--- ----LocationService--------");
                piflowInfoManager.getFlows(dataCallback, 10, ++count);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Negative when content moves back toward the top; for example oldt 500 and t 450 give
        // -50, which is below -30 and shows the menu.
        int dis = t - oldt;


        // Jumps of 1000 px or more upward, such as a scrollTo(0, 0) from far down, do not show the
        // menu; a downward step of at least 10 px hides it and removes the top tips unless at the
        // top.
        if (!FirstWelcomeView.firstWelcome && dis > -1000 && dis < SCRLL_DIS_SHOW_MENU) {
            ((PiflowView) getParent()).showView();
        } else if (dis >= 10 && !isTop()) {
            ((PiflowView) getParent()).dissmissView();
            ((PiflowView) getParent()).removeTopTipsView();

        }
    }

    @Override
    public void loadMore() {
        super.loadMore();
        // The footer switches to loading before the LOAD message triggers getDataFromHttp.
        mStrenchListview.setFootState(XFooterView.STATE_LOADING);
        mUiHandler.sendEmptyMessage(LOAD);

    }



    /**
     * Scrolls to the bottom and requests the next page one second later.
     */
    private Runnable autoScroll = new Runnable() {

        @Override
        public void run() {

            fullScroll(View.FOCUS_DOWN);
            mUiHandler.sendEmptyMessageDelayed(LOAD, 1000);

        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!autoScrollStopped) {
                    super.removeCallbacks(autoScroll);
                    autoScrollStopped = !autoScrollStopped;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // On finger lift the list rechecks bitmaps at the current scroll offset.
                mStrenchListview.checkFailBitmap(getScrollY());
                break;
        }
        return super.onTouchEvent(event);
    }

    boolean adShowTag = false;

    @Override
    public void computeScroll() {
        // Runs on every scroll computation, so being at or above the top outside the welcome phase
        // keeps the menu shown.
        if (!FirstWelcomeView.firstWelcome && getScrollY() <= 0) {
            ((PiflowView) getParent()).showView();
        }

        // The list is told the scroll offset before the superclass computes the next step.
        mStrenchListview.onScrolling(getScrollY());

        super.computeScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private long exitMillions;

    private static final int AUTOSCROLL_DIS = 300;

    @Override
    protected void onAttachedToWindow() {
        LogTools.showLog(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();
        // The receiver lives only between attach and detach; each attach registers it anew.
        registBroadcastReceiver();

    }

    @Override
    protected void onDetachedFromWindow() {
        LogTools.showLog(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // The detach time stored under "auto" is what init reads back into exitMillions.
        Tools.setInformain("auto", System.currentTimeMillis(),
                        Tools.getLauncherPackageContext(getContext()));
        unRegistBroadcastReceiver();

    }

    int first = 0;

    private Location location;

    private void registBroadcastReceiver() {
        // Reset on each registration so the skip of the first connectivity broadcast applies again
        // after every attach.
        first = 0;

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction(CHANGE_THEME);

        mFilter.addAction(CHANGE_CHOOSE_CHANNEL);
        mFilter.addAction(CHANGE_UI_WHEN_APPER);
        mFilter.addAction(LOCATION_SUCCESS);

        mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction(android.content.Intent.ACTION_SCREEN_OFF);


        getContext().registerReceiver(mReceiver, mFilter);
    }

    private void unRegistBroadcastReceiver() {
        getContext().unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogTools.showLog("zheng.hu", "onReceive action:" + action);
            if (CHANGE_THEME.equals(action)) {
                // A missing extra falls back to the current theme, which makes changeThemeAndReset
                // do nothing.
                int theme = intent.getIntExtra(THEME, currentTheme);
                PiScrollView.this.scrollTo(0, 0);
                changeThemeAndReset(theme);
            } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LogTools.showLog(TAG, "CONNECTIVITY_ACTION");
                DeviceConfig.resetNetStatus(mContext);
                if (NetWorkUtil.isNetworkAvailable(mContext)) {
                    // the first connectivity broadcast after registering is skipped
                    if (first != 0) {
                        mStrenchListview.setFootState(XFooterView.STATE_READY);
                        // Both the list footer and the inherited state return to ready, so
                        // load-more can start again.
                        setCurrentState(XFooterView.STATE_READY);
                    }
                }
                first++;
            }
            else if (CHANGE_CHOOSE_CHANNEL.equals(action)) {
                // Posting delays the scroll until the view has processed what is already queued.
                PiScrollView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        fullScroll(View.FOCUS_DOWN);
                    }
                });
            }

            else if (CHANGE_UI_WHEN_APPER.equals(action)) {

                String id = intent.getStringExtra("id");
                boolean isApper = intent.getBooleanExtra("isApper", false);

                mStrenchListview.onApper(id, isApper);
            }
            else if (LOCATION_SUCCESS.equals(action)) {
                // Stored for the next getDataFromHttp, which then sends coordinates, province and
                // street.
                location = (Location) intent.getParcelableExtra("location");
                LogTools.showLog("location", "location success receiver:" + location.getStreet());
            }
            else if (android.content.Intent.ACTION_SCREEN_OFF.equals(action)) {
                LogTools.showLog("location", "ACTION_SCREEN_OFF");
                // Once a location is stored, getDataFromHttp no longer restarts the service.
                getContext().stopService(new Intent(getContext(), LocationService.class));
            }

        }
    };

    /**
     * 释放所有资源
     */

    @Override
    public void removeAllViews() {
        LogTools.showLog("blueming.wu", "退出释放所有资源~！！！");
        mStrenchListview.removeAllItemAndClear();
        super.removeAllViews();
        release();
        System.gc();
    }

    private void release() {
        // Restores the welcome flag so a new instance starts in the welcome phase again.
        FirstWelcomeView.firstWelcome = true;

        DataPool.newInstance().release();
        AdTopDataPool.getInstance(mContext).release();

        piflowInfoManager.onDestroy();

        NContext.release();
    }

    /**
     * Holds the view weakly so queued messages do not keep it alive; any message arriving after
     * the view is collected is ignored.
     */
    private static class UiHandler extends Handler {
        private WeakReference<PiScrollView> reference ;

        public UiHandler(PiScrollView piScrollView){
            reference = new WeakReference<PiScrollView>(piScrollView);
        }
        @Override
        public void handleMessage(Message msg) {
           if(reference.get()!=null){
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD:
                    reference.get().getDataFromHttp();
                    break;

                case SHOW_MENU:
                    ((PiflowView) reference.get().getParent()).showView();
                    reference.get().setScrollY(0);
                    break;
                case LOAD_OK:
                    reference.get().stopLoadMore();
                    break;
                case CHANGE_MODE:
                    // currentTheme is updated after the call because changeThemeAndReset acts only
                    // when the new theme differs from the stored one.
                    if (reference.get().currentTheme == THEME_WHITE) {
                        reference.get().changeThemeAndReset(THEME_BLACK);
                        reference.get().currentTheme = THEME_BLACK;
                    }
                    else {
                        reference.get().changeThemeAndReset(THEME_WHITE);
                        reference.get().currentTheme = THEME_WHITE;
                    }

                    break;
            }
           }

        }
    }

    public PiflowInfoManager getPiflowInfoManager() {
        return piflowInfoManager;
    }

    public UiHandler getmUiHandler() {
        return mUiHandler;
    }

    /**
     * Does nothing when the theme equals currentTheme; otherwise it removes top tips and applies
     * the theme to the parent and the list, without storing it.
     */
    public void changeThemeAndReset(int theme) {
        LogTools.showLogB("changeThemeAndReset currentTheme:" + currentTheme + "  theme:" + theme);
        if (currentTheme != theme) {
            ((PiflowView) getParent()).removeTopTipsView();
            ((PiflowView) getParent()).changeTheme(theme);
            mStrenchListview.changeTheme(theme);
        }
    }

    /**
     * Any IOException from the list propagates to the caller.
     */
    public void saveLastPage() throws IOException {
        mStrenchListview.saveLastPage();
    }

    public int getCurrentStyle() {
        return currentStyle;
    }

    public int getCurrentTheme() {
        return currentTheme;
    }

    public void setCurrentTheme(int currentTheme) {
        this.currentTheme = currentTheme;
    }

}
