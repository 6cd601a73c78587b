/*
 * Builds the full-screen settings menu and wires its rows: collection, version check, day/night
 * mode, about and feedback. Each row closes the menu and most start an activity or notify the
 * caller, and most report the click through PiflowInfoManager.clickFunction. The version row runs
 * an asynchronous check; its callback decides, through checkAppState, whether to install an APK
 * already in the disk cache or to open UpdateTipActivity. installApk and checkAppState build the
 * same cache path from the download URL, so the file checked is the file opened. isChecking is
 * shared by the click handler and both callback outcomes to stop overlapping checks.
 */
package com.alnedex.newpiflow.widget.other;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.MainActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.AboutUsActivity;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.UpdateTipActivity;
import com.alnedex.newpiflow.activity.UserFeedbackActivity;
import com.alnedex.newpiflow.activity.debug.DebugActivity;
import com.alnedex.newpiflow.tools.OtherUtils;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.main.PiWindowView;
import com.alnedex.newpiflow.widget.main.PiflowView;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;

import java.io.File;
import java.util.Arrays;

public class MoreSettingPopupWindow extends PopupWindow {
    private LayoutInflater inflater;
    private View contentView;
    private Context mContext;
    private ItemOnClickListener itemOnClickListener;
    private CustomDialog tipDialog;
    private View newVersion;
    /**
     * True from the start of a version check until the server answers with success or failure;
     * while set, further taps only show the checking toast.
     */
    private boolean isChecking;
    private TextView loginViewSuffix;
    private TextView loginView;

    /**
     * checkAppState only ever returns NOT_DOWNLOADED or FINISH_DOWNLOAD.
     */
    enum AppState {
        NOT_DOWNLOADED, HAS_INSTALL, FINISH_DOWNLOAD
    }

