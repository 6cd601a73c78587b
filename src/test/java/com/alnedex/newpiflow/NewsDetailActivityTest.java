/*
 * These tests open `NewsDetailActivity` from the feed the way a user does and compare its pages
 * with reference data that the test fetches itself through the inherited `pm` client and `Got`
 * callbacks. `launch` taps a card, passes the started intent through a `Parcel`, and builds the
 * detail activity from the copy. `loadedPage` waits until the current page shows its first
 * recommendation. `id(position)` maps a pager index to the pooled feed entry, counting only
 * actions 0 and 2. The tests cover content, paging, swipe-to-close with reading-time reports, the
 * settings and more-settings menus, day/night, the app ad's download, install and open steps, and
 * reloading once the network returns.
 */
package com.alnedex.newpiflow;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.widget.comment.HotCommentView;
import com.alnedex.newpiflow.widget.main.ItemView;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.newsdetail.DetailBottomAd;
import com.alnedex.newpiflow.widget.newsdetail.DetailH5Webview;
import com.alnedex.newpiflow.widget.newsdetail.DetailLayout;
import com.alnedex.newpiflow.widget.newsdetail.WFNewsImageView;
import com.alnedex.se.ServerTest;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsType;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Recommend;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.up.ReturnComment;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;
import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest extends ServerTest {

	/**
	 * Kept across a test, so the day/night test can open a second detail page from the same feed.
	 */
	private ActivityController<MainActivity> feed;
	private ActivityController<NewsDetailActivity> controller;
	private NewsDetailActivity detail;

	/** 启动信息流（首次运行先点同意），返回它的卡片 */
	private List<ItemView> startFeed() throws Exception {
		feed = Robolectric.buildActivity(MainActivity.class).setup();
		View agree = feed.get().findViewById(R.id.agree_btn);
		// Agree is tapped only when visible, so the helper also works when the welcome page does
		// not show.
		if (agree != null && agree.isShown()) {
			agree.performClick();
		}
		// Cards are searched for across the whole window, because they appear asynchronously after
		// loading.
		await(() -> all(feed.get().getWindow().getDecorView(), ItemView.class).size() > 0);
		return all(feed.get().getWindow().getDecorView(), ItemView.class);
	}

	/** 像用户那样点开：点卡片，打开它启动的详情页 */
	private DetailLayout open(View card) throws Exception {
		// Opens the detail page, then blocks until its first recommendation is visible.
		launch(card);
		return loadedPage();
	}

	private void launch(View card) {
		card.performClick();
		// 系统把intent打包传给新的activity，这里同样走一遍Parcel
		Parcel parcel = Parcel.obtain();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().writeToParcel(parcel, 0);
		// The read position is reset to 0; reading from the end of the written data would yield
		// nothing.
		parcel.setDataPosition(0);
		controller = Robolectric.buildActivity(NewsDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
		detail = controller.get();
	}

	private List<Comment> hotComments(String id) throws Exception {
		final Got<List<Comment>> got = new Got<List<Comment>>();
		pm.getHotComments(id, 0, got);
		// The callback may arrive on another thread, so the value is polled until it is non-null.
		await(() -> got.value != null);
		return got.value;
	}

	private DetailLayout page(int position) {
		// This is null while the pager has not yet created that page, which `loadedPage` checks
		// for.
		return detail.detailViewsArray.get(position);
	}

	/** 当前页，等到它显示出详情的相关推荐 */
	private DetailLayout loadedPage() throws Exception {
		final int item = detail.newsViewPager.getCurrentItem();
		Recommend recommend = detail(item).getRecommendList().get(0);
		// The card text joins the recommendation's title and source with a newline, and is matched
		// in exactly that form.
		final String shown = recommend.getTitle() + "\n" + recommend.getSrc();
		await(() -> page(item) != null && texts(page(item)).contains(shown));
		return page(item);
	}

	private FlowNewsDetail detail(int position) throws Exception {
		final Got<FlowNewsDetail> got = new Got<FlowNewsDetail>();
		// The same detail request the page makes, issued separately so the test has its own copy
		// of the served data.
		pm.getFlowinfoDetail(got, id(position), 0, "0");
		await(() -> got.value != null);
		return got.value;
	}

	/** 第position页的新闻id：详情页翻的是信息流里action为0或2的条目 */
	private static String id(int position) {
		List<String> ids = new ArrayList<String>();
		for (FlowNewsinfo info : DataPool.newInstance().getFlowNewsinfos()) {
			if (info.getAction() == 0 || info.getAction() == 2) {
				ids.add(info.getId());
			}
		}
		// Throws `IndexOutOfBoundsException` when position is past the last matching entry.
		return ids.get(position);
	}

	@Test
	public void detailShowsTheItemAndPagesAndClosesAndSendsReadingTime() throws Exception {
		ItemView card = startFeed().get(0);
		// Volley dispatcher threads are counted before the detail opens, as a baseline for the
		// check at the end.
		long volleyThreads = volleyThreads();
		// 先给这条新闻发一条评论并点赞，它应在详情页的热门评论里（在详情页请求之前取：CommentBiz只记最近一次请求的回调）
		String id = card.data.getNewsinfo().getId();
		// The comment is posted and praised first, so it is already a hot comment when the page
		// asks for hot comments.
		Got<ReturnComment> posted = new Got<ReturnComment>();
		pm.updateComment(id, 0, "写得好", posted);
		await(() -> posted.done);
		Got<Result> praised = new Got<Result>();
		pm.updatePraise(id, 0, posted.value.getCommId(), praised);
		await(() -> praised.done);
		final List<Comment> comments = hotComments(id);
		final DetailLayout page = open(card);
		int first = detail.newsViewPager.getCurrentItem();
		FlowNewsDetail served = detail(first);
		List<String> texts = texts(page);
		int pictures = 0;
		// Text blocks must appear verbatim on the page; image blocks are counted and matched
		// against the `WFNewsImageView` count.
		for (FlowNewsType type : served.getNewsTypeList()) {
			if (type.getTxt() != null) {
				assertTrue(type.getTxt(), texts.contains(type.getTxt()));
			} else if (type.getType() == FlowNewsType.TYPE_IMAGE) {
				pictures++;
			}
		}
		assertEquals(pictures, all(page.findViewById(R.id.detail_content_ly), WFNewsImageView.class).size());
		for (Recommend recommend : served.getRecommendList()) {
			assertTrue(texts.contains(recommend.getTitle() + "\n" + recommend.getSrc()));
		}
		// Hot comments load separately from the article, so the first one is awaited before all
		// are checked.
		await(() -> texts(page).contains(comments.get(0).getContent()));
		for (Comment comment : comments) {
			assertTrue(texts(page).contains(comment.getContent()));
		}

		// 手指从右向左划：下一条
		drag(300, 20);
		assertEquals(first + 1, detail.newsViewPager.getCurrentItem());
		loadedPage();

		// 从左边缘向右划：关闭，离开时上报阅读时长
		drag(5, 300);
		assertTrue(detail.isFinishing());
		controller.pause().stop().destroy();
		// The data of the first "ucltm" request is a JSON array with an id and a duration for each
		// page viewed.
		JSONArray sent = new JSONArray(seen("ucltm", 1).get(0).get("data"));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < sent.length(); i++) {
			assertTrue(sent.getJSONObject(i).getLong("duration") > 0);
			ids.add(sent.getJSONObject(i).getString("id"));
		}
		assertTrue(ids.contains(id(first)));
		assertTrue(ids.contains(id(first + 1)));
		// Exactly the two pages shown are reported.
		assertEquals(2, ids.size());
		// 关闭后它的图片请求队列（详情页和热门评论头像的）都已停下
		await(() -> volleyThreads() <= volleyThreads);
	}

	private static long volleyThreads() {
		// Counts the live threads that are Volley `NetworkDispatcher` instances.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** 当前各页正文的字号（dp） */
	private List<Float> textSizes() {
		List<Float> sizes = new ArrayList<Float>();
		for (int i = 0; i < detail.detailViewsArray.size(); i++) {
			for (TextView tv : all(detail.detailViewsArray.valueAt(i).findViewById(R.id.detail_content_ly), TextView.class)) {
				// `getTextSize` returns pixels; dividing by the display density gives dp, the unit
				// the stored "fontSize" is compared in.
				sizes.add(tv.getTextSize() / detail.getResources().getDisplayMetrics().density);
			}
		}
		return sizes;
	}

	/** 这一页自己的工具栏 */
	private static View toolbar(DetailLayout page) {
		// Each page has its own toolbar, found two levels above the page.
		return ((View) page.getParent().getParent()).findViewById(R.id.detail_toolbarContainer);
	}

	private static void keyRight(SeekBar seekBar) {
		// One DPAD_RIGHT key press moves the seek bar by one step.
		seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
	}

	@Test
	public void settingsChangeTheOpenPagesAndAreKeptAndMoreSettingsCollectApperReport() throws Exception {
		List<ItemView> cards = startFeed();
		DetailLayout page = open(cards.get(0));
		String id = id(detail.newsViewPager.getCurrentItem());

		// 设置弹窗：字号和亮度
		toolbar(page).findViewById(R.id.detail_toolbar_setting).performClick();
		NewsDetailSettingBiz settings = detail.getmNewsDetailSettingBiz();
		settings.getmSettingPopupWindow().getContentView().findViewById(R.id.detail_set_text_size).performClick();
		keyRight((SeekBar) settings.getmTextSizePopupWindow().getContentView().findViewById(R.id.detail_popup_seekbar));
		int size = Tools.getInformain("fontSize", 0, detail);
		// One step raises the stored "fontSize" by exactly 1 from `DEFAULT_FONTSIZE`, and every
		// open page shows that size.
		assertEquals(NewsDetailActivity.DEFAULT_FONTSIZE + 1, size);
		for (float shown : textSizes()) {
			assertEquals(size, shown, 0.1);
		}
		toolbar(page).findViewById(R.id.detail_toolbar_setting).performClick();
		settings.getmSettingPopupWindow().getContentView().findViewById(R.id.detail_set_light).performClick();
		// The brightness level before the key press, so the increase can be checked.
		int light = Tools.getInformain("lightSet", 0, detail);
		keyRight((SeekBar) settings.getmLightPopupWindow().getContentView().findViewById(R.id.detail_popup_seekbar));
		assertTrue(Tools.getInformain("lightSet", 0, detail) > light);
		// The system screen brightness is set to the stored `lightSet` plus 30.
		assertEquals(Tools.getInformain("lightSet", 0, detail) + 30,
				Settings.System.getInt(detail.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		// 更多设置：字号、主题、收藏、不感兴趣、举报
		toolbar(page).findViewById(R.id.detail_toolbar_more).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		// The small text option stores a size below the default and applies it to all open pages.
		menu.findViewById(R.id.menu_textsize_small).performClick();
		size = Tools.getInformain("fontSize", 0, detail);
		assertTrue(size < NewsDetailActivity.DEFAULT_FONTSIZE);
		for (float shown : textSizes()) {
			assertEquals(size, shown, 0.1);
		}
		// `switch_button` switches the skin to theme model 1, and every open page takes the night
		// background.
		menu.findViewById(R.id.switch_button).performClick();
		assertEquals(1, SkinBiz.getInstance(detail).getThemeModel());
		for (int i = 0; i < detail.detailViewsArray.size(); i++) {
			assertEquals(SkinBiz.getInstance(detail).detail_background_night,
					((ColorDrawable) detail.detailViewsArray.valueAt(i).getBackground()).getColor());
		}
		// The collection is only recorded here; the "ucoll" upload happens when the page is
		// finished below.
		menu.findViewById(R.id.comm_more_setting_collect).performClick();

		toolbar(page).findViewById(R.id.detail_toolbar_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comm_more_setting_apper).performClick();
		assertTrue(CollectionActivity.isApper(id));
		Map<String, String> unlike = seen("unlike", 1).get(0);
		assertEquals(id, unlike.get("id"));
		assertEquals("1", unlike.get("type"));
		// Idling delivers the unlike broadcast to the feed, where only the card with this id is
		// marked.
		shadowOf(Looper.getMainLooper()).idle();
		for (ItemView card : cards) {
			assertEquals(card.data.getNewsinfo().getId().equals(id), card.data.isNoLick);
		}

		toolbar(page).findViewById(R.id.detail_toolbar_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comm_more_setting_inform).performClick();
		// Choosing the ad report type sends a "uirep" request with type "1".
		ShadowDialog.getLatestDialog().findViewById(R.id.inform_type_ad).performClick();
		Map<String, String> report = seen("uirep", 1).get(0);
		assertEquals(id, report.get("id"));
		assertEquals("1", report.get("type"));

		// 收藏在关闭详情页时发给服务器
		detail.finish();
		// The "ucoll" data must contain the id in quotes.
		assertTrue(seen("ucoll", 1).get(0).get("data").contains("\"" + id + "\""));
	}

	@Test
	public void dayNightFromTheDetailRestylesItsPagesAndTellsTheFeed() throws Exception {
		ItemView card = startFeed().get(0);
		// 三条点过赞的评论：详情页有三条热门评论
		for (int i = 0; i < 3; i++) {
			Got<ReturnComment> posted = new Got<ReturnComment>();
			pm.updateComment(card.data.getNewsinfo().getId(), 0, "热门" + i, posted);
			Got<Result> praised = new Got<Result>();
			// `posted.await()` blocks until the comment id is available for the praise.
			pm.updatePraise(card.data.getNewsinfo().getId(), 0, posted.await().value.getCommId(), praised);
			praised.await();
		}
		DetailLayout page = open(card);
		final View hot = all(page, HotCommentView.class).get(0);
		await(() -> hot.findViewById(R.id.hotcontent_layout_three).isShown());
		toolbar(page).findViewById(R.id.detail_toolbar_setting).performClick();
		TextView dayNight = (TextView) detail.getmNewsDetailSettingBiz().getmSettingPopupWindow().getContentView()
				.findViewById(R.id.detail_set_day_night);
		// Before switching, the item offers night mode; afterwards it offers day mode and the
		// stored "theme" is 1.
		assertEquals(detail.getString(R.string.night_modle), dayNight.getText().toString());
		dayNight.performClick();
		assertEquals(1, Tools.getInformain("theme", 0, detail));
		assertEquals(detail.getString(R.string.day_modle), dayNight.getText().toString());
		for (int row : new int[] { R.id.hotcontent_layout_one, R.id.hotcontent_layout_two, R.id.hotcontent_layout_three }) {
			for (int text : new int[] { R.id.nick_tv, R.id.praise_tv }) {
				assertEquals(detail.getColor(R.color.hot_comment_title_night),
						((TextView) hot.findViewById(row).findViewById(text)).getCurrentTextColor());
			}
			assertEquals(detail.getColor(R.color.hot_comment_night), ((TextView) hot.findViewById(row).findViewById(R.id.time_tv)).getCurrentTextColor());
		}
		SkinBiz skin = SkinBiz.getInstance(detail);
		assertEquals(skin.detail_background_night, ((ColorDrawable) detail.getNewsViewPager().getBackground()).getColor());
		for (int i = 0; i < detail.detailViewsArray.size(); i++) {
			assertEquals(skin.detail_background_night, ((ColorDrawable) detail.detailViewsArray.valueAt(i).getBackground()).getColor());
		}
		Intent told = null;
		// If several `CHANGE_THEME` broadcasts were sent, the last one is kept.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (PiScrollView.CHANGE_THEME.equals(sent.getAction())) {
				told = sent;
			}
		}
		assertEquals(1, told.getIntExtra("theme", 0));
		// 信息流换成夜间，从它再开的详情页也是夜间
		controller.pause().stop().destroy();
		// Idling after destroying the detail lets the feed handle the theme broadcast.
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep is real time, because the feed's one-open-per-second limit is measured on the
		// clock.
		Thread.sleep(1000); // 信息流一秒内只开一次
		page = open(all(feed.get().getWindow().getDecorView(), ItemView.class).get(1));
		// The newly opened page starts in night mode because the feed switched with it.
		assertEquals(skin.detail_background_night, ((ColorDrawable) page.getBackground()).getColor());
	}

	@Test
	public void appAdDownloadsThenInstallsThenOpens() throws Exception {
		// Downloads are written to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(startFeed().get(0));
		// 翻到带app广告的那一条
		int withAd = 0;
		// Detail data is fetched by index until one has an ad block. If none does, `id()` throws
		// once the indexes run out.
		while (!hasAd(detail(withAd))) {
			withAd++;
		}
		detail.newsViewPager.setCurrentItem(withAd);
		DetailLayout page = loadedPage();
		// 这一条也有H5部分
		assertEquals(detail(withAd).getHurl(), ((EditText) all(page, DetailH5Webview.class).get(0)
				.findViewById(R.id.detail_action_bar_et)).getText().toString());
		List<DetailBottomAd> ads = all(page, DetailBottomAd.class);
		assertEquals(1, ads.size());
		View ad = ads.get(0).findViewById(R.id.detail_bottom_ad_layout);
		TextView action = (TextView) ad.findViewById(R.id.detail_bottom_ad_type);
		assertEquals(detail.getString(R.string.detail_bottom_ad_icon_text_download_app), action.getText().toString());

		ad.performClick();
		Intent download;
		// Other services may have been started first, so they are skipped until `DownloadService`
		// comes up.
		do {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!DownloadService.class.getName().equals(download.getComponent().getClassName()));
		reported("ACTION_DOWNLOAD_APP");
		// The APK is expected in the "appCache" directory, named after the file name in the
		// intent's `hardAdUrl`.
		final File apk = new File(BitmapCommonUtils.getDiskCacheDir(detail, "appCache" + File.separator)
				+ StringTools.getFileNameFromUrl(download.getStringExtra("hardAdUrl")));
		// Robolectric does not run started services, so the service is created and given the
		// command by hand.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		await(() -> apk.isFile());

		// Pausing and resuming makes the ad re-check its state, now showing install.
		controller.pause().resume();
		assertEquals(detail.getString(R.string.detail_bottom_ad_icon_text_install_app), action.getText().toString());
		ad.performClick();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The install intent uses the standard Android package MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
		reported("ACTION_INSTALL_APP");

		// A fake installed package with a launcher activity, so the ad should now offer to open
		// it.
		ShadowPackageManager packages = shadowOf(detail.getPackageManager());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.browser";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		packages.installPackage(installed);
		ComponentName main = new ComponentName(installed.packageName, "com.example.browser.Main");
		packages.addActivityIfNotPresent(main);
		packages.addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		controller.pause().resume();
		assertEquals(detail.getString(R.string.detail_bottom_ad_icon_text_open_app), action.getText().toString());
		ad.performClick();
		// Tapping the ad starts that package's launcher activity.
		assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
		reported("ACTION_OPEN_APP");
	}

	@Test
	public void aPageThatCouldNotLoadLoadsOnceTheNetworkIsBack() throws Exception {
		List<ItemView> cards = startFeed();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// 系统在登记时把这个粘性广播先发给接收者
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		launch(cards.get(0));
		DetailLayout page = page(detail.newsViewPager.getCurrentItem());
		String id = id(detail.newsViewPager.getCurrentItem());
		// With no network, the page shows the `load_error` text.
		assertTrue(texts(page).contains(detail.getString(R.string.load_error)));
		detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// A connectivity broadcast while still offline shows the page's bottom no-network hint.
		assertTrue(page.getmBottomNoNetHintView().isShown());

		shadowOf(cm).setActiveNetworkInfo(online);
		detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once back online, the same page object loads its content and the hint is hidden.
		assertSame(page, loadedPage());
		assertFalse(page.getmBottomNoNetHintView().isShown());
		// A further broadcast after loading must not fetch the page again.
		detail.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		int requests = 0;
		for (Map<String, String> request : server.getRequests("i")) {
			if (id.equals(request.get("id"))) {
				requests++;
			}
		}
		// 测试自己取了一次详情（loadedPage），页面只取了一次
		assertEquals(2, requests);
	}

	/**
	 * True when any block of the served detail has the ad type.
	 */
	private static boolean hasAd(FlowNewsDetail served) {
		for (FlowNewsType type : served.getNewsTypeList()) {
			if (type.getType() == FlowNewsType.TYPE_AD) {
				return true;
			}
		}
		return false;
	}

	/** 服务器收到了这个广告动作的统计 */
	private void reported(final String action) throws Exception {
		// Polls until some "uad" request carries the given action name.
		await(() -> {
			for (Map<String, String> request : server.getRequests("uad")) {
				if (action.equals(request.get("action"))) {
					return true;
				}
			}
			return false;
		});
	}

	private void drag(float from, float to) {
		// Sends a down event at `from`, five moves 10 ms apart, then an up event at `to`, all at
		// y=200. For `drag(300, 20)` the moves land at 244, 188, 132, 76 and 20.
		long down = SystemClock.uptimeMillis();
		detail.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 200, 0));
		for (int i = 1; i <= 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			detail.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 200, 0));
		}
		detail.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, to, 200, 0));
		// One second of idle time lets the page change or close animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
