/*
 * Clickable card shown under a news detail that advertises one of three things, chosen by type: an
 * app to download, a phone number to dial, or a link to open. The first constructor builds the
 * download card and stores its package, class, apk url and ids; the second builds the call or link
 * card and puts its info string into phoneNum or linkUrl. Both call init, which inflates the
 * layout, sets the title and icon, and sizes the card from the device width. The host then calls
 * setStyleSkin, which colours the card and, through chageUi, sets the icon and label for the theme
 * and the app state. onClick later acts on type to download, install, open, dial or browse, and
 * reports the click to the PiflowInfoManager if one is set.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.util.List;

/**
 * 详情页底部广告
 */
public class DetailBottomAd extends RelativeLayout implements View.OnClickListener {

    /**
     * 广告类型：下载app
     */
    public static final int APPDOWNLOAD = 0;
    /**
     * 广告类型：拨打电话
     */
    public static final int PHONECALL = 1;
    /**
     * 广告类型：打开链接
     */
    public static final int OPENLINK = 2;
    private Context mContext;
    private RelativeLayout layout; //广告布局
    private View thisView; //该组件view
    private TextView titleTv; //广告标题（来源）
    private TextView nameTv; //广告内容（打开链接或下载APP或拨打电话的内容）
    private TextView iconTv; //广告icon下文本
    private ImageView iconIv; //广告图标
    /**
     * Url opened for OPENLINK; for the download card it is the empty string and is passed as the
     * url extra when the app is opened.
     */
    private String linkUrl; //链接
    private String phoneNum; //电话号码
    private String adid;
    private String cpApk;
    private String infoId;
    /**
     * Current state of the advertised app; only download clicks read it, and chageUi replaces it
     * when the card is a download card.
     */
    private BaseNewsFragment.AppState appState;
    private String appName;
    private String className;
    private String pkName;
    /**
     * One of APPDOWNLOAD, PHONECALL or OPENLINK; init and onClick both switch on it, and any other
     * value sets no icon and makes clicks do nothing.
     */
    private int type; //广告类型
    private String name; //打开链接 或 下载APP 或拨打电话的内容
    private NoNetCallBack noNetCallBack;
    private SkinBiz mSkinBiz;
    private boolean manyAd;
    private int adCount;
    /**
     * Optional; each report is guarded by a null check, so without it the actions still run but no
     * click is recorded.
     */
    private PiflowInfoManager piflowInfoManager;

    public int getType() {
        return type;
    }


    public void setPiflowInfoManager(PiflowInfoManager piflowInfoManager) {
        this.piflowInfoManager = piflowInfoManager;
    }


    /**
     * Builds the download card: name is both the shown label and the app name handed to the
     * download service, and empty strings go in for the link url and the phone number.
     */
    public DetailBottomAd(Context context, int type, boolean hasMargin, String name, String title, BaseNewsFragment.AppState appState,
                          String infoId, String adid, String cpApk, String className, String pkName, SkinBiz mSkinBiz,
                          boolean manyAd) {

        super(context);

        //类型为APPDOWNLOAD
        this.infoId = infoId;
        this.appName = name;
        this.cpApk = cpApk;
        this.className = className;
        this.pkName = pkName;
        this.adid = adid;
        init(context, type, hasMargin, name, title, appState, "", "", mSkinBiz, manyAd);
    }

    public DetailBottomAd(Context context, int type, boolean hasMargin, String name, String title, String info,
                          String infoId, String adid, SkinBiz mSkinBiz, boolean manyAd) {
        super(context);

        this.infoId = infoId;
        this.adid = adid;

        // Only PHONECALL and OPENLINK are handled here; info becomes the phone number or the link
        // url, depending on type, and the other one is set to an empty string.
        if (type == PHONECALL) {//类型为PHONECALL
            init(context, type, hasMargin, name, title, BaseNewsFragment.AppState.NOT_DOWNLOADED, "", info, mSkinBiz, manyAd);
        } else if (type == OPENLINK) {//类型为OPENLINK
            init(context, type, hasMargin, name, title, BaseNewsFragment.AppState.NOT_DOWNLOADED, info, "", mSkinBiz, manyAd);
        }
    }