    /**
     * hasNewVersion only decides whether the red dot and the new-version title are shown when the
     * menu opens; it does not start a check.
     */
    public MoreSettingPopupWindow(final Context context, final PiflowInfoManager infoManager, boolean hasNewVersion) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ya_more_setting_pop, null);

        // The window covers the whole screen, so the content view acts as a backdrop for taps that
        // miss every row.
        setWidth(DeviceConfig.getDeviceWidth());
        setHeight(DeviceConfig.getDeviceHeight());

        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);

        // 刷新状态
        update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(00000000);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // 设置弹出窗体显示时的动画
        setAnimationStyle(R.style.PopupAnimation);

        loginView = (TextView) contentView.findViewById(R.id.account_tv);

        // A tap on the backdrop outside any row closes the menu; rows with their own listeners
        // handle taps on themselves.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (MoreSettingPopupWindow.this.isShowing()) {
                    MoreSettingPopupWindow.this.dismiss();
                }

            }
        });

        View collection = contentView.findViewById(R.id.my_collection_ly);
        View versionUp = contentView.findViewById(R.id.version_up_ly);
        View accountSetting = contentView.findViewById(R.id.account_setting_ly);

        TextView versionTitleTv = (TextView) contentView.findViewById(R.id.version_up_tv);
        TextView versionDesTv = (TextView) contentView.findViewById(R.id.version_up_des_tv);

        try {
            // Only the first five characters are shown, so "2.5.0.60.2.0" displays as V2.5.0.
            String versionStr = "2.5.0.60.2.0";
            String version = versionStr.substring(0, 5);
            versionDesTv.setText("（" + context.getResources().getString(R.string.current_version) + ":V" + version + "）");
        } catch (Exception e) {
            // If cutting the string throws, the full version string is shown instead.
            versionDesTv.setText("（" + context.getResources().getString(R.string.current_version) + ":V2.5.0.60.2.0）");
        }


        newVersion = contentView.findViewById(R.id.version_up_red_dot);

        View aboutUs = contentView.findViewById(R.id.about_us_ly);
        aboutUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openAboutUsActivity();
                MoreSettingPopupWindow.this.dismiss();
                infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext.getResources().getString(R.string
                        .upload_about_us_text));
            }
        });

        if (hasNewVersion) {
            newVersion.setVisibility(View.VISIBLE);
            versionTitleTv.setText(R.string.has_new_version);
        }

        collection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The collection screen gets the saved theme, read with PiflowView.currentTheme as
                // the default, and PiScrollView's current apper ids, so it can match the feed's
                // look and state.
                Intent intent = new Intent(mContext, CollectionActivity.class);
                intent.putExtra("theme", Tools.getInformain("theme", PiflowView.currentTheme, Tools
                        .getLauncherPackageContext(mContext)));
                intent.putExtra("apper", PiScrollView.apperIds);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                OtherUtils.startActivityForProcess(intent, mContext);
                MoreSettingPopupWindow.this.dismiss();
                infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext.getResources().getString(R.string
                        .upload_collects_text));
                // Records the tap time in PiWindowView.lastClick, which is also set when feedback
                // opens.
                PiWindowView.lastClick = System.currentTimeMillis();
            }
        });
        versionUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guard against a second check while one is still waiting; a tap during a check
                // only repeats the toast.
                if (!isChecking) {
                    //没有网时候判断
                    int netType = NetWorkUtil.getNetWorkType(mContext);
                    // With no network the check is never sent, isChecking stays false and the menu
                    // stays open.
                    if (netType == NetWorkUtil.NETWORK_NONE) {
                        ToastTools.showToast(mContext, R.string.verson_net_error);
                    } else {
                        // isChecking is set before the request goes out, so a tap that arrives
                        // before the callback is ignored.
                        isChecking = true;
                        MoreSettingPopupWindow.this.dismiss();
                        ToastTools.showToast(mContext, R.string.check_version);
                        infoManager.checkNewVersionData(new DownloadCallback<VersionData>() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onLoading(String strMsg, long loaded, int percent) {
                            }

                            @Override
                            public void onSuccess(VersionData t) {
                                //检测版本回调
                                if (PiScrollView.isTop) {//证明是在Flow界面
                                    LogTools.showLog("zheng.hu", "有新的版本");
                                    // The package name is fixed to this app's own id, so a cached
                                    // APK counts only if it is a build of this app. The last
                                    // argument is not read by checkAppState.
                                    AppState state = MoreSettingPopupWindow.this.checkAppState("com.alnedex.newpiflow", t.getUrl(), 0);
                                    if (state == AppState.FINISH_DOWNLOAD) {
                                        LogTools.showLog("zheng.hu", "FINISH_DOWNLOAD");
                                        ToastTools.cancel();
                                        // The matching APK is already in the cache, so it goes
                                        // straight to the system installer without another
                                        // download.
                                        MoreSettingPopupWindow.this.installApk(t.getUrl(), mContext);
                                    } else if (state == AppState.NOT_DOWNLOADED) {
                                        LogTools.showLog("zheng.hu", "NOT_DOWNLOADED");
                                        // Nothing is opened while the tip dialog is showing.
                                        if ((tipDialog == null) || (!tipDialog.isShowing())) {
                                            // An empty URL in a successful response is treated as
                                            // no new version.
                                            if (StringTools.isEmpty(t.getUrl())) {
                                                ToastTools.showToast(mContext, R.string.no_new_version);
                                            } else {
                                                ToastTools.cancel();
                                                //跳转提示页确定是否下载
                                                Intent intent = new Intent(mContext, UpdateTipActivity.class);
                                                intent.putExtra("content", t.getDesc());
                                                intent.putExtra("apkurl", t.getUrl());
                                                // The package size is passed under the key "id".
                                                intent.putExtra("id", t.getSize());
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                mContext.startActivity(intent);
                                            }
                                        }
                                    } else {
                                        LogTools.showLog("zheng.hu", "HAS_INSTALL");

                                    }
                                }
                                isChecking = false;
                            }

                            @Override
                            public void onFailure(String strMsg) {
                                // Failure toasts appear only while MainActivity.isTop is set; a
                                // live network connection gets the download-failed message,
                                // otherwise the no-network message.
                                if (MainActivity.isTop) {

                                    LogTools.showLog("zheng.hu", "下载失败 : " + strMsg);
                                    boolean net = NetWorkUtil.isNetworkAvailable(mContext);
                                    if (net) {
                                        ToastTools.showToast(mContext, R.string.download_fail);
                                    } else {
                                        ToastTools.showToast(mContext, R.string.no_network);
                                    }
                                }
                                isChecking = false;
                            }

                        });
                        infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext.getResources().getString(R.string
                                .upload_update_text));
                    }
                } else {
                    ToastTools.showToast(mContext, R.string.check_version);
                }
            }
        });
        accountSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The day/night switch itself is left to the listener; with none set, the row only
                // closes the menu and records the click.
                if (itemOnClickListener != null) {
                    itemOnClickListener.clickChangeMode();
                }
                MoreSettingPopupWindow.this.dismiss();
                infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, mContext.getResources().getString(R.string
                        .upload_mode));
            }
        });

        View feedback = contentView.findViewById(R.id.feedback_ly);
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openUserFeedback();
                MoreSettingPopupWindow.this.dismiss();
                PiWindowView.lastClick = System.currentTimeMillis();

            }
        });
    }

    /**
     * Started with FLAG_ACTIVITY_NEW_TASK because mContext need not be an Activity; the other open
     * methods do the same.
     */
    void openUserFeedback() {
        Intent intent = new Intent(mContext, UserFeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void openAboutUsActivity() {
        Intent intent = new Intent(mContext, AboutUsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void openDebugSettingActivity() {
        Intent intent = new Intent(mContext, DebugActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Reads the saved theme mode: 0 sets the account row text to the night-mode string, any other
     * value to the day-mode string. The same mode is then written back, so a missing setting gets
     * saved as the current default.
     */
    public void changeText() {
        int mode = Tools.getInformain("theme", PiflowView.currentTheme, Tools
                .getLauncherPackageContext(mContext));
        if (mode == 0) {
            loginView.setText(R.string.night_modle);
        } else {
            loginView.setText(R.string.day_modle);
        }

        Tools.setInformain("theme", mode, Tools
                .getLauncherPackageContext(mContext));
    }

    /**
     * Builds the path as the appCache disk-cache directory plus the file name from the URL, which
     * is the same path checkAppState checked, and hands it to the system with the APK MIME type
     * through ACTION_VIEW.
     */
    private void installApk(String url, Context context) {
        String appName = StringTools.getFileNameFromUrl(url);
        String saveFileName = String.valueOf(BitmapCommonUtils.getDiskCacheDir(context, "appCache" + File.separator));
        String savePathOld = saveFileName + appName;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri localUri = Uri.fromFile(new File(savePathOld));
        String str = "application/vnd.android.package-archive";
        intent.setDataAndType(localUri, str);
        mContext.startActivity(intent);
    }

    public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    public interface ItemOnClickListener {
        void clickOne();

        void clickTwo();

        void clickChangeMode();

        void clickUserLogin();
    }

    /**
     * Returns FINISH_DOWNLOAD only when the cached file exists, has a plain file name and passes
     * isArchiveOfPackage. Every other case, including an empty package name, is NOT_DOWNLOADED,
     * which leads to the download prompt.
     */
    private AppState checkAppState(String packageName, String apkUrl, int appVCode) {
        if (StringTools.isEmpty(packageName)) return AppState.NOT_DOWNLOADED;
        String appName = StringTools.getFileNameFromUrl(apkUrl);
        String saveFileName = String.valueOf(BitmapCommonUtils.getDiskCacheDir(mContext, "appCache" + File.separator));
        // The name must not leave the cache folder, so "app.apk" goes on while "../app.apk" or ""
        // stops here.
        if (!isPlainFileName(appName)) return AppState.NOT_DOWNLOADED;
        String savePathOld = saveFileName + appName;
        final File file = new File(savePathOld);
        if (!file.exists()) return AppState.NOT_DOWNLOADED;
        return isArchiveOfPackage(file, packageName) ? AppState.FINISH_DOWNLOAD : AppState.NOT_DOWNLOADED;

    }

    /**
     * Rejects empty names, names holding '/' or the platform separator, and the special names "."
     * and "..".
     */
    private boolean isPlainFileName(String name) {
        return !StringTools.isEmpty(name) && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * The archive must parse and declare the expected package. If that package is installed and
     * both signature arrays are present, the arrays must be equal; if it is not installed, or
     * either array is null, the archive is accepted.
     */
    private boolean isArchiveOfPackage(File file, String packageName) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName)) return false;
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (installed.signatures != null && archive.signatures != null) {
                return Arrays.equals(installed.signatures, archive.signatures);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Also closes the tip dialog so it does not outlive the menu.
        if (tipDialog != null) tipDialog.dismiss();
        super.dismiss();
    }
}
