/*
 * Stand-in for the sign-in SDK's IUiListener (com.tencent.tauth), which can't be had here.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
