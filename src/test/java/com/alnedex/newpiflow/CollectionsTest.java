/*
 * Robolectric tests of the favourites flow against the server behind ServerTest. Feed items are
 * queued in CollectionDataPool and uploaded as a "ucoll" request. CollectionActivity then lists
 * them, deletes the checked ones with "dcoll", loads further pages and opens the detail. Helpers
 * run in order: collect puts items on the server, open starts the screen, and idle runs the main
 * looper. The assertions read both the pool and the requests the server recorded.
 */
package com.alnedex.newpiflow;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.se.ServerTest;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the favourites screen lists, deletes and opens what the detail collected. */
@RunWith(RobolectricTestRunner.class)
public class CollectionsTest extends ServerTest {

	/**
	 * The assertions read the pool while the screen changes it, so the screen must work on this
	 * same instance.
	 */
	private CollectionDataPool pool;

	@Before
	public void newPool() {
		// Taken again before each test from the application context.
		pool = CollectionDataPool.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Collects n feed items the way the detail does: queued in the pool, sent when the detail closes. */
	private List<FlowNewsinfo> collect(int n) throws Exception {
		Got<FlowNews> feed = new Got<>();
		pm.getFlows(feed, 12, 1);
		// Copied, because subList is only a view of the feed's list; it throws if the feed holds
		// fewer than n items.
		List<FlowNewsinfo> items = new ArrayList<>(feed.await().value.getNewsinfos().subList(0, n));
		for (FlowNewsinfo info : items) {
			pool.collect(info);
		}
		// Everything queued goes out in one upload; seen waits for the server to record it, so the
		// items are there before the screen asks for them.
		pool.saveCollectionInfoOfNet(RuntimeEnvironment.getApplication());
		seen("ucoll", 1);
		return items;
	}

	private CollectionActivity open() {
		Intent intent = new Intent().putExtra("theme", 0).putExtra("apper", "");
		return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
	}

	private static void idle() {
		// Advances the main looper by 100 ms of virtual time so posted layout and click work
		// finishes before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void check(ListView list, int position) {
		// Rows are recycled children, so the adapter position minus the first visible position
		// gives the child index; clicking that row's checkbox marks it for deletion.
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.news_myfavorite_checkedbox).performClick();
	}

	private List<String> serverFavs() throws Exception {
		Got<FlowNews> got = new Got<>();
		pm.getAllFav(10, 1, got);
		List<String> ids = new ArrayList<>();
		// The ids come back in the order the server returns them.
		for (FlowNewsinfo info : got.await().value.getNewsinfos()) {
			ids.add(info.getId());
		}
		return ids;
	}

	@Test
	public void listDeleteAndOpen() throws Exception {
		collect(3);
		CollectionActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.collection_listview);
		// The first page loads asynchronously, so the test polls until the list holds all three.
		await(() -> list.getCount() == 3);
		idle();
		// Edit mode is switched on before rows are checked.
		a.findViewById(R.id.collection_edit_tv).performClick();
		idle();
		check(list, 0);
		check(list, 1);
		TextView delete = (TextView) a.findViewById(R.id.collection_delete_tv);
		// The delete button shows how many rows are checked: "(2)" after two.
		assertEquals(a.getString(R.string.collection_delete) + "(2)", delete.getText().toString());
		delete.performClick();
		// The list drops the rows at once; the dcoll request is awaited afterwards.
		assertEquals(1, list.getCount());
		seen("dcoll", 1);
		String left = pool.getItem(0).getId();
		// The remaining pool item is then the only favourite on the server.
		assertEquals(List.of(left), serverFavs());

