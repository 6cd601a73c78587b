/*
 * Robolectric tests of MoreCommentActivity against the ServerTest server. They cover opening it
 * from the detail's hot comments, paging, writing, praising, reporting and copying, and the
 * behaviour on blank or refused input, a failed page and leaving early. openFromDetail fills a
 * HotCommentView as the detail would and follows its all-comments button. tenMoreScrolledToTheEnd
 * posts ten comments first, so the list needs a second page. The h1400dp screen lays out many rows
 * at once, which matters because row searches only laid-out children.
 */
package com.alnedex.newpiflow;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.MoreCommentActivity;
import com.alnedex.newpiflow.widget.comment.CommentItemView;
import com.alnedex.newpiflow.widget.comment.HotCommentView;
import com.alnedex.se.ServerTest;
import com.alnedex.se.biz.CollectionBiz;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.model.up.ReturnComment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: comments opened from the detail's hot comments, written, praised, reported and copied. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CommentsTest extends ServerTest {

	/**
	 * Set by openFromDetail and kept so that a praise can be seen reaching the hot view as well as
	 * the screen.
	 */
	private HotCommentView hotView;

	/** The detail's hot comment view, filled as the detail fills it, opens the comment page. */
	private MoreCommentActivity openFromDetail(String news, int comm) throws Exception {
		Got<List<Comment>> hot = new Got<>();
		// The same hot comments the detail would pass to setContent.
		pm.getHotComments(news, 0, hot);
		// A bare Activity hosts the view so the startActivity from its button can be captured.
		Activity detail = Robolectric.setupActivity(Activity.class);
		hotView = (HotCommentView) LayoutInflater.from(detail).inflate(R.layout.detail_hot_comment, null);
		detail.setContentView(hotView);
		// The last argument is the comment count the screen shows; 13 here is the three existing
		// comments plus the ten posted.
		hotView.setInfo(news, "新一代折叠屏手机发布", "科技日报", "12分钟前", comm);
		hotView.setContent(hot.await().value);
		hotView.findViewById(R.id.all_comm_btn).performClick();
		// the system hands the new activity a parcelled copy of the intent
		Parcel parcel = Parcel.obtain();
		// Passing the intent through a Parcel means extras that cannot be parcelled fail here, as
		// they would on a device.
		shadowOf(detail).getNextStartedActivity().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		return Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The list row showing a comment's text, or null. */
	private static View row(ListView list, String content) {
		// Only laid-out children are searched, so a comment scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(content)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private int hotLike(String news, String content) throws Exception {
		Got<List<Comment>> got = new Got<>();
		pm.getHotComments(news, 0, got);
		// Takes the server's like count for the hot comment with this text, or -1 if none matches.
		for (Comment c : got.await().value) {
			if (c.getContent().equals(content)) {
				return c.getLike();
			}
		}
		return -1;
	}

	/** 10 more comments on 10001, its comment screen opened with 13 in all, its first page in and scrolled to the end */
	private MoreCommentActivity tenMoreScrolledToTheEnd() throws Exception {
		for (int i = 1; i <= 10; i++) {
			pm.updateComment("10001", 0, "第" + i + "条", new Got<ReturnComment>());
		}
		// Waits until all ten posts have reached the server before the screen opens.
		seen("ucomm", 10);
		MoreCommentActivity a = openFromDetail("10001", 13);
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		// 2 hot (liked) comments, the 10 newest comments and two headers; more come on scrolling
		await(() -> list.getAdapter().getCount() == 2 + 10 + 2 + 1);
		// Leaves the list at its last row, where the callers trigger the next page.
		list.setSelection(list.getCount() - 1);
		idle(100);
		return a;
	}

	@Test
	public void readWritePraiseReportCopy() throws Exception {
		MoreCommentActivity a = tenMoreScrolledToTheEnd();
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		// An idle scroll at the end loads the second page, adding the remaining three comments for
		// 13 in all.
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> list.getAdapter().getCount() == 2 + 13 + 2 + 1);
		// Back to the top so the hot rows are laid out for row to find.
		list.setSelection(0);
		idle(100);
		assertTrue(texts(list).contains("续航终于上来了"));

		a.findViewById(R.id.more_comment_tv).performClick();
		// The comment dialog appears only after a delay, which 600 ms of virtual time covers.
		idle(600);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment_dialog_et)).setText("写下一条评论");
		dialog.findViewById(R.id.comment_dialog_send_btn).performClick();
		await(() -> row(list, "写下一条评论") != null);
		// The eleventh ucomm request carries the new text, and the header count goes from 13 to
		// 14.
		assertEquals("写下一条评论", seen("ucomm", 11).get(10).get("content"));
		assertEquals("14" + a.getString(R.string.comm_num), ((TextView) a.findViewById(R.id.comm_commnum_tv)).getText().toString());

		// praise on a hot row: the server and the detail's hot view both count it, once
		View hotRow = row(list, "续航终于上来了");
		hotRow.findViewById(R.id.dig_iv).performClick();
		seen("upr", 1);
		// The new count must also reach the hot view on the detail.
		await(() -> texts(hotView).contains("6" + a.getString(R.string.comm_praise_text)));
		// A second tap must send nothing: one upr request in total, and the server still counts 6.
		hotRow.findViewById(R.id.dig_iv).performClick();
		idle(200);
		assertEquals(1, server.getRequests("upr").size());
		assertEquals(6, hotLike("10001", "续航终于上来了"));

		// report and copy from a recent comment's popup
		// the row under the new comment
		View recent = list.getChildAt(list.getPositionForView(row(list, "写下一条评论")) + 1 - list.getFirstVisiblePosition());
		// The row is a CommentItemView, so the ids expected in the report are taken from its
		// comment.
		Comment reported = ((CommentItemView) recent).getComment();
		String content = reported.getContent();
		// Clicking a recent comment opens the popup with report and copy.
		list.performItemClick(recent, list.getPositionForView(recent), 0);
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.comment_report_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.inform_type_ad).performClick();
		assertEquals(a.getString(R.string.comm_inform_success), ShadowToast.getTextOfLatestToast());
		Map<String, String> report = seen("uirep", 1).get(0);
		// The ad report type is sent as type "1", together with the news id and comment id.
		assertEquals(List.of("10001", reported.getId(), "1"), List.of(report.get("id"), report.get("commid"), report.get("type")));
		// The saved popup reference is used again, so the assertions expect the same instance to
		// be shown.
		list.performItemClick(recent, list.getPositionForView(recent), 0);
		popup.getContentView().findViewById(R.id.comment_copy_tv).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(content, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void blankOrRefusedCommentAddsNothing() throws Exception {
		Intent intent = new Intent().putExtra("id", "99999").putExtra("comm", 0);
		// News 99999 is not on the server, and the count starts at 0.
		MoreCommentActivity a = Robolectric.buildActivity(MoreCommentActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		a.findViewById(R.id.more_comment_tv).performClick();
		idle(600);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty field and then spaces only: neither may reach the server.
		dialog.findViewById(R.id.comment_dialog_send_btn).performClick();
		((EditText) dialog.findViewById(R.id.comment_dialog_et)).setText("  ");
		dialog.findViewById(R.id.comment_dialog_send_btn).performClick();
		idle(300);
		assertEquals(0, server.getRequests("ucomm").size());

		// the server refuses a comment on news it does not have
		((EditText) dialog.findViewById(R.id.comment_dialog_et)).setText("没有这条新闻");
		dialog.findViewById(R.id.comment_dialog_send_btn).performClick();
		seen("ucomm", 1);
		// A refusal shows the failure toast, keeps the dialog open for another try, and adds no
		// row.
		await(() -> a.getString(R.string.comm_send_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(dialog.isShowing());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() throws Exception {
		MoreCommentActivity a = tenMoreScrolledToTheEnd();
		ListView list = (ListView) a.findViewById(R.id.comment_listview);
		// With the server stopped, the page-2 request fails; CollectionBiz then holds the failed
		// URLs.
		server.stop();
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> CollectionBiz.newInstance().getFailUrls() != null);
		restartServer(news -> news);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// After the restart, the next idle scroll asks for page 2 again instead of moving on.
		assertEquals("2", seen("qcomm", 1).get(0).get("page"));
	}

	@Test
	public void leavingRightAfterTappingTheFieldShowsNoDialog() throws Exception {
		ActivityController<MoreCommentActivity> c = Robolectric.buildActivity(MoreCommentActivity.class, new Intent().putExtra("id", "10001")).setup();
		c.get().findViewById(R.id.more_comment_tv).performClick();
		// Pausing and stopping before the dialog's delay has passed must stop the dialog from ever
		// showing.
		c.pause().stop();
		idle(600);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
