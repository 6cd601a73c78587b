/*
 * Holds an in-memory switch that is off at each process start, and installs an APK through the
 * first su binary found among three fixed paths.
 */
package com.alnedex.newpiflow.tools;

import com.alnedex.se.tools.LogTools;

import java.io.File;

/**
 * 静默安装：开关（调试界面设置），以及通过 su 执行 pm install 安装已下载的安装包。
 * 没有 root（找不到 su）的设备上安装直接返回 false。
 */
public class SilentInstallTools {
	private static boolean OPEN = false;
	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };

	public static boolean isOPEN() {
		return OPEN;
	}

	public static void setOPEN(boolean open) {
		OPEN = open;
	}

	public static boolean silentInstall(String path) {
		for (String su : SU_PATHS) {
			if (new File(su).exists()) {
				try {
					Process process = Runtime.getRuntime().exec(new String[] { su, "-c",
							"pm install -r '" + path.replace("'", "'\\''") + "'" });
					// waitFor blocks until pm finishes; exit code 0 counts as success.
					return process.waitFor() == 0;
				} catch (Exception e) {
					LogTools.showLog("silentInstall", "安装失败：" + e);
					return false;
				}
			}
		}
		LogTools.showLog("silentInstall", "没有root权限");
		return false;
	}
}
