/*
 * These tests drive the feed through `MainActivity` against the fake news server that the
 * inherited server helper provides. `setUp` deletes the saved last page, starts the activity, taps
 * agree and waits for the first page; `tearDown` destroys whichever activity is current. The tests
 * cover the plan parameter of paging requests, double-back exit, hosting as a launcher plugin,
 * offline and server-down footers, restoring the last page, new-version marks, the theme toggle,
 * menu rows, long-press unlike, and how taps open items and the top ad. The helpers find cards and
 * the footer among the list's children and open the settings popup menu.
 */
package com.alnedex.newpiflow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.AboutUsActivity;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.UserFeedbackActivity;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.widget.main.ItemView;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.main.PiWindowView;
import com.alnedex.newpiflow.widget.main.PiflowView;
import com.alnedex.newpiflow.widget.main.StrenchListview;
import com.alnedex.newpiflow.widget.main.TopAdFrameLayout;
import com.alnedex.newpiflow.widget.main.XFooterView;
import com.alnedex.se.ServerTest;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.config.BuildConfig;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 信息流的各项工作，经由MainActivity和新闻服务替身
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainFlowTest extends ServerTest {
	/**
	 * Set to null by tests that destroy the activity themselves, so `tearDown` skips it.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private PiScrollView scrollView;
	private StrenchListview list;

	@Before
	public void setUp() throws Exception {
		// 新进程：从没保存过最后一屏
		new File(BitmapCommonUtils.getDiskCacheDir(RuntimeEnvironment.getApplication(), "lastpage")).delete();
		// `start` is reused on its own later to simulate a second launch that keeps the saved
		// page.
		start();
	}

	private void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		scrollView = (PiScrollView) activity.findViewById(R.id.piscrollview);
		// The feed list is the first child of the scroll view.
		list = (StrenchListview) scrollView.getChildAt(0);
		// 欢迎页同意后才开始加载
		activity.findViewById(R.id.agree_btn).performClick();
		// A window size of 1 means the first server page has been placed.
		await(() -> list.getWindowSize() == 1);
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Tearing the activity down here also saves its last page, which is why every test
			// begins by deleting that file.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void feedShowsNewsAsCardsAndLoadsTheNextPageAtTheBottom() throws Exception {
		List<String> titles = new ArrayList<String>();
		for (ItemView item : items()) {
			titles.add(item.data.title);
			assertTrue(item.data.src.length() > 0);
		}
		assertTrue(titles.contains("主队主场三比一逆转取胜"));
		// The first "q" request asks for plan 1; the scroll below makes the second request ask for
		// plan 2.
		assertEquals("1", server.getRequests("q").get(0).get("plan"));

		// Scrolling to the list's height reaches the footer and triggers loading the next page.
		scrollView.scrollTo(0, list.getHeight());
		await(() -> list.getWindowSize() == 2);
		assertEquals("2", server.getRequests("q").get(1).get("plan"));

		// 连按两次返回键退出
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(activity.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLauncherHostsTheFeedThroughThePluginCalls() throws Exception {
		// Destroying the `setUp` activity saves its last page, which the plugin then restores.
		// Nulling the controller stops `tearDown` from destroying it again.
		controller.pause().stop().destroy();
		controller = null;
		Application app = RuntimeEnvironment.getApplication();
		MainActivity plugin = new MainActivity();
		// After this call the launcher package name equals the app's own and full-screen mode is
		// on.
		plugin.setContext(app, app, true);
		assertEquals(app.getPackageName(), Tools.LAUNCHER_PK_NAME);
		assertTrue(Tools.isFullScreen);
		// The arguments are height then width, as the two assertions below show.
		plugin.setPiflowSize(800, 480);
		assertEquals(800, MainActivity.piflowHeight);
		assertEquals(480, MainActivity.piflowWidth);

		final PiflowView view = (PiflowView) plugin.getPluginView();
		// Repeated calls return the same view instance.
		assertTrue(view == plugin.getPluginView());
		view.findViewById(R.id.agree_btn).performClick();
		final StrenchListview feed = (StrenchListview) ((ViewGroup) view.findViewById(R.id.piscrollview)).getChildAt(0);
		// 上次退出时保存的最后一屏，和服务器的这一屏
		await(() -> feed.getWindowSize() == 2);
		plugin.releasePluginView();
		// Releasing the plugin empties both its view tree and the feed window.
		assertEquals(0, view.getChildCount());
		assertEquals(0, feed.getWindowSize());
	}

	@Test
	public void failuresShowInTheFooterAndTheLastPageComesBackOnTheNextStart() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, reaching the bottom must not send a request.
		shadowOf(cm).setActiveNetworkInfo(null);
		scrollView.scrollTo(0, list.getHeight());
		assertEquals(XFooterView.STATE_NO_NETWORK, footerState());
		// Only the first-page request from `setUp` reached the server.
		assertEquals(1, server.getRequests("q").size());
		// The network is restored so later steps run online again.
		shadowOf(cm).setActiveNetworkInfo(network);

		// 退出时保存最后一屏；下次启动时服务器停了，仍显示这一屏，底部显示失败
		List<String> shown = ids();
		controller.pause().stop().destroy();
		// With the server stopped, the next start can only show the saved page.
		server.stop();
		// `start` is called directly, skipping `setUp`, so the saved page file is kept.
		start();
		assertEquals(shown, ids());
		await(() -> footerState() == XFooterView.STATE_LOADING_ERROR);
		// Only the restored page is in the window, because the fetch failed.
		assertEquals(1, list.getWindowSize());
	}

	/** 启动时配置还没到：到了才标出新版本（设置图标和菜单），服务器上的版本和应用相同时都不标 */
	@Test
	public void newerVersionOnTheServerMarksTheSettingsIconAndMenu() throws Exception {
		// `restartServer` rewrites that version string in the served data. Whether a mark is
		// expected comes only from comparing it with `BuildConfig.VERSION_NAME`.
		for (String served : new String[] { "2.6.0.61.2.0", BuildConfig.VERSION_NAME }) {
			controller.pause().stop().destroy();
			restartServer(news -> news.replace("\"2.6.0.61.2.0\"", "\"" + served + "\""));
			newProcess();
			// `setUp` is called directly to delete the saved page and start a fresh activity
			// against the restarted server.
			setUp();
			// The marks can only be checked after the server config has arrived.
			await(() -> ConfigBiz.newInstance(activity).hasUsefullConfig());
			boolean newer = !served.equals(BuildConfig.VERSION_NAME);
			Drawable icon = ((ImageView) activity.findViewById(R.id.more_set_loge_img)).getDrawable();
			// The settings icon counts as marked only when its drawable was created from
			// `icon_tool_version_up2`; a missing drawable counts as unmarked.
			assertEquals(newer, icon != null && R.drawable.icon_tool_version_up2 == shadowOf(icon).getCreatedFromResId());
			View mark = openMenu().getContentView().findViewById(R.id.version_up_red_dot);
			assertEquals(newer, mark.getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void menuThemeRowTurnsTheFeedDarkAndBack() {
		// The scroll view sits directly inside the `PiflowView`, whose background carries the
		// theme color.
		PiflowView piflowView = (PiflowView) scrollView.getParent();
		ItemView card = items().get(0);
		// The `account_setting_ly` row toggles the theme; starting from white, one click turns it
		// black.
		clickMenuRow(R.id.account_setting_ly);
		assertEquals(PiScrollView.THEME_BLACK, scrollView.getCurrentTheme());
		assertEquals(0xff373737, ((ColorDrawable) piflowView.getBackground()).getColor());
		assertEquals(R.drawable.main_item_bg_black, shadowOf(card.getBackground()).getCreatedFromResId());

		PopupWindow menu = openMenu();
		TextView label = (TextView) menu.getContentView().findViewById(R.id.account_tv);
		// While dark, the row's label offers day mode.
		assertEquals(activity.getString(R.string.day_modle), label.getText().toString());
		menu.getContentView().findViewById(R.id.account_setting_ly).performClick();
		assertEquals(PiScrollView.THEME_WHITE, scrollView.getCurrentTheme());
		assertEquals(0xffe7e8e9, ((ColorDrawable) piflowView.getBackground()).getColor());
		assertEquals(R.drawable.main_item_bg_white, shadowOf(card.getBackground()).getCreatedFromResId());

		// 详情页换主题时发的广播
		activity.sendBroadcast(new Intent(PiScrollView.CHANGE_THEME).putExtra(PiScrollView.THEME, PiScrollView.THEME_BLACK));
		// Idling the main looper delivers the broadcast to the feed's receiver.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.main_item_bg_black, shadowOf(card.getBackground()).getCreatedFromResId());
	}

	@Test
	public void bottomPopupClosesOnItsText() {
		PiflowView piflowView = (PiflowView) scrollView.getParent();
		piflowView.showBottomPopWindow();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Tapping the popup's title text dismisses it.
		popup.getContentView().findViewById(R.id.first_welcome_bottom_title).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void menuRowsStartTheirScreens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// `clickMenuRow` also checks that each row closes the menu before its screen starts.
		clickMenuRow(R.id.my_collection_ly);
		assertEquals(CollectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickMenuRow(R.id.feedback_ly);
		assertEquals(UserFeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickMenuRow(R.id.about_us_ly);
		assertEquals(AboutUsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressMarksAnItemNotWantedAndTheFeedShowsIt() throws Exception {
		final ItemView item = items().get(0);
		// A long press opens a popup whose button first reads `first_hate`.
		item.performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView hate = (TextView) popup.getContentView().findViewById(R.id.hate_button_tv);
		assertEquals(activity.getString(R.string.first_hate), hate.getText().toString());
		hate.performClick();
		assertTrue(item.data.isNoLick());
		// Besides marking the data, the id is registered in the set that `PiScrollView.isApper`
		// checks.
		assertTrue(PiScrollView.isApper(item.data.id));
		await(() -> server.getRequests("unlike").size() == 1);
		assertEquals(item.data.id, server.getRequests("unlike").get(0).get("id"));
		// The "unlike" request carries the item id with type "1".
		assertEquals("1", server.getRequests("unlike").get(0).get("type"));

		// 详情页取消“不感兴趣”后广播回信息流
		Intent intent = new Intent(PiScrollView.CHANGE_UI_WHEN_APPER).putExtra("id", item.data.id).putExtra("isApper", false);
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(item.data.isNoLick());
	}

	@Test
	public void tapsOpenItemsAndTheTopAdTheWayTheirActionSays() {
		Application app = RuntimeEnvironment.getApplication();
		// `news` keeps the first item with action 0; `link` is overwritten each time, so it ends
		// as the last item with action 1.
		ItemView news = null, link = null;
		for (ItemView item : items()) {
			int action = item.data.getNewsinfo().getAction();
			if (action == 0 && news == null) {
				news = item;
			} else if (action == 1) {
				link = item;
			}
		}
		news.performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(news.data.id, ((FlowNewsinfo) detail.getParcelableExtra("currentInfo")).getId());
		// The detail intent carries the tapped info and a one-entry `flowNews` list.
		assertEquals(1, detail.getParcelableArrayListExtra("flowNews").size());

		link.performClick();
		// 一秒内的第二次点击不打开
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		PiWindowView.lastClick = 0;
		link.performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// A link item opens `WebActivity` with its `linkUrl` as `web_url`.
		assertEquals(link.data.getNewsinfo().getLinkUrl(), web.getStringExtra("web_url"));

		// 第一屏的横幅是顶部广告
		TopAdFrameLayout ad = null;
		// If several `TopAdFrameLayout` children existed, the last one would be kept.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof TopAdFrameLayout) {
				ad = (TopAdFrameLayout) list.getChildAt(i);
			}
		}
		assertNotNull(ad);
		assertEquals(AdTopDataPool.getInstance(activity).getAdTop().id, "10001");
		((ViewGroup) ad).getChildAt(0).performClick();
		Intent adDetail = shadowOf(app).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), adDetail.getComponent().getClassName());
		// -1 is only the default, so a missing extra fails the check instead of matching.
		assertEquals(NewsDetailActivity.FROM_ADTOP, adDetail.getIntExtra("from_where", -1));
	}

	/**
	 * The settings icon opens the menu as the most recently created popup window.
	 */
	private PopupWindow openMenu() {
		activity.findViewById(R.id.more_set_loge_img).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private void clickMenuRow(int id) {
		PopupWindow menu = openMenu();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(id).performClick();
		assertFalse(menu.isShowing());
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (ItemView item : items()) {
			ids.add(item.data.id);
		}
		return ids;
	}

	/**
	 * Keeps only `ItemView` children, in child order, skipping the ad frame and the footer.
	 */
	private List<ItemView> items() {
		List<ItemView> items = new ArrayList<ItemView>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof ItemView) {
				items.add((ItemView) list.getChildAt(i));
			}
		}
		return items;
	}

	/**
	 * Reads the footer's private `mState` by reflection; returns -1 when the list has no footer
	 * child.
	 */
	private int footerState() {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof XFooterView) {
				return ReflectionHelpers.<Integer>getField(list.getChildAt(i), "mState");
			}
		}
		return -1;
	}
}
