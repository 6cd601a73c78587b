package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.se.ServerTest;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static boolean back(WebActivity activity) {
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** 信息流里的链接条目作为广告打开：载入其网址，返回键先退网页历史再关闭，关闭时报广告点击 */
	@Test
	public void adLinkLoadsWalksHistoryThenClosesAndReportsClick() throws Exception {
		Got<FlowNews> feed = new Got<FlowNews>();
		pm.getFlows(feed, 10, 1);
		FlowNewsinfo link = null;
		for (FlowNewsinfo info : feed.await().value.getNewsinfos()) {
			if (info.getAction() == 1 && link == null) {
				link = info;
			}
		}
		assertNotNull(link);

		// TopAdFrameLayout打开链接广告的写法
		Intent intent = new Intent(app, WebActivity.class);
		intent.putExtra("web_url", link.getLinkUrl());
		intent.putExtra("type", link.getType());
		intent.putExtra("id", link.getId());
		intent.putExtra("page", 1);
		intent.putExtra("adid", link.getId());
		intent.putExtra("KEY_ISADUPDATE", true);
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.wf_web_webView);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(link.getLinkUrl(), shadow.getLastLoadedUrl());

		// 页面里的下载链接交给别的应用，音视频带上类型
		shadow.getDownloadListener().onDownloadStart(server.getHost() + "apk/a.apk", "", "", "application/octet-stream", 1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.getHost() + "apk/a.apk", view.getDataString());
		shadow.getDownloadListener().onDownloadStart(server.getHost() + "web/v.mp4", "", "", "video/mp4", 1);
		assertEquals("video/mp4", shadowOf(app).getNextStartedActivity().getType());
		// 没有应用能打开：什么也不开，页面照常
		shadowOf(app).checkActivities(true);
		shadow.getDownloadListener().onDownloadStart(server.getHost() + "apk/a.apk", "", "", "application/octet-stream", 1);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(app).checkActivities(false);

		// 页面里点了下一页
		shadow.pushEntryToHistory(link.getLinkUrl());
		shadow.pushEntryToHistory(link.getLinkUrl() + "?p=2");
		back(activity);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());

		controller.pause().stop().destroy();
		await(() -> server.getRequests("uad").size() > 0);
		List<Map<String, String>> clicks = server.getRequests("uad");
		assertEquals(1, clicks.size());
		assertEquals(link.getId(), clicks.get(0).get("id"));
		assertEquals("ACTION_LINK", clicks.get(0).get("action"));
		assertEquals("PAGE_A", clicks.get(0).get("page"));
	}

	/** 没有网址：立即关闭，不载入也不报点击 */
	@Test
	public void noUrlClosesAtOnce() throws Exception {
		Intent intent = new Intent(app, WebActivity.class).putExtra("KEY_ISADUPDATE", true).putExtra("id", "10006");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		assertTrue(controller.get().isFinishing());
		assertNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container));
		controller.pause().stop().destroy();
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(server.getRequests("uad").isEmpty());
	}

	/** 转屏等重建后只有恢复的那一页；页面里有几个视频只占一个亮屏锁，关闭时放掉 */
	@Test
	public void recreatedShowsOnePageAndReleasesItsScreenLock() throws Exception {
		Intent intent = new Intent(app, WebActivity.class).putExtra("web_url", server.getHost() + "web/a.html");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		controller.recreate();
		List<WebView> webs = all(controller.get().findViewById(R.id.fragment_container), WebView.class);
		assertEquals(1, webs.size());

		WebChromeClient chrome = shadowOf(webs.get(0)).getWebChromeClient();
		chrome.getDefaultVideoPoster();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		chrome.getDefaultVideoPoster();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}

	/** 竖着拖过之后在原处轻点一下：不算右滑，网页不关 */
	@Test
	public void tapAfterADragDoesNotClose() throws Exception {
		Intent intent = new Intent(app, WebActivity.class).putExtra("web_url", server.getHost() + "web/a.html");
		WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		long t = SystemClock.uptimeMillis();
		float[][] steps = { { MotionEvent.ACTION_DOWN, 200, 100 }, { MotionEvent.ACTION_MOVE, 400, 400 },
				{ MotionEvent.ACTION_UP, 400, 400 }, { MotionEvent.ACTION_DOWN, 200, 400 }, { MotionEvent.ACTION_UP, 200, 400 } };
		for (float[] step : steps) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) step[0], step[1], step[2], 0));
		}
		assertFalse(activity.isFinishing());
	}
}
