package com.alnedex.newpiflow;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alnedex.se.config.URLS;

import java.util.concurrent.Callable;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;

/** The news server stand-in on 127.0.0.1 with the app pointed at it, as the start command does. */
public abstract class SettingsPushTestBase {
	protected NewsServer server;

	protected String newsFile() {
		return null;
	}

	@Before
	public void startServer() throws Exception {
		server = NewsServer.start(0, newsFile());
		URLS.change(server.getHost());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Keeps what a request's callback got. */
	protected static class Got<T> extends com.alnedex.se.callback.DownloadCallback<T> {
		volatile T value;
		volatile boolean done;

		public void onStart() {
		}

		public void onLoading(String speed, long download, int progress) {
		}

		public void onSuccess(T t) {
			value = t;
			done = true;
		}

		public void onFailure(String strMsg) {
			done = true;
		}
	}

	/** Runs the main looper until the condition holds (requests run on their own threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in 10 s");
	}
}
