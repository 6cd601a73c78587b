/*
 * These tests check the feed's layout and paging rules without a server. `page()` builds one
 * screen of news as JSON in memory and parses it with `FlowNews.parse`. `PiData` turns that screen
 * into a full-width banner plus two columns, and `KnapsackProblem` decides which items go in the
 * left column. `StrenchListview` drops the oldest page from its window once a fourth page is
 * scrolled past. `XFooterView` maps each load state to a text and opens the system settings only
 * in the no-network state. `setUp` runs `FlowResource.init` before each test, and the layout
 * assertions then read `FlowResource.paddingWhite`.
 */
package com.alnedex.newpiflow;

import android.app.Application;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.widget.ScrollView;

import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.KnapsackProblem;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.main.StrenchListview;
import com.alnedex.newpiflow.widget.main.XFooterView;
import com.alnedex.se.model.FlowNews;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 信息流所依赖的规则：一屏的排版和横幅、左右列的分配、翻页时的回收、底部状态
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedRulesTest {
	/**
	 * The Robolectric application, fetched fresh for each test in `setUp`.
	 */
	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Must run before any `PiData` or `StrenchListview` is built, because the assertions
		// compare positions against `FlowResource.paddingWhite`.
		FlowResource.init(context);
	}

	/** 一屏新闻：n条图片新闻，其中wide条是宽图(可作横幅)，最后一条是纯文字 */
	static FlowNews page(String prefix, int n) throws Exception {
		// Produces n image items with ids prefix0 to prefix(n-1), then one text-only item with id
		// prefix plus "t". For example, `page("a", 7)` yields eight items, a0 to a6 and at.
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < n; i++) {
			// Only index 2 is 800 wide; every other image is 300 wide. Heights cycle through 200,
			// 240, 280 and 320 by i % 4, so item 2 is 800x280 (ratio about 2.86), while no other
			// item exceeds 300/200 = 1.5.
			int w = i == 2 ? 800 : 300, h = 200 + 40 * (i % 4);
			json.append("{\"id\":\"").append(prefix).append(i).append("\",\"title\":\"第").append(i)
					.append("条新闻的标题，长得足以折成两行以上的文字\",\"src\":\"来源\",\"imgs\":[{\"fm\":\"png\",\"wd\":").append(w)
					.append(",\"hg\":").append(h).append(",\"url\":\"http://127.0.0.1/img?").append(i).append("\"}]},");
		}
		// The last item has a snippet and no imgs, so it becomes the text layout that the first
		// test counts.
		json.append("{\"id\":\"").append(prefix).append("t\",\"title\":\"纯文字\",\"snippet\":\"一段摘要文字\",\"src\":\"来源\"}]}");
		return FlowNews.parse(new JSONObject(json.toString()));
	}

	@Test
	public void piDataPutsTheBannerOnTopAndBalancesTwoColumns() throws Exception {
		// 720 is the page width that every position assertion below is built on.
		PiData data = new PiData(page("a", 7), 720, 1280, 0, 0, new Paint(), context);
		int padding = FlowResource.paddingWhite;

		// 宽高比最大且够宽的那条成为横幅，排在最上面，占满宽度
		PiDataItem banner = data.getBannerItem();
		// a2 is expected because it is the only item whose width is 800.
		assertEquals("a2", banner.id);
		assertEquals(PiDataItem.LAYOUT_TYPE_IMG_NORMAL, banner.viewType);
		assertEquals(padding, banner.x);
		assertEquals(padding, banner.y);
		// The banner spans the page minus one padding on each side.
		assertEquals(720 - 2 * padding, banner.width);

		// Both columns start just below the banner; index 0 is the left column and index 1 the
		// right.
		int[] bottom = {banner.y + banner.height, banner.y + banner.height};
		int text = 0;
		for (PiDataItem item : data.items) {
			if (item == banner) {
				continue;
			}
			int column = item.left ? 0 : 1;
			// For the right column, x is half the content width plus half a padding plus a
			// padding. With a padding of 10, that is (720 - 20) / 2 + 5 + 10 = 365, while the left
			// column sits at x = 10.
			assertEquals(column == 0 ? padding : (720 - 2 * padding) / 2 + padding / 2 + padding, item.x);
			// 同一列内按顺序往下排，间隔一个padding
			assertEquals(bottom[column] + padding, item.y);
			// Records the new bottom of this column so the next item in it must start one padding
			// lower.
			bottom[column] = item.y + item.height;
			if (item.viewType == PiDataItem.LAYOUT_TYPE_TEXT_NORMAL) {
				text++;
				// The text item carries wrapped description lines instead of an image.
				assertTrue(item.mStringVectorDesc.size() > 0);
			} else {
				// 标题最多两行，第二行超长时以省略号结尾
				assertTrue(item.mStringVector.size() <= 2);
			}
		}
		// Exactly one text item exists: the at entry from `page()`.
		assertEquals(1, text);
		// 较短一列的最后一张被拉长，两列一样高
		assertEquals(bottom[0], bottom[1]);
		// The page height reported by `PiData` equals the common bottom of the two columns.
		assertEquals(bottom[0], data.getHeight());
	}

	@Test
	public void knapsackPutsTheHeightsClosestToHalfInTheLeftColumn() {
		// Heights 3, 4, 5 and 8 with a capacity of 10. The subsets that fit are 3+4=7, 3+5=8,
		// 4+5=9 and 8 alone, so the best is 9. Items 4 and 5 go left, and 3 and 8 (total 11) stay
		// right.
		ArrayList<PiDataItem> items = new ArrayList<PiDataItem>();
		for (int h : new int[] {3, 4, 5, 8}) {
			PiDataItem item = new PiDataItem();
			item.height = h;
			items.add(item);
		}
		KnapsackProblem knapsack = new KnapsackProblem(items, 10);
		knapsack.solve();
		assertEquals(9, knapsack.getBestValue());
		assertFalse(items.get(0).left);
		assertTrue(items.get(1).left);
		assertTrue(items.get(2).left);
		assertFalse(items.get(3).left);
	}

	@Test
	public void pagingDropsTheTopPageBeyondThreeAndKeepsTheViewInPlace() throws Exception {
		// `DataPool` is a shared singleton that the list fills, so it is released first to start
		// from an empty pool.
		DataPool.newInstance().release();
		ScrollView scrollView = new ScrollView(context);
		StrenchListview list = new StrenchListview(context, new Handler(Looper.getMainLooper()));
		scrollView.addView(list);
		for (int i = 0; i < 4; i++) {
			// Four five-image pages are stacked. Their ids start with p0 to p3, which the pool
			// assertion relies on.
			list.setPiData(new PiData(page("p" + i, 5), 720, 1280, 0, 0, new Paint(), context), 0, i + 1);
		}
		// The views must be measured and laid out before the `mHeight` values of the pages are
		// read.
		scrollView.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		scrollView.layout(0, 0, 720, 1280);
		int first = list.mWindowView.getFirst().mHeight;
		// This is the top of the third page: the first page's height plus the second's.
		int third = first + list.mWindowView.get(1).mHeight;
		// 停在第三屏：第一屏可以回收
		scrollView.scrollTo(0, third);
		list.onScrolling(scrollView.getScrollY());
		// Idling 200 ms lets work that the list posts to the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

		assertEquals(3, list.getWindowSize());
		assertEquals(3, DataPool.newInstance().getFlowNews().size());
		// The p0 page has been removed from the pool, so the first remaining entry belongs to p1.
		assertEquals("p1", DataPool.newInstance().getFlowNewsinfos().get(0).getId().substring(0, 2));
		// The scroll offset shrinks by the removed page's height, so the content on screen does
		// not jump.
		assertEquals(third - first, scrollView.getScrollY());
		// After the drop, the former second page begins at y = 0.
		assertTrue(list.mWindowView.getFirst().isContainMe(0));
	}

	@Test
	public void footerTextFollowsTheStateAndNoNetworkOpensTheSettings() throws Exception {
		XFooterView footer = new XFooterView(context, 100, 0);
		// `loadingText` is private, so it is read through reflection after each state change.
		Field text = XFooterView.class.getDeclaredField("loadingText");
		text.setAccessible(true);
		// This array and `texts` are parallel: `states[i]` must show `texts[i]`.
		int[] states = {XFooterView.STATE_READY, XFooterView.STATE_LOADING_ERROR, XFooterView.STATE_LOADING, XFooterView.STATE_NO_NETWORK};
		int[] texts = {R.string.load_data_up, R.string.load_error, R.string.load_more, R.string.load_no_network};
		for (int i = 0; i < states.length; i++) {
			footer.setState(states[i]);
			assertEquals(context.getString(texts[i]), text.get(footer));
		}
		// The loop ended in `STATE_NO_NETWORK`, so this click should start the system settings
		// screen.
		footer.performClick();
		assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(context).getNextStartedActivity().getAction());
		footer.setState(XFooterView.STATE_LOADING_ERROR);
		footer.performClick();
		// In the error state a click starts no activity at all.
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
