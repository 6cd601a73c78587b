/*
 * Prepares a WebView and loads a page into it, optionally adding cookies that describe the device
 * and user, an extended user agent and a Referer header. Cookies are set and synced first, then
 * the user agent is adjusted, and only then is the URL loaded, so the first request already
 * carries them. A null WebView makes the whole call do nothing.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.GetFileMD5;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.HashMap;

public class WebViewToolsBiz {

    /**
     * @param context 上下文
     * @param url 加载的H5地址
     * @param userAgent
     * @param referer 请求头中的Referer
     * @param bp 是否给H5发送cookie
     * @param ltk 写入cookie "opw" 的值
     * @param mWebView
     */
    public static void loadUrl(Context context, String url, String userAgent, String referer, int bp, String ltk, WebView mWebView) {
        if (mWebView != null) {
            // Cookies are only touched when bp is 1 or ltk is non-empty. Any other bp with an
            // empty ltk skips cookie setup entirely.
            if (bp == 1 || StringTools.isNotEmpty(ltk)) {
                // createInstance must come before the CookieSyncManager.getInstance call used by
                // the sync step below.
                CookieSyncManager.createInstance(context);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                if (bp == 1) {
                    // uid and app are read once and used both as cookies and inside the tk hash.
                    String uid = MustParam.newInstance(context).getUid();
                    String app = MustParam.newInstance(context).getAppName();
                    cookieManager.setCookie(url, "uid=" + uid);// 用户id
                    cookieManager.setCookie(url, "app=" + app);// 应用名
                    cookieManager.setCookie(url, "ver=2.5.0.60.2.0");// 版本号
                    // The op and net cookies are only sent when DeviceConfig holds a non-empty
                    // value for them.
                    if (StringTools.isNotEmpty(DeviceConfig.operator)) {
                        cookieManager.setCookie(url, "op=" + DeviceConfig.operator);// 网络运营商
                    }
                    cookieManager.setCookie(url, "os=android");// 操作系统
                    cookieManager.setCookie(url, "osver=" + android.os.Build.VERSION.RELEASE);// 操作系统版本号
                    cookieManager.setCookie(url, "pm=" + android.os.Build.MODEL);// 手机型号
                    // The same timestamp feeds both the tm cookie and the tk hash, so tk always
                    // matches the tm sent with it.
                    String tm = String.valueOf(System.currentTimeMillis());
                    cookieManager.setCookie(url, "tm=" + tm);// 时间戳
                    cookieManager.setCookie(url, "sdk=2");// 是否是sdk，2是sdk内
                    cookieManager.setCookie(url, "rver=" + 2);
                    if (StringTools.isNotEmpty(DeviceConfig.net)) {
                        cookieManager.setCookie(url, "net=" + DeviceConfig.net);// 联网状态
                    }
                    // tk is the MD5 of app, uid and tm joined by colons. For example, app "a", uid
                    // "7" and tm "1000" hash the string "a:7:1000".
                    cookieManager.setCookie(url, "tk=" + GetFileMD5.getMD5Str(app + ":" + uid + ":" + tm));// 验证用户(app名称+":" +id+":"+时间戳的md5)
                    String localToken = MustParam.newInstance(context).getLocalToken();
                    if (StringTools.isNotEmpty(localToken)) {
                        cookieManager.setCookie(url, "ltk=" + localToken);
                    }
                    cookieManager.setCookie(url, "ver=2.5.0.60.2.0");
                }

                // opw is also set when bp is not 1, so a caller can pass only ltk.
                if (StringTools.isNotEmpty(ltk)) {
                    cookieManager.setCookie(url, "opw=" + ltk);
                }

                // Pushes the cookies to storage before loadUrl so that the first request sees
                // them.
                CookieSyncManager.getInstance().sync();

                LogTools.showLog("web", "cookie set for: " + url);
            }
            if (StringTools.isNotEmpty(userAgent)) {
                WebSettings webSettings = mWebView.getSettings();
                String oldUserAgent = webSettings.getUserAgentString();
                // A later load on the same WebView keeps the suffix it already has.
                if (!oldUserAgent.endsWith(" " + userAgent)) {
                    // Appends with a single space. For example, a current agent "X" and userAgent
                    // "Y" give "X Y".
                    webSettings.setUserAgentString(oldUserAgent + " " + userAgent);
                }
            }

            LogTools.showLog("web", "rf: " + referer + " ua: " + mWebView.getSettings().getUserAgentString());
            // An empty referer loads the page with no extra headers.
            if (StringTools.isNotEmpty(referer)) {
                HashMap<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", referer);
                mWebView.loadUrl(url, extraHeaders);
            } else {
                mWebView.loadUrl(url);
            }
        }
    }
}