    private void init(Context context, int type, boolean hasMargin, String name, String title, BaseNewsFragment.AppState appState,
                      String adUrl, String phoneNum, SkinBiz mSkinBiz, boolean manyAd) {
        mContext = context;
        this.type = type;
        this.name = name;

        this.appState = appState;
        this.linkUrl = adUrl;
        this.phoneNum = phoneNum;
        this.mSkinBiz = mSkinBiz;

        // Inflating into this makes the card its own root; the text sizes are then set in code
        // (14, 12 and 8) rather than taken from the layout.
        thisView = LayoutInflater.from(context).inflate(R.layout.detail_bottom_ad, this);
        layout = (RelativeLayout) thisView.findViewById(R.id.detail_bottom_ad_layout);
        titleTv = (TextView) thisView.findViewById(R.id.detail_bottom_ad_title);
        nameTv = (TextView) thisView.findViewById(R.id.detail_bottom_ad_name);
        iconTv = (TextView) thisView.findViewById(R.id.detail_bottom_ad_type);
        TextViewTools.setTextViewSizeByComplexUnitPx(context, titleTv, 14);
        TextViewTools.setTextViewSizeByComplexUnitPx(context, nameTv, 12);
        TextViewTools.setTextViewSizeByComplexUnitPx(context, iconTv, 8);
        iconIv = (ImageView) thisView.findViewById(R.id.detail_bottom_ad_icon);
        // Only the inner layout gets the listener, which is why onClick acts on
        // R.id.detail_bottom_ad_layout alone.
        layout.setOnClickListener(this);

        titleTv.setText(title);

        switch (type) {
            // The download case leaves nameTv empty until chageUi fills it with the plain name;
            // the call and link cases put a string resource in front of the name.
            case APPDOWNLOAD:
                iconIv.setImageResource(R.drawable.icon_download_detail_bottom_ad_day);
                break;
            case PHONECALL:
                iconIv.setImageResource(R.drawable.icon_phone_detail_bottom_ad_day);
                nameTv.setText(getResources().getString(R.string.detail_bottom_ad_phone_call) + name);
                break;
            case OPENLINK:
                iconIv.setImageResource(R.drawable.icon_link_detail_bottom_ad_day);
                nameTv.setText(getResources().getString(R.string.detail_bottom_ad_link_open) + name);
                break;
            default:
                break;
        }

        LogTools.showLog("wf", " DetailBottomAd type:" + type + " adid:" + adid);

        // With a margin, or with several ads (manyAd), the card is three quarters of the screen
        // width; a single ad takes the screen width minus dip2px(14.6) on each side. The product
        // is taken before the division, so a width of 1081 gives 3243 / 4 = 810 px.
        if (hasMargin) {
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(DeviceConfig.getDeviceWidth() * 3 / 4, LayoutParams.MATCH_PARENT);
            // These are LinearLayout params, so the card must be added to a LinearLayout; the
            // margin is 10dp on the left only.
            dp.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
            setLayoutParams(dp);
        } else {//根据广告数量设置width
            LinearLayout.LayoutParams dp = null;

            if (manyAd) {
                dp = new LinearLayout.LayoutParams(DeviceConfig.getDeviceWidth() * 3 / 4, LayoutParams.MATCH_PARENT);
            } else {
                dp = new LinearLayout.LayoutParams(DeviceConfig.getDeviceWidth() - DensityUtil.dip2px(context, 14.6f) * 2, LayoutParams.MATCH_PARENT);
            }

            setLayoutParams(dp);
        }

    }

