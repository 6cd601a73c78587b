/*
 * Robolectric tests for the background service that posts pushed news as a notification, and for
 * location data reaching feed requests. Notifications are read from the shadow NotificationManager
 * under NotificationBiz.ID. Their pending intents are fired to capture the screen each one starts.
 * The heartbeat test moves virtual main-looper time across the configured interval and counts the
 * heart requests the shared server recorded.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.notification.NotificationBiz;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.newpiflow.widget.main.PiScrollView;

import com.alnedex.se.ServerTest;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Interest;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Jobs 17 (push) and 18 (location). */
@RunWith(RobolectricTestRunner.class)
public class PushLocationJobsTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * A new post under the same id replaces the old one, so callers get whichever pushed item is
	 * current.
	 */
	private Notification pushed() throws Exception {
		await(() -> shadowOf(nm).getNotification(NotificationBiz.ID) != null);
		return shadowOf(nm).getNotification(NotificationBiz.ID);
	}

	@Test
	public void pushShowsNotificationThatOpensDetailAndThenTheFeed() throws Exception {
		// Creating the service is enough to post the first pushed item; no start command is sent.
		Robolectric.buildService(LocationService.class).create();
		Notification n = pushed();
		assertEquals("秋季流行色发布", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		n.contentIntent.send();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(NewsDetailActivity.NOTIFICATION, detail.getIntExtra("from_where", -1));

		// isAlive is cleared so the detail page behaves as if no feed is running. Once it is
		// finished and destroyed, it must start MainActivity.
		MainActivity.isAlive = false;
		ActivityController<NewsDetailActivity> screen = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup();
		screen.get().finish();
		screen.pause().stop().destroy();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	/** 两条新推送：每次心跳（配置的 htm 秒）通知一条，点开各是那一条；服务停了心跳也停 */
	@Test
	public void eachPushedItemIsShownAtItsOwnHeartbeatOfTheConfigInterval() throws Exception {
		// The interval becomes 1800 seconds and item 10006 is also marked as pushed.
		restartServer(news -> news.replace("\"htm\": 3600", "\"htm\": 1800")
				.replace("\"id\": \"10006\",", "\"id\": \"10006\", \"push\": true,"));
		// The config is fetched before the service is created, so the service starts with the 1800
		// s interval.
		Got<List<Interest>> config = new Got<>();
		pm.getConfig(config);
		config.await();
		// started anchors the timeline. Idling to started + 1,799,000 ms stops one second short of
		// the first 1800 s heartbeat.
		long started = SystemClock.uptimeMillis();
		ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
		pushed().contentIntent.send();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("web_url").endsWith("web/10006.html"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(started + 1799000 - SystemClock.uptimeMillis()));
		// The sleep gives work on other threads time to reach the server before its requests are
		// counted.
		Thread.sleep(300);
		assertEquals(1, server.getRequests("heart").size());
		// One more second crosses the 1800 s mark. After that, the notification must switch to the
		// other item, 10008.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> "秋季流行色发布".equals(String.valueOf(shadowOf(nm).getNotification(NotificationBiz.ID).extras.getCharSequence(Notification.EXTRA_TITLE))));
		pushed().contentIntent.send();
		assertEquals("10008", ((FlowNewsinfo) shadowOf(app).getNextStartedActivity().getParcelableExtra("currentInfo")).getId());
		// The count stays at two after destroy, even across 7200 s that would otherwise hold four
		// more 1800 s heartbeats.
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7200));
		Thread.sleep(300);
		assertEquals(2, server.getRequests("heart").size());
	}

	@Test
	public void feedStartsLocationAndItsNextRequestCarriesThePosition() throws Exception {
		MainActivity feed = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The welcome bar and then agree must be clicked before the feed sends its first q
		// request, and that request carries no lon.
		feed.findViewById(R.id.welcome_bottom_ly).performClick();
		feed.findViewById(R.id.agree_btn).performClick();
		await(() -> server.getRequests("q").size() == 1);
		assertNull(server.getRequests("q").get(0).get("lon"));

		Intent started;
		// Started services are drained until the location service's intent appears, because other
		// services may have been started before it.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!LocationService.class.getName().equals(started.getComponent().getClassName()));
		// Creating that service and idling the main looper lets it record a position before
		// loadMore asks for the next page.
		Robolectric.buildService(LocationService.class, started).create();
		shadowOf(Looper.getMainLooper()).idle();
		((PiScrollView) feed.findViewById(R.id.piscrollview)).loadMore();
		await(() -> server.getRequests("q").size() == 2);
		Map<String, String> q = server.getRequests("q").get(1);
		assertEquals("113.9345", q.get("lon"));
		assertEquals("22.5329", q.get("lat"));
		assertEquals("深圳市", q.get("prov"));
		assertEquals("科技园路", q.get("street"));
	}
}
