/*
 * Tracks live downloads in a URL-keyed map guarded by the manager's lock, and runs each one as its
 * own thread. Pausing removes a task from the map, and a finishing task reports success or failure
 * only if it is still the map's entry for its URL. Every callback except onAdd is posted to the
 * main looper and dropped if the task was paused by the time it runs, which is how pauseHandler
 * silences a task.
 */
package com.alnedex.se.download.downloadmanager.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理：每个url一个下载线程，文件以url中的文件名存入缓存目录 FILE_ROOT 下，
 * 下载中写入 .tmp 文件，完成后改名
 */
public class DownloadManager {
	/**
	 * Subfolder name passed to getDiskCacheDir; two URLs whose extracted file names match end up
	 * writing to the same path.
	 */
	public static final String FILE_ROOT = "appCache" + File.separator;
	private static DownloadManager downloadManager;
	private final Context mContext;
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whatever thread started
	 * the download.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * URL to its current task; read and changed only inside synchronized methods.
	 */
	private final Map<String, Task> tasks = new HashMap<String, Task>();

	private DownloadManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context);
		}
		return downloadManager;
	}

	public synchronized boolean hasHandler(String url) {
		// True from addHandler until the task is paused or finishes.
		return tasks.containsKey(url);
	}

	/**
	 * 开始下载
	 * 
	 * @param url
	 *            下载地址
	 * @param appName
	 *            应用名称
	 * @param id
	 *            任务id
	 * @param callback
	 *            回调
	 */
	public synchronized void addHandler(String url, String appName, int id, DownLoadCallback callback) {
		LogTools.showLogA("添加下载任务 id:" + id + " appName:" + appName + " url:" + url);
		// A second add for the same URL replaces the map entry without stopping the older thread;
		// only the newest task can then pass finish and report the end.
		Task task = new Task(url, callback);
		tasks.put(url, task);
		// onAdd runs synchronously on the caller's thread before the thread starts, unlike the
		// other hooks; isInterrupt is always false here.
		callback.onAdd(url, false);
		task.start();
	}

	/**
	 * 停止下载，不再回调
	 */
	public synchronized void pauseHandler(String url) {
		// Removed before flagging, so the running thread's finish check returns false; the read
		// loop sees the flag before its next chunk, deletes the temp file and exits silently.
		Task task = tasks.remove(url);
		if (task != null) {
			task.paused = true;
		}
	}

	private synchronized boolean finish(Task task) {
		// Identity check: true only for the task still registered under its URL, so each task
		// reports its end at most once and a paused or replaced one reports nothing.
		if (tasks.get(task.url) != task) {
			return false;
		}
		tasks.remove(task.url);
		return true;
	}

	private class Task extends Thread {
		final String url;
		final DownLoadCallback callback;
		/**
		 * Volatile because pauseHandler writes it from the caller's thread while the download
		 * thread and main-thread runnables read it.
		 */
		volatile boolean paused;

		Task(String url, DownLoadCallback callback) {
			this.url = url;
			this.callback = callback;
		}

		private void post(Runnable r) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked when the runnable runs, so callbacks queued before a pause are
					// dropped too.
					if (!paused) {
						r.run();
					}
				}
			});
		}

		@Override
		public void run() {
			String dir = BitmapCommonUtils.getDiskCacheDir(mContext, FILE_ROOT);
			// The mkdirs result is ignored; if the folder is missing, opening the temp file throws
			// and the failure path runs.
			new File(dir).mkdirs();
			final File file = new File(dir, StringTools.getFileNameFromUrl(url));
			File tmp = new File(file.getPath() + ".tmp");
			HttpURLConnection conn = null;
			try {
				// Posted, so onStart reaches the main thread after the synchronous onAdd.
				post(new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				conn = (HttpURLConnection) new URL(url).openConnection();
				// A connect or a single read stalling past 15 seconds throws and ends in
				// onFailure.
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// Any status other than 200 becomes a failure whose message holds the code, e.g.
				// "http 404".
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("http " + conn.getResponseCode());
				}
				// -1 when the server sends no length; progress then stays 0.
				final long total = conn.getContentLength();
				long start = System.currentTimeMillis();
				long done = 0;
				int lastProgress = -1;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					int n;
					// paused is tested before each read, so a pause takes effect within one 8 KB
					// chunk.
					while (!paused && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						done += n;
						// Integer percentage, e.g. 4096 of 10000 bytes gives 40; onLoading is
						// posted only when it changes, so at most 101 times for a known size and
						// once for an unknown one.
						final int progress = total > 0 ? (int) (done * 100 / total) : 0;
						if (progress != lastProgress) {
							lastProgress = progress;
							final long loaded = done;
							// Bytes per millisecond equals kilobytes (1000 bytes) per second, e.g.
							// 500000 bytes after 250 ms gives "2000KB/s"; Math.max avoids dividing
							// by zero in the first millisecond.
							final String speed = loaded / Math.max(1, System.currentTimeMillis() - start) + "KB/s";
							post(new Runnable() {
								@Override
								public void run() {
									callback.onLoading(url, speed, loaded, progress);
								}
							});
						}
					}
				} finally {
					out.close();
					in.close();
				}
				if (paused) {
					// A paused download leaves no temp file and sends no callback.
					tmp.delete();
					return;
				}
				// A false rename is thrown into the failure path, which deletes the temp file.
				if (!tmp.renameTo(file)) {
					throw new Exception("rename failed: " + file);
				}
				// If the task was paused or replaced after the loop, the finished file stays on
				// disk but no callback is sent.
				if (finish(this)) {
					post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(url);
							callback.onFinish(url);
						}
					});
				}
			} catch (final Exception e) {
				LogTools.showLogA("下载失败 url:" + url + " " + e);
				// Deleted on every failure; when the temp file was never created delete just
				// returns false.
				tmp.delete();
				if (finish(this)) {
					post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(url, e.toString());
						}
					});
				}
			} finally {
				if (conn != null) {
					// Runs on every exit path, including pause and failure.
					conn.disconnect();
				}
			}
		}
	}
}
