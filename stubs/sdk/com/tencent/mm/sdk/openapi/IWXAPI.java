/*
 * Stand-in for the share SDK's IWXAPI (com.tencent.mm.sdk.openapi), which can't be had here.
 * Only the member the app calls.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);
}
