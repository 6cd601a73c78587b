/*
 * Robolectric tests for the full-screen picture viewer, which is reached from a news detail page
 * or started directly with a list of image URLs. Native graphics mode means decoded bitmaps carry
 * the real pixel widths that the tests check. Pictures come from the shared test server, and a
 * page counts as ready once its PhotoView holds a BitmapDrawable. Helpers build a viewer from
 * URLs, send synthetic touch sequences to a view and read the horizontal scale from the image
 * matrix. The tests use them to check paging, tap-to-close, the slow-load progress circle and
 * double-tap zoom.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.widget.newsdetail.PhotoViewPager;
import com.alnedex.newpiflow.widget.newsdetail.WFNewsImageView;
import com.alnedex.newpiflow.widget.photoview.PhotoView;
import com.alnedex.se.ServerTest;
import com.alnedex.se.model.FlowNewsinfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowTest extends ServerTest {

	/**
	 * A null drawable or any drawable type other than BitmapDrawable reads as not loaded, because
	 * instanceof is false for both.
	 */
	private static boolean loaded(PhotoView v) {
		return v.getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * The tests index this list as page 0 and page 1 of the pager.
	 */
	private static List<PhotoView> photos(PhotoShowActivity a) {
		return all(a.getmViewPager(), PhotoView.class);
	}

	/** 详情页点第二张图：看图页停在这张，旁边一页(第一张)也从服务器取到，划一下翻过去 */
	@Test
	public void pictureTappedInDetailOpensViewerOnIt() throws Exception {
		// The pictures requested later are named after id 10001, as d10001a and d10001b. The
		// second argument to parse is the same tm value in milliseconds: 1765900000 times 1000.
		FlowNewsinfo info = FlowNewsinfo.parse(new JSONObject(
				"{\"id\":\"10001\",\"title\":\"t\",\"src\":\"s\",\"tm\":1765900000,\"type\":0,\"action\":0}"), 1765900000000L);
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
				.putExtra("currentInfo", info).putExtra("from_where", 4);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		final View root = detail.getWindow().getDecorView();
		// The list is taken only after the title picture and both body pictures exist, which is
		// why the condition asks for at least three WFNewsImageView instances.
		await(() -> all(root, WFNewsImageView.class).size() >= 3);
		List<WFNewsImageView> pictures = all(root, WFNewsImageView.class);
		// 像从通知打开那样，信息流没运行过：正文的两张图仍各占屏宽的一半
		DisplayMetrics dm = detail.getResources().getDisplayMetrics();
		// The last two entries are the body pictures. For example, on a 320 by 480 screen each
		// must be min(320, 480) / 2 = 160 pixels wide.
		for (WFNewsImageView picture : pictures.subList(pictures.size() - 2, pictures.size())) {
			assertEquals(Math.min(dm.widthPixels, dm.heightPixels) / 2, picture.getIvWidth());
		}
		// 题图和正文两张图，点正文的第二张
		pictures.get(pictures.size() - 1).performClick();

		// The click is not followed into the viewer automatically. The started intent is captured
		// and replayed into a new viewer activity, so the viewer sees exactly the extras the
		// detail page put on it.
		Intent shown = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoShowActivity.class.getName(), shown.getComponent().getClassName());
		final PhotoShowActivity viewer = Robolectric.buildActivity(PhotoShowActivity.class, shown).setup().get();
		PhotoViewPager pager = viewer.getmViewPager();
		// Item 1 is the second body picture, the one that was tapped, and the URL at index 1 of
		// the list is that picture's address.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shown.getStringArrayListExtra(PhotoShowActivity.KEY_IMAGES).get(1).endsWith("img/640x400/d10001b.png"));
		assertEquals(2, pager.getAdapter().getCount());
		// Both pages must hold decoded bitmaps. This shows the neighbouring first page was fetched
		// as well as the visible one.
		await(() -> photos(viewer).size() == 2 && loaded(photos(viewer).get(0)) && loaded(photos(viewer).get(1)));
		for (PhotoView v : photos(viewer)) {
			// The decoded width of 640 matches the size segment in the requested path.
			assertEquals(640, ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth());
		}
		assertTrue(server.getRequests("img/640x400/d10001a.png").size() > 0);
		assertTrue(server.getRequests("img/640x400/d10001b.png").size() > 0);
		// 在图上向右划，翻到第一张
		View window = viewer.getWindow().getDecorView();
		// Every event shares the down time t, which makes them one gesture. Moves step 28 pixels
		// every 10 ms, from x=20 to x=300 at t+100, with y fixed. The up comes at t+120, giving a
		// rightward drag of 280 pixels.
		long t = SystemClock.uptimeMillis();
		touch(window, MotionEvent.ACTION_DOWN, t, t, 20, 200);
		for (int i = 1; i <= 10; i++) {
			touch(window, MotionEvent.ACTION_MOVE, t, t + i * 10, 20 + i * 28, 200);
		}
		touch(window, MotionEvent.ACTION_UP, t, t + 120, 300, 200);
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Only the image list extra is set. The URLs keep the order they are given in.
	 */
	private static PhotoShowActivity viewer(String... images) {
		ArrayList<String> urls = new ArrayList<String>();
		for (String image : images) {
			urls.add(image);
		}
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoShowActivity.class)
				.putStringArrayListExtra(PhotoShowActivity.KEY_IMAGES, urls);
		return Robolectric.buildActivity(PhotoShowActivity.class, intent).setup().get();
	}

	/**
	 * The down argument is the gesture's start time and at is this event's own time. The event
	 * goes back to the MotionEvent pool after dispatch, so it must not be used afterwards.
	 */
	private static void touch(View v, int action, long down, long at, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(v, MotionEvent.ACTION_UP, t, t + 50, x, y);
		// The 500 ms of main-looper time lets any single-tap handling that waits out the
		// double-tap window run before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** 单击图片只在只有一张图时关闭看图页；单击图片外的黑边不算 */
	@Test
	public void tapClosesOnlyASinglePictureViewer() throws Exception {
		// With two pictures, a tap on the centre of the picture must leave the viewer open.
		final PhotoShowActivity two = viewer(server.getHost() + "img/640x400/a.png", server.getHost() + "img/640x400/b.png");
		await(() -> photos(two).size() == 2 && loaded(photos(two).get(0)));
		PhotoView v = photos(two).get(0);
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
		assertFalse(two.isFinishing());

		final PhotoShowActivity one = viewer(server.getHost() + "img/640x400/c.png");
		await(() -> photos(one).size() == 1 && loaded(photos(one).get(0)));
		v = photos(one).get(0);
		// 宽图上下是黑边
		tap(v, v.getWidth() / 2f, 1);
		assertFalse(one.isFinishing());
		// In a single-picture viewer, a tap inside the picture finishes the activity.
		tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
		assertTrue(one.isFinishing());
	}

	/** 图片超过500毫秒还没到：显示进度圈，图片到时进度到100%，进度圈不再盖着图片 */
	@Test
	public void slowPictureShowsTheCircleUntilItArrives() throws Exception {
		// The latch holds the slow server's handler until the circle has been checked. The handler
		// then relays the real picture bytes from the shared server.
		CountDownLatch go = new CountDownLatch(1);
		// Port 0 lets the system choose a free port, which is read back from getAddress below.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				go.await();
			} catch (InterruptedException e) {
			}
			byte[] png = new URL(server.getHost() + "img/640x400/slow.png").openStream().readAllBytes();
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		slow.start();
		final PhotoShowActivity one = viewer("http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.png");
		// 600 ms passes the 500 ms threshold while the picture is still held back by the latch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		View circle = one.findViewById(R.id.photo_show_circleProgressBar);
		assertEquals(View.VISIBLE, circle.getVisibility());
		// Releasing the latch lets the download finish. After that the circle must be GONE, not
		// merely invisible.
		go.countDown();
		await(() -> photos(one).size() == 1 && loaded(photos(one).get(0)));
		assertEquals(View.GONE, circle.getVisibility());
		// An argument of 0 stops the server without waiting for open exchanges.
		slow.stop(0);
	}

	/**
	 * The X scale is read from the 3x3 image matrix, and the zoom test treats it as the zoom
	 * level.
	 */
	private static float scale(PhotoView v) {
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** 双击放大一倍，再双击还原 */
	@Test
	public void doubleTapZoomsAndRestores() throws Exception {
		final PhotoShowActivity one = viewer(server.getHost() + "img/640x400/c.png");
		await(() -> photos(one).size() == 1 && loaded(photos(one).get(0)));
		PhotoView v = photos(one).get(0);
		// fit is the scale before any tap. The first double tap must double it and the second must
		// restore it, each within 0.01.
		float fit = scale(v);
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		for (float expected : new float[] {fit * 2, fit}) {
			long t = SystemClock.uptimeMillis();
			touch(v, MotionEvent.ACTION_DOWN, t, t, x, y);
			touch(v, MotionEvent.ACTION_UP, t, t + 30, x, y);
			// The second tap starts 100 ms after the first, inside the standard double-tap window,
			// so the two taps count as one double tap. Each pass takes a fresh t.
			touch(v, MotionEvent.ACTION_DOWN, t + 100, t + 100, x, y);
			touch(v, MotionEvent.ACTION_UP, t + 100, t + 130, x, y);
			// Half a second of looper time lets any zoom animation settle before the matrix is
			// read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(expected, scale(v), 0.01f);
		}
	}
}