    /**
     * 改变UI
     */
    public void chageUi(BaseNewsFragment.AppState state, int theme) {
        // Only the download card depends on state: it picks one of three icon and label pairs,
        // then stores state as appState so later clicks follow it. Call and link cards depend only
        // on theme, where 0 chooses the day resources and any other value the night ones. A null
        // state leaves the views as they were but is still stored.
        switch (type) {
            case APPDOWNLOAD:
                if (state == BaseNewsFragment.AppState.NOT_DOWNLOADED) { //未下载
                    nameTv.setText(name);
                    if (theme == 0) {
                        iconIv.setImageResource(R.drawable.icon_download_detail_bottom_ad_day);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_download_app);
                    } else {
                        iconIv.setImageResource(R.drawable.icon_download_detail_bottom_ad_night);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_download_app);
                    }
                } else if (state == BaseNewsFragment.AppState.FINISH_DOWNLOAD) { //已下载
                    nameTv.setText(name);
                    if (theme == 0) {
                        iconIv.setImageResource(R.drawable.icon_setup_ad_day);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_install_app);
                    } else {
                        iconIv.setImageResource(R.drawable.icon_setup_ad_night);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_install_app);
                    }
                } else if (state == BaseNewsFragment.AppState.HAS_INSTALL) { //已安装
                    nameTv.setText(name);
                    if (theme == 0) {
                        iconIv.setImageResource(R.drawable.icon_open_ad_day);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_open_app);
                    } else {
                        iconIv.setImageResource(R.drawable.icon_open_ad_night);
                        iconTv.setText(R.string.detail_bottom_ad_icon_text_open_app);
                    }
                }
                appState = state;
                break;
            case PHONECALL:
                if (theme == 0) { //如果为day版
                    iconIv.setImageResource(R.drawable.icon_phone_detail_bottom_ad_day);
                    iconTv.setText(R.string.detail_bottom_ad_icon_text_phone_call);
                } else {
                    iconIv.setImageResource(R.drawable.icon_phone_detail_bottom_ad_night);
                    iconTv.setText(R.string.detail_bottom_ad_icon_text_phone_call);
                }
                break;
            case OPENLINK:
                if (theme == 0) { //如果为day版
                    iconIv.setImageResource(R.drawable.icon_link_detail_bottom_ad_day);
                    iconTv.setText(R.string.detail_bottom_ad_icon_text_link_open);
                } else {
                    iconIv.setImageResource(R.drawable.icon_link_detail_bottom_ad_night);
                    iconTv.setText(R.string.detail_bottom_ad_icon_text_link_open);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据APP状态做不同的处理
     */
    private void actionByAppState(BaseNewsFragment.AppState appState) {
        // The network is checked only before a download; install and open run without it. The
        // toast and the callback tell the host whether a download started.
        if (appState == BaseNewsFragment.AppState.NOT_DOWNLOADED) { //未下载时
            if (NetWorkUtil.isNetworkAvailable(mContext)) {
                ToastTools.showToast(getContext(), R.string.detail_ad_loding);
                startDownload(infoId, appName, cpApk);

                if (piflowInfoManager != null) {
                    piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_DOWNLOAD_APP);
                }

                if (noNetCallBack != null) {
                    noNetCallBack.onHasNetCallBack();
                }
            } else { //未联网 无法下载
                ToastTools.showToast(mContext, R.string.load_net_error);
                if (noNetCallBack != null) {
                    noNetCallBack.onNoNetCallBack();
                }

            }
        } else if (appState == BaseNewsFragment.AppState.FINISH_DOWNLOAD) { //下载完成时
            // The install and open branches report their click after starting the action, just as
            // the download branch does after startDownload.
            installApk(cpApk, mContext);
            if (piflowInfoManager != null) {
                piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_INSTALL_APP);
            }
        } else if (appState == BaseNewsFragment.AppState.HAS_INSTALL) { //已安装时
            startAppActivity(pkName, className);
            if (piflowInfoManager != null) {
                piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_OPEN_APP);
            }
        }
    }


    /**
     * 打开活动页面
     */
    private void startAppActivity(String pkg, String cls) {

        // Looks for the first launcher activity whose package equals pkg, ignoring case; if none
        // matches, nothing starts. With a class name, that component is launched with linkUrl as
        // the url extra; without one, the launcher activity found is started.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = null;
        apps = mContext.getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);

        ResolveInfo ri = null;
        for (int i = 0, size = apps.size(); i < size; i++) {
            if (apps.get(i).activityInfo.packageName.equalsIgnoreCase(pkg)) {
                ri = apps.get(i);
                break;
            }
        }
        if (ri != null) {
            if (StringTools.isNotEmpty(cls)) {
                LogTools.showLog("wf", "广告包名：" + pkg + "  act名:" + cls);
                LogTools.showLog("wf", "广告linkUrl：" + linkUrl);
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, cls));
                intent.putExtra("url", linkUrl);
                mContext.startActivity(intent);
            } else {
                // Reusing resolveIntent keeps ACTION_MAIN and CATEGORY_LAUNCHER, so the app opens
                // as it would from the home screen.
                resolveIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                mContext.startActivity(resolveIntent);
            }
        }
    }

    /**
     * 安装apk
     *
     * @param context
     */
    private void installApk(String adUrl, Context context) {

        // The path is built, not looked up: the file name is taken from adUrl by
        // StringTools.getFileNameFromUrl and appended to the appCache disk cache directory, and
        // the installer is started without checking that the file exists.
        String appName = StringTools.getFileNameFromUrl(adUrl);
        String savePathOld = BitmapCommonUtils.getDiskCacheDir(context, "appCache" + File.separator) + appName;

        Intent install = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets the installer start even when the context is not an
        // Activity.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        install.setAction(android.content.Intent.ACTION_VIEW);
        install.setDataAndType(android.net.Uri.fromFile(new File(savePathOld)),
                "application/vnd.android.package-archive");
        mContext.startActivity(install);
    }

    /**
     * 开始下载APP
     *
     * @param infoId
     * @param appName
     * @param cpApk
     */
    private void startDownload(String infoId, String appName, String cpApk) {
        // Hands the download to DownloadService; the extra keys and the task code must match what
        // that service reads.
        Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("download_task", 4);
        intent.putExtra("hardAdUrl", cpApk);
        intent.putExtra("appName", appName);
        intent.putExtra("id", infoId);
        mContext.startService(intent);
    }

    /**
     * 根据号码拨打电话
     *
     * @param phoneNum
     */
    private void makePhoneCall(String phoneNum) {

        // The click is reported before the dialer opens.
        if (piflowInfoManager != null) {
            piflowInfoManager.clickAd(infoId, adid, PiflowInfoManager.PAGE.PAGE_B, PiflowInfoManager.ACTION.ACTION_CALL);
        }

        LogTools.showLog("wf", " makePhoneCall num:" + phoneNum);

        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        mContext.startActivity(intent);
    }

    /**
     * 打开链接的Url
     *
     * @param originalUrl
     */
    private void openLinkUrl(String originalUrl) {

        // The url must pass StringTools.httpJudge; otherwise a toast is shown and nothing opens.
        // Unlike the other actions, this path never calls clickAd, and the fixed extras must match
        // what WebActivity reads.
        if (StringTools.httpJudge(originalUrl)) {
            Intent it = new Intent(mContext, WebActivity.class);
            it.putExtra("web_url", originalUrl);
            it.putExtra("first", 2);
            it.putExtra("type", type);
            it.putExtra("id", infoId);
            it.putExtra("page", 2);
            it.putExtra("adid", adid);
            it.putExtra("KEY_ISADUPDATE", true);
            it.putExtra("adtype", 4);
            mContext.startActivity(it);
        } else {
            LogTools.showLog("wf", "originalUrl异常：" + originalUrl);
            ToastTools.showToast(mContext, R.string.detail_http_err);
        }
    }

    @Override
    public void onClick(View v) {

        int resId = v.getId();

        // Each type maps to one action, and download clicks are further split by appState.
        switch (type) {

            case APPDOWNLOAD:
                switch (resId) {
                    case R.id.detail_bottom_ad_layout:
                        actionByAppState(appState);
                        break;
                    default:
                        break;
                }
                break;

            case PHONECALL:
                switch (resId) {
                    case R.id.detail_bottom_ad_layout:
                        LogTools.showLog("wf", " click phone btn:" + phoneNum);
                        makePhoneCall(phoneNum);
                        break;
                    default:
                        break;
                }
                break;

            case OPENLINK:
                switch (resId) {
                    case R.id.detail_bottom_ad_layout:
                        openLinkUrl(linkUrl);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Sets the same three-quarter width that init uses for manyAd; the new params carry no margin,
     * so any margin set earlier is dropped.
     */
    public void setWidthWhenCountBiggerThanOne() {
        LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(DeviceConfig.getDeviceWidth() * 3 / 4, LayoutParams.MATCH_PARENT);
        setLayoutParams(dp);
    }

    public void setOnNoNetCallBack(NoNetCallBack callBack) {
        this.noNetCallBack = callBack;
    }

    /**
     * 设置主题(日间或夜间)
     */
    public void setStyleSkin(int theme) {

        // Theme 0 is day. The day title and name colours come from the SkinBiz singleton, and
        // every other colour is fixed. The call to chageUi at the end matters because init leaves
        // iconTv empty, and for download cards nameTv too, until chageUi runs.
        if (theme == 0) {
            layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
            titleTv.setTextColor(SkinBiz.getInstance(getContext().getApplicationContext()).detail_bottom_ad_title_color_res);
            nameTv.setTextColor(SkinBiz.getInstance(getContext().getApplicationContext()).detail_bottom_ad_name_color_res);
            iconTv.setTextColor(Color.parseColor("#62b1d1"));
        } else {
            layout.setBackgroundColor(Color.parseColor("#2b2b2b"));
            titleTv.setTextColor(Color.parseColor("#e3e3e3"));
            nameTv.setTextColor(Color.parseColor("#999999"));
            iconTv.setTextColor(Color.parseColor("#71cbff"));

        }

        chageUi(appState, theme);

    }

    /**
     * 释放资源
     */
    public void release() {

        // Detaching the drawable callback and clearing the image lets the drawable drop its
        // reference to this view; the views are then removed, after which the card shows nothing.
        Drawable drawable = iconIv.getDrawable();
        if (drawable != null) {
            drawable.setCallback(null);
            iconIv.setImageDrawable(null);
        }

        layout.removeAllViews();

        removeAllViews();
    }

    /**
     * Told after each download click whether the network was available; install and open clicks
     * never call it.
     */
    public static interface NoNetCallBack {
        public void onNoNetCallBack();

        public void onHasNetCallBack();
    }

}
