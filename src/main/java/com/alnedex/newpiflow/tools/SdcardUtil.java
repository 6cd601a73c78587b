/*
 * Reports the external storage path and its free space; both depend on the storage being mounted.
 */
package com.alnedex.newpiflow.tools;

import android.os.Environment;

import java.io.File;

/**
 * SD卡检查
 */
public class SdcardUtil {

	/**
	 * SD卡已挂载时返回其路径，否则返回null
	 */
	public static String getSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * SD卡剩余可用空间（字节），无SD卡时为0
	 */
	public static long getSdcardUsableSpace() {
		String path = getSDPath();
		// getUsableSpace counts only the space this app may use.
		return path == null ? 0 : new File(path).getUsableSpace();
	}
}
