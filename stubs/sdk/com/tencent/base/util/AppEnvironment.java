/*
 * Stand-in for the sign-in SDK's AppEnvironment (com.tencent.base.util), which can't be had here.
 * Only the member the app calls. No SDK is initialised in this build, so there is no application
 * context to hand out.
 */
package com.tencent.base.util;

import android.content.Context;

public class AppEnvironment {

    public static Context get() {
        return null;
    }
}
