/*
 * Stand-in for the share SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), which can't be had here.
 * Only the member the app calls: the api it makes registers any app id.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return id != null && id.length() > 0;
            }
        };
    }
}
