/*
 * Holds string checks, the mapping from a URL to a local file name, whole-file UTF-8 read and
 * write, and a relative-time label for timestamps in seconds. getNameFromUrl builds on
 * getFileNameFromUrl and GetFileMD5, so each URL always maps to the same local name and keeps its
 * extension. Both file methods release their streams through the quiet close helper.
 */
package com.alnedex.se.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 字符串与文本文件工具
 */
public class StringTools {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 是否为http(s)地址
	 */
	public static boolean httpJudge(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 取url最后一段作为文件名，去掉参数
	 */
	public static String getFileNameFromUrl(String url) {
		if (isEmpty(url)) {
			return "";
		}
		String name = url;
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// With no slash, lastIndexOf gives -1 and the whole string is kept; a trailing slash gives
		// "".
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * 由url得到本地文件名：url的md5，保留扩展名
	 */
	public static String getNameFromUrl(String url) {
		String name = getFileNameFromUrl(url);
		// The digest covers the whole URL, query included, so "…/b.jpg?x=1" and "…/b.jpg?x=2" get
		// different names, both ending ".jpg"; a last segment without a dot gets no extension.
		int dot = name.lastIndexOf('.');
		return GetFileMD5.getMD5Str(url) + (dot >= 0 ? name.substring(dot) : "");
	}

	/**
	 * 读出文件中的文本，文件不存在或读取失败时返回null
	 */
	public static String getJsonString(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			// One read may return fewer bytes than asked, so it loops until the buffer is full; if
			// the stream ends early, only the bytes read so far are decoded.
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) {
					break;
				}
				off += n;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			// A read error is logged and returned as null, the same result as a missing file.
			LogTools.showLogB("读取文件失败：" + path + " " + e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * 文本写入文件，覆盖原有内容
	 */
	public static void saveJsonStrToFile(String str, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first; if that fails, the FileOutputStream below
		// throws instead.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Opened without append, so existing content is truncated; a null string writes an empty
		// file.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write((str == null ? "" : str).getBytes("UTF-8"));
		} finally {
			close(out);
		}
	}

	/**
	 * 瀑布流时间显示：刚刚、N分钟前、N小时前、N天前
	 * 
	 * @param time
	 *            秒时间戳（评论的 tm 是 int）
	 */
	public static String waterwallTime(long time) {
		// Seconds are turned into whole minutes by integer division: 7,500 s ago gives 125 minutes
		// and so "2小时前"; 90,000 s gives 1,500 minutes and "1天前". A future time gives negative
		// minutes and "刚刚".
		long minutes = (System.currentTimeMillis() / 1000 - time) / 60;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}

	/**
	 * Close errors are only logged, so they never replace the caller's result or exception.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				LogTools.showLogB("close:" + e);
			}
		}
	}
}
