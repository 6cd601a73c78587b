/*
 * Builds local paths for cached images. A "tcl" folder on external storage is used when storage is
 * mounted, otherwise the app's internal cache directory. Interest images go under "/Interest",
 * named from their url. No directory is created here.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DirUtils {
	
	/**
	 * 获取图片缓存目录
	 * @param context
	 * @return
	 */
    public static String getDiskCacheDir(Context context)  
    {  
    	String cachePath = null;  
        // Any state other than mounted, including read-only, falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator+"tcl" ;  
        } else {  
            cachePath = context.getCacheDir().getPath();  
        }  
        return cachePath;  
    }  
	
	public static String getInterestImageDir(Context context) {
		return getDiskCacheDir(context) + "/Interest";
	}

	/**
	 * 根据url取得兴趣图片的本地路径
	 * @param url
	 * @return
	 */
	public static String getIntersetImagePathFromUrl(Context context, String url) {
		// Example: base "B" and a url whose name is "a.jpg" give "B/Interest/a.jpg".
		return getInterestImageDir(context) + "/"
				+ StringTools.getNameFromUrl(url);
	}
	
}