		// A second tap leaves edit mode, so the item click below opens the detail instead of
		// checking the row.
		a.findViewById(R.id.collection_edit_tv).performClick();
		idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail is told it came from the collection, gets the tapped item as "currentInfo",
		// and the pool records index 0 as current.
		assertEquals(NewsDetailActivity.FROM_COLLECTION, detail.getIntExtra("from_where", -1));
		assertEquals(left, ((FlowNewsinfo) detail.getParcelableExtra("currentInfo")).getId());
		assertEquals(0, pool.getCollectionCurrentInfoIndex());
	}

	@Test
	public void pagingAfterDeleteSkipsNothing() throws Exception {
		// Twelve are collected and the first page shows ten. Deleting two leaves ten on the
		// server, and scrolling on must bring the pool to exactly those ten, with none skipped
		// because the deletion shifted the rest.
		collect(12);
		CollectionActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.collection_listview);
		await(() -> list.getCount() == 10);
		idle();
		a.findViewById(R.id.collection_edit_tv).performClick();
		idle();
		check(list, 0);
		check(list, 1);
		a.findViewById(R.id.collection_delete_tv).performClick();
		seen("dcoll", 1);
		a.findViewById(R.id.collection_edit_tv).performClick();
		// Edit mode is left before scrolling.
		assertEquals(10, scrollToEnd(a, list, 10).size());
	}

	/** Scrolls to the end of the list, waits for the next page, and gives the ids the list then holds. */
	private Set<String> scrollToEnd(CollectionActivity a, ListView list, int count) throws Exception {
		// Jumps to the last row, then calls the activity's scroll listener with IDLE directly,
		// which makes it ask for the next page.
		list.setSelection(list.getCount() - 1);
		idle();
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The test waits on the pool's size rather than the list's; the ids go into a set, so a
		// duplicate would make the returned size smaller than count.
		await(() -> pool.getCollectionFlowNewsinfos().size() == count);
		Set<String> shown = new HashSet<>();
		for (FlowNewsinfo info : pool.getCollectionFlowNewsinfos()) {
			shown.add(info.getId());
		}
		return shown;
	}

	/** 从列表打开一条，在详情页取消收藏：关掉详情后往下翻，其余每条都出现且只出现一次 */
	@Test
	public void uncollectInTheDetailKeepsThePagingRight() throws Exception {
		collect(12);
		CollectionActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.collection_listview);
		await(() -> list.getCount() == 10);
		idle();
		// The first item is skipped when it is type 4, which the line's comment says cannot be
		// uncollected.
		int p = pool.getItem(0).getType() == 4 ? 1 : 0; // 图集（type 4）不能取消收藏
		String gone = pool.getItem(p).getId();
		list.performItemClick(list.getChildAt(p), p, 0);
		// The captured intent starts a real NewsDetailActivity, so its toolbar and dialog can be
		// used.
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Pager pages are built asynchronously; the test waits until the current one exists.
		await(() -> detail.detailViewsArray.get(detail.newsViewPager.getCurrentItem()) != null);
		View page = detail.detailViewsArray.get(detail.newsViewPager.getCurrentItem());
		((View) page.getParent().getParent()).findViewById(R.id.detail_toolbar_more).performClick();
		// The collect entry toggles the already collected item off.
		ShadowDialog.getLatestDialog().findViewById(R.id.comm_more_setting_collect).performClick();
		detail.finish();
		// Closing the detail sends the removal as a dcoll request whose data holds the id in
		// quotes.
		assertTrue(seen("dcoll", 1).get(0).get("data").contains("\"" + gone + "\""));
		// Twelve minus the removed one leaves 11, each shown once, and the removed id must not
		// appear.
		Set<String> shown = scrollToEnd(a, list, 11);
		assertEquals(11, shown.size());
		assertFalse(shown.contains(gone));
	}

	/** 只收藏了 17：7 不算收藏；取消 7（详情或编辑删除）后 17 仍算收藏 */
	@Test
	public void idsMatchWhole() throws Exception {
		// Renames two feed items so that one id, 7, is contained in the other, 17; the checks then
		// prove ids are compared whole.
		restartServer(news -> news.replace("\"id\": \"10001\"", "\"id\": \"17\"").replace("\"id\": \"10002\"", "\"id\": \"7\""));
		Got<FlowNews> feed = new Got<>();
		pm.getFlows(feed, 12, 1);
		FlowNewsinfo seventeen = null, seven = null;
		for (FlowNewsinfo info : feed.await().value.getNewsinfos()) {
			seventeen = info.getId().equals("17") ? info : seventeen;
			seven = info.getId().equals("7") ? info : seven;
		}
		pool.collect(seventeen);
		assertFalse(pool.isCollect("7"));
		pool.collect(seven);
		// Removing 7 must leave 17 collected.
		pool.delCollect(seven);
		assertTrue(pool.isCollect("17"));

		pool.collect(seven);
		pool.saveCollectionInfoOfNet(RuntimeEnvironment.getApplication());
		seen("ucoll", 1);
		// Reloads the list from the server, so the edit-mode delete path is checked as well as
		// delCollect.
		pool.loadData(null);
		await(() -> pool.getCount() == 2);
		// Picks whichever loaded row is 7, so the test does not depend on the server's order.
		pool.select(pool.getItem(0).getId().equals("7") ? 0 : 1);
		pool.delSelect(null);
		assertTrue(pool.isCollect("17"));
		assertFalse(pool.isCollect("7"));
	}

	/** 上一次保存或删除还在路上时又收藏或取消的一条，在那次成功后仍排着，下次发出 */
	@Test
	public void queuedWhileASendIsOutIsSentNext() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Got<FlowNews> feed = new Got<>();
		pm.getFlows(feed, 12, 1);
		List<FlowNewsinfo> items = feed.await().value.getNewsinfos();
		// Item 1 is collected after the upload of item 0 has started.
		pool.collect(items.get(0));
		pool.saveCollectionInfoOfNet(c);
		pool.collect(items.get(1));
		seen("ucoll", 1);
		// The pool's save file appearing is taken as the end of the first upload; only then is the
		// second save sent.
		await(() -> new File(CollectionDataPool.getCollectionSavePath(c)).exists());
		pool.saveCollectionInfoOfNet(c);
		// The second upload must carry item 1, which was queued while the first was still out.
		assertTrue(seen("ucoll", 2).get(1).get("data").contains("\"" + items.get(1).getId() + "\""));
		assertEquals(2, serverFavs().size());

		pool.delCollect(items.get(0));
		// The same order is checked for deletes, using the delete file and dcoll.
		pool.delOfNet(c);
		pool.delCollect(items.get(1));
		seen("dcoll", 1);
		await(() -> new File(CollectionDataPool.getCollectionDelPath(c)).exists());
		pool.delOfNet(c);
		assertTrue(seen("dcoll", 2).get(1).get("data").contains("\"" + items.get(1).getId() + "\""));
		// Both items are then gone from the server.
		assertEquals(List.of(), serverFavs());
	}
}
