/*
 * Holds authorization and device details as public strings that default to empty, reports whether
 * six required fields are set, and joins those six into one underscore-separated string.
 */
package com.tencent.open.info;

import android.text.TextUtils;

/*
 * 保存授权与设备相关的信息，toString 以 "_" 拼接关键字段
 */
public class AuthInfo
{
    public String accessToken = "";
    public String appId = "";
    public String appVersion = "";
    public String channel = "";
    public String deviceId = "";
    public String language = "";
    public String model = "";
    public String network = "";
    public String openId = "";
    public String osVersion = "";
    public String packageName = "";
    public String sdkVersion = "";

    public String getDeviceId()
    {
        // Falls back to DeviceUtil only when the field is null or empty; the fallback value is
        // returned but not stored.
        return !TextUtils.isEmpty(deviceId) ? deviceId : DeviceUtil.getDeviceId(com.tencent.base.util.AppEnvironment.get());
    }

    public boolean isComplete()
    {

        // Reads the deviceId field directly rather than getDeviceId(), so a fallback id alone
        // never makes this complete.
        if (TextUtils.isEmpty(this.accessToken) || TextUtils.isEmpty(this.appId)
                || TextUtils.isEmpty(this.deviceId) || TextUtils.isEmpty(this.sdkVersion)
                || TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.openId)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        // Order is package, appId, openId, token, deviceId, SDK; an empty field leaves adjacent
        // separators, e.g. "pkg__oid_tok_dev_1.0" with no appId.
        return (new StringBuilder()).append(packageName).append("_").append(appId).append("_").append(openId).append("_").append(accessToken).append("_").append(deviceId).append("_").append(sdkVersion).toString();
    }
}
