/*
 * Runs download tasks that arrive through start intents, keyed by an integer task code, and
 * follows each download through callbacks registered with a shared download manager. Before any
 * task it checks that external storage exists and has free space, and shows a toast if not. A
 * visible ad-app task shows a progress notification and, on success, opens the package installer
 * for the saved file. A silent update task only records the downloaded file name in install.txt. A
 * broadcast receiver registered for the service's lifetime pauses an ad download and removes its
 * notification on request.
 */
package com.alnedex.newpiflow.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.NotificationUtil;
import com.alnedex.newpiflow.tools.SdcardUtil;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.download.downloadmanager.download.DownLoadCallback;
import com.alnedex.se.download.downloadmanager.download.DownloadManager;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 独立一个下载服务，以接收各种任务，包括后台下载新版本等
 */
public class DownloadService extends Service {
    private DownloadManager mDownloadManager;
    public final static String DOWNLOAD_TASK_KEY = "download_task";
    /**
     * Task codes read from the DOWNLOAD_TASK_KEY extra; when the extra is absent the default 0
     * matches no case and nothing runs.
     */
    public final static int TASK_DOWNLOAD_TTS = 1;
    public final static int TASK_DOWNLOAD_NEW_VERSION = 2;
    public final static int TASK_DOWNLOAD_PUSHAPP = 3;
    public final static int TASK_DOWNLOAD_WF_HARD_AD = 4;
    public final static int TASK_SILENT_DOWNLOAD_NEW_VERSION = 5;
    /**
     * Broadcast action handled by DownloadReceive; its intent carries the hardAdUrl and id extras.
     */
    public final static String TASK_CANCEL_DOWNLOAD_WF_HARD_AD = "task_cancel_download_wf_hard_ad";
    private static final int NEW_VERSION_NOTI_ID = 64;
    private static final int TTS_NOTI_ID = 63;
    /**
     * Fallback notification id for the cancel receiver when its intent has no id extra.
     */
    private static final int WF_HARD_AD_ID = 999;
    private NotificationManager manager;
    /**
     * Set to the service itself in onCreate; the silent callback uses it to find the cache
     * directory.
     */
    Context context;
    private PiflowInfoManager piflowInfoManager;
    private DownloadReceive downloadReceive;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mDownloadManager = DownloadManager.getDownloadManager(this);
        piflowInfoManager = new PiflowInfoManager(this);
        downloadReceive = new DownloadReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TASK_CANCEL_DOWNLOAD_WF_HARD_AD);
        registerReceiver(downloadReceive, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTools.showLogA("下载服务执行了onstartCommand");
        //先判断SD卡是否存在和异常
        if (SdcardUtil.getSDPath() == null) {
            ToastTools.showToast(this, "SD卡异常，无法下载，请检查！");
            return super.onStartCommand(intent, flags, startId);
        }
        //判断SD卡剩余大小，如果为0，则提示不能下载
        long size = SdcardUtil.getSdcardUsableSpace();
        if (size == 0) {
            ToastTools.showToast(this, "SD卡空间已满，请清理空间后再试！");
            return super.onStartCommand(intent, flags, startId);
        }
        // The intent can be null when the system restarts the service, and then no task runs.
        if (null != intent) {
            int task = intent.getIntExtra(DOWNLOAD_TASK_KEY, 0);
            switch (task) {
                // The TTS, new-version and push-app codes are accepted but start nothing.
                case TASK_DOWNLOAD_TTS:
                    break;
                case TASK_DOWNLOAD_NEW_VERSION:
                    break;
                case TASK_DOWNLOAD_WF_HARD_AD:
                    String hardAppUrl = intent.getStringExtra("hardAdUrl");
                    String appName = intent.getStringExtra("appName");
                    String strId = intent.getStringExtra("id");
                    // The id serves as both the notification id and the ad id reported on
                    // completion; a missing or non-numeric id extra makes parseInt throw
                    // NumberFormatException.
                    int id = Integer.parseInt(strId);
                    // The URL is the download key, so a second request for a URL already being
                    // handled shows a toast instead of adding a duplicate.
                    if (mDownloadManager.hasHandler(hardAppUrl)) {
                        ToastTools.showToast(this, "正在下载中...");
                        return super.onStartCommand(intent, flags, startId);
                    }
                    DownLoadCallback callback = getDownloadCallback(hardAppUrl, true, appName, id);
                    LogTools.showLogA("id:" + id + " appName:" + appName + " 下载app的url：" + hardAppUrl);
                    mDownloadManager.addHandler(hardAppUrl, appName, id, callback);
                    break;
                case TASK_DOWNLOAD_PUSHAPP:
                    break;
                case TASK_SILENT_DOWNLOAD_NEW_VERSION:
                    LogTools.showLog("silentInstall", "开始静默下载");
                    String app = intent.getStringExtra("appName");
                    String silentUpdateVersionUrl = intent.getStringExtra("updateUrl");
                    String idStr = intent.getStringExtra("id");
                    // Reuses the id variable declared in the ad case; unlike that case, a URL
                    // already handled is skipped with no toast.
                    id = Integer.parseInt(idStr);
                    if (!mDownloadManager.hasHandler(silentUpdateVersionUrl))
                        mDownloadManager.addHandler(silentUpdateVersionUrl, app,
                                id, getSilentDownloadCallback(silentUpdateVersionUrl));
                    break;
                default:
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    // 返回下载状态
    private DownLoadCallback getDownloadCallback(final String taskUrl, final boolean notify, final String title, final int notiId) {
        DownLoadCallback callback = new DownLoadCallback() {
            private Notification noti;
            private int contentTxtRes;

            @Override
            public void onStart() {
                super.onStart();
                // When notify is false, noti stays null, so the failure and progress updates below
                // leave the notification alone.
                if (notify) {
                    noti = NotificationUtil.createDownAppNotification(DownloadService.this, title, notiId, taskUrl);
                    manager.notify(notiId, noti);
                }
            }

            @Override
            public void onAdd(String url, Boolean isInterrupt) {
                super.onAdd(url, isInterrupt);
            }

            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                LogTools.showLogA("下载成功" + notiId);
                // The notification is removed before the URL check, so it goes away even for an
                // event about another URL.
                manager.cancel(notiId);
                if (taskUrl.equals(url)) {
                    String appName = StringTools.getFileNameFromUrl(taskUrl);
                    // Rebuilds the save path from the appCache directory plus the file name taken
                    // from the URL; the installer opens only if a file exists there.
                    String savePathOld = BitmapCommonUtils.getDiskCacheDir(DownloadService.this, "appCache" + File.separator)
                            + appName;
                    File apkFile = new File(savePathOld);
                    if (apkFile.exists()) {
                        // Reports the completed download for the ad with id notiId, then hands the
                        // file to the package installer. FLAG_ACTIVITY_NEW_TASK is required
                        // because the activity is started from a service rather than from an
                        // activity.
                        piflowInfoManager.clickAd(notiId + "", PiflowInfoManager.PAGE.PAGE_B,
                                PiflowInfoManager.ACTION.ACTION_DOWNLOAD_APP_COMPLETE);
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onFinish(String url) {
                LogTools.showLogA("下载结束" + notiId);
                // Cancels again, so the notification is gone whatever the outcome.
                manager.cancel(notiId);
                super.onFinish(url);
            }

            @Override
            public void onFailure(String url, String strMsg) {
                LogTools.showLogA("下载失败" + notiId);
                // On failure the notification stays but is retitled, and it is re-posted under the
                // same id so it replaces the progress view.
                if (noti != null) {
                    noti.contentView.setTextViewText(android.R.id.title, "下载失败");
                    manager.notify(notiId, noti);
                }
                super.onFailure(url, strMsg);
            }

            @Override
            public void onLoading(String url, String speed, long download, int progress) {
                LogTools.showLogA("" + progress + " 更新进度 taskUrl:" + taskUrl + " url:" + url);
                // 更新下载状态
                if (taskUrl.equals(url)) {
                    if (notify) {
                        if (progress < 100) {
                            // contentTxtRes is 0 until the first lookup and -1 once the lookup has
                            // failed. The reflective lookup of the platform's internal text view
                            // id therefore runs at most once per callback and is never retried
                            // after a failure.
                            if (contentTxtRes == 0 && contentTxtRes != -1) {
                                try {
                                    Class<?> r = Class.forName("com.android.internal.R$id");
                                    Field field = r.getField("text");
                                    field.setAccessible(true);
                                    contentTxtRes = field.getInt(null);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                    contentTxtRes = -1;
                                } catch (NoSuchFieldException e) {
                                    e.printStackTrace();
                                    contentTxtRes = -1;
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                    contentTxtRes = -1;
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                    contentTxtRes = -1;
                                }
                            }
                            // Only a resolved id is used, and the progress is written as a
                            // percentage, e.g. 42 becomes "42%". The notification is re-posted on
                            // each loading event below 100.
                            if (contentTxtRes != 0 && contentTxtRes != -1) {
                                if (noti != null) {
                                    noti.contentView.setTextViewText(contentTxtRes, progress + "%");
                                    manager.notify(notiId, noti);
                                }
                            }
                        }
                    }
                }
                super.onLoading(url, speed, download, progress);
            }

        };
        return callback;
    }

    /**
     * Callback for silent updates: it shows no notification, and only success does work beyond the
     * base class.
     */
    private DownLoadCallback getSilentDownloadCallback(final String taskUrl) {
        DownLoadCallback callback = new DownLoadCallback() {
            @Override
            public void onAdd(String url, Boolean isInterrupt) {
                super.onAdd(url, isInterrupt);
            }

            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                try {
                    // Writes the downloaded file's name, taken from the URL, to install.txt in the
                    // download root cache directory; a write failure is only logged.
                    StringTools.saveJsonStrToFile(StringTools.getFileNameFromUrl(url), BitmapCommonUtils.getDiskCacheDir(context, DownloadManager.FILE_ROOT) + "install.txt");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogTools.showLog("silentInstall", "静默下载完成");
            }

            @Override
            public void onFinish(String url) {
                super.onFinish(url);
            }

            @Override
            public void onFailure(String url, String strMsg) {
                super.onFailure(url, strMsg);
            }

            @Override
            public void onLoading(String url, String speed, long download, int progress) {
                super.onLoading(url, speed, download, progress);
            }

        };
        return callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        unregisterReceiver(downloadReceive);
    }

    /**
     * Handles the cancel action for ad downloads while the service is alive.
     */
    private class DownloadReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogTools.showLog("wf", "downloadService receive a cancelable noti!!!");
            if (TASK_CANCEL_DOWNLOAD_WF_HARD_AD.equals(action)) {
                String appUrl = intent.getStringExtra("hardAdUrl");
                // Defaults to WF_HARD_AD_ID when the sender gives no id, so the right notification
                // is cancelled only if the sender passes the id used when the download started.
                int id = intent.getIntExtra("id", WF_HARD_AD_ID);
                LogTools.showLog("wf", id + " cancel url:" + appUrl);
                // Only a URL the manager still knows is paused and has its notification removed;
                // an unknown URL is ignored.
                if (mDownloadManager.hasHandler(appUrl)) {
                    mDownloadManager.pauseHandler(appUrl);
                    manager.cancel(id);
                }
            }
        }
    }
}
