/*
 * Stand-in for the sign-in SDK's UiError (com.tencent.tauth), which can't be had here. The app
 * reads none of its members.
 */
package com.tencent.tauth;

public class UiError {
}
