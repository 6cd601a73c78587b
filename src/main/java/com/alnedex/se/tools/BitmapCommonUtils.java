/*
 * Joins DirUtils' cache directory and uniqueName with the platform file separator, so "thumbs/"
 * gives the cache directory followed by /thumbs/.
 */
package com.alnedex.se.tools;

import android.content.Context;

import java.io.File;

/**
 * 缓存文件路径
 */
public class BitmapCommonUtils {

	/**
	 * 缓存目录下uniqueName的路径（uniqueName以分隔符结尾时即为目录）
	 */
	public static String getDiskCacheDir(Context context, String uniqueName) {
		return DirUtils.getDiskCacheDir(context) + File.separator + uniqueName;
	}
}
