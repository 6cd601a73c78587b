package com.alnedex.se;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.biz.LocationBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.biz.UpdateDetailDurationBiz;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.widget.comment.provider.MoreCommentProvider;
import com.alnedex.newpiflow.widget.main.FirstWelcomeView;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.main.PiWindowView;
import com.alnedex.se.biz.*;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.BuildConfig;
import com.alnedex.se.config.URLS;
import com.alnedex.se.download.downloadmanager.download.DownloadManager;
import com.alnedex.se.http.VolleyHttp;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.model.dao.NewsMyfavoriteDao;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.android.volley.RequestQueue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import newsserver.NewsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a new process would (see newProcess), with the news server stand-in on 127.0.0.1
 * and URLS pointed at it.
 */
public abstract class ServerTest {
	private static final Class<?>[] SINGLETONS = { SkinBiz.class, CollectionDataPool.class, AdTopDataPool.class,
			DataPool.class, UpdateDetailDurationBiz.class, MoreCommentProvider.class, LocationBiz.class,
			DownloadManager.class, MustParam.class, NewsMyfavoriteDao.class, VolleyHttp.class, AccountBiz.class,
			CollectionBiz.class, CommentBiz.class, ConfigBiz.class, FavBiz.class, FlowNewsBiz.class,
			InfoOperateBiz.class, PushBiz.class, UpdataBiz.class, UserFeedbackBiz.class, VersionBiz.class };

	protected NewsServer server;
	protected PiflowInfoManager pm;

	/**
	 * The singletons keep the Context, callbacks and state of the test before (which Robolectric does not
	 * reset), and answers to its unfinished requests would reach them: drop both, as a new process would.
	 */
	protected static void newProcess() throws Exception {
		Field shared = VolleyHttp.class.getDeclaredField("volleyHttp");
		shared.setAccessible(true);
		if (shared.get(null) != null) {
			Field queue = VolleyHttp.class.getDeclaredField("requestQueue");
			queue.setAccessible(true);
			((RequestQueue) queue.get(shared.get(null))).cancelAll((RequestQueue.RequestFilter) request -> true);
			((VolleyHttp) shared.get(null)).release();
		}
		for (Class<?> type : SINGLETONS) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		NContext.release();
		for (String size : new String[] { "deviceWidth", "deviceHeight" }) {
			Field field = DeviceConfig.class.getDeclaredField(size);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		FirstWelcomeView.firstWelcome = true;
		CollectionActivity.apperIds = "";
		PiScrollView.apperIds = "";
		PiWindowView.lastClick = 0;
		LogTools.setOPENLOG(BuildConfig.DEBUG_MODE);
	}

	@Before
	public void startServer() throws Exception {
		newProcess();
		server = NewsServer.start(0, null);
		URLS.change(server.getHost());
		pm = new PiflowInfoManager(RuntimeEnvironment.getApplication());
		// ConfigBiz fetches the config once at start and hands each answer to its latest caller: let that one arrive first
		await(() -> ConfigBiz.newInstance(RuntimeEnvironment.getApplication()).hasUsefullConfig());
	}

	/** Starts the server again on the sample news file as edit changes it, and points the app at it. */
	protected void restartServer(UnaryOperator<String> edit) throws Exception {
		server.stop();
		File file = File.createTempFile("news", ".json");
		String news = new String(Files.readAllBytes(Paths.get("stubs/server/news.json")), StandardCharsets.UTF_8);
		Files.write(file.toPath(), edit.apply(news).getBytes(StandardCharsets.UTF_8));
		server = NewsServer.start(0, file.getPath());
		URLS.change(server.getHost());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	public interface Condition {
		boolean ok();
	}

	/** Runs the main looper, its clock going on, until the condition holds (Volley answers arrive there). */
	protected static void await(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.ok() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.ok());
	}

	/** The shown views of a type in the tree under view. */
	public static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view) && view.isShown()) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of the shown TextViews under view. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		for (TextView tv : all(view, TextView.class)) {
			texts.add(tv.getText().toString());
		}
		return texts;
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
