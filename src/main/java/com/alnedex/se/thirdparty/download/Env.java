/*
 * Builds a download root path on external storage once, at class load.
 */
package com.alnedex.se.thirdparty.download;

import android.os.Environment;

import java.io.File;

public class Env {

    public static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "HounyChang";
}
