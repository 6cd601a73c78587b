package com.alnedex.se;

import android.os.Looper;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.URLS;

import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the news server stand-in on 127.0.0.1 and points URLS at it for each test. */
public abstract class ServerTest {

	protected NewsServer server;
	protected PiflowInfoManager pm;

	@Before
	public void startServer() throws Exception {
		server = NewsServer.start(0, null);
		URLS.change(server.getHost());
		pm = new PiflowInfoManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public interface Condition {
		boolean ok();
	}

	/** Runs the main looper until the condition holds (Volley answers arrive there). */
	protected static void await(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.ok());
	}

	/** The requests the server got on one path, once at least n have arrived. */
	protected List<Map<String, String>> seen(final String path, final int n) throws InterruptedException {
		await(() -> server.getRequests(path).size() >= n);
		return server.getRequests(path);
	}

	/** Records what a library call hands back. */
	public static class Got<T> extends DownloadCallback<T> {
		public T value;
		public String failure;
		public boolean started, done;

		public void onStart() {
			started = true;
		}

		public void onLoading(String speed, long download, int progress) {
		}

		public void onSuccess(T t) {
			value = t;
			done = true;
		}

		public void onFailure(String strMsg) {
			failure = strMsg;
			done = true;
		}

		public Got<T> await() throws InterruptedException {
			ServerTest.await(() -> done);
			return this;
		}
	}
}
