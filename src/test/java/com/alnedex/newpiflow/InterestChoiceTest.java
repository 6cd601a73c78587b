/*
 * These tests cover interest selection against the shared test server, reading the uploads through
 * `server.getRequests("ui")`. One path starts at the welcome guide in `MainActivity`.
 * `SelectInterestActivity` runs in two modes: gender first, then interests, when the "showGender"
 * extra is set; interests only when "mode" is 0. A separate test covers the `InterestBiz` catalog
 * update. The helpers collect the visible `CheckBox` labels, parse the types array of the latest
 * upload, and look for the `CHANGE_CHOOSE_CHANNEL` broadcast. Interest lists arrive
 * asynchronously, so every check on them is preceded by `await`.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alnedex.newpiflow.activity.SelectInterestActivity;
import com.alnedex.newpiflow.biz.InterestBiz;
import com.alnedex.newpiflow.widget.VerticalViewPager;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.se.ServerTest;
import com.alnedex.se.callback.AsyncCallback;
import com.alnedex.se.config.Result;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterestChoiceTest extends ServerTest {
	/**
	 * The Robolectric application, used for intents, broadcasts and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Collects every `CheckBox` under `root` through the inherited `all` helper.
	 */
	private static List<CheckBox> boxes(View root) {
		return all(root, CheckBox.class);
	}

	/**
	 * Returns the labels as a set, so order does not matter and duplicate labels collapse.
	 */
	private static Set<String> names(List<CheckBox> boxes) {
		Set<String> names = new HashSet<String>();
		for (CheckBox box : boxes) {
			names.add(box.getText().toString());
		}
		return names;
	}

	/**
	 * Parses the "types" parameter of the most recent "ui" request as a JSON array of names. With
	 * no "ui" request yet, `ui.get(-1)` throws, so callers wait for one first.
	 */
	private Set<String> sent() throws Exception {
		List<java.util.Map<String, String>> ui = server.getRequests("ui");
		JSONArray types = new JSONArray(ui.get(ui.size() - 1).get("types"));
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < types.length(); i++) {
			names.add(types.getString(i));
		}
		return names;
	}

	/**
	 * Scans every broadcast sent since the test began, not just the latest one.
	 */
	private boolean broadcast() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (PiScrollView.CHANGE_CHOOSE_CHANNEL.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** 首次启动：欢迎页同意后信息流加载，出现引导按钮，点它打开带性别页的兴趣选择 */
	@Test
	public void welcomeGuideButtonOpensGenderChoice() throws Exception {
		// `setup()` takes the activity through create, start and resume, which shows the welcome
		// page with its agree button.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View agree = main.findViewById(R.id.agree_btn);
		assertTrue(agree.isShown());
		main.findViewById(R.id.welcome_bottom_ly).performClick();
		agree.performClick();
		// The guide view is only added after agreeing, once the feed has loaded.
		await(() -> main.findViewById(R.id.first_welcome_bottom_view) != null);
		main.findViewById(R.id.first_welcome_bottom_view).performClick();

		// The guide button starts `SelectInterestActivity`, which is then built from that same
		// intent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectInterestActivity.class.getName(), next.getComponent().getClassName());
		SelectInterestActivity choice = Robolectric.buildActivity(SelectInterestActivity.class, next).setup().get();
		assertTrue(choice.findViewById(R.id.userguide_gender_man).isShown());
	}

	/** 引导按钮打开的兴趣选择：先选性别，翻到该性别的兴趣，返回键回到性别页；保存后上传、信息流重载、过场后关闭 */
	@Test
	public void genderThenInterestsSavedToServer() throws Exception {
		// PiflowView引导按钮的写法
		Intent intent = new Intent(app, SelectInterestActivity.class).putExtra("showGender", true);
		// Because `showGender` is true, the pager has two pages: gender at index 0 and interests
		// at index 1.
		final SelectInterestActivity activity = Robolectric.buildActivity(SelectInterestActivity.class, intent).setup().get();
		VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.interest_Viewpage);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());

		// ConfigBiz只记最近一次的回调：先等打开时（性别未知）所取的列表到达，再选性别
		final ViewGroup list = (ViewGroup) activity.findViewById(R.id.userguide_interest_list);
		await(() -> list.getChildCount() > 0);
		// Picking a gender flips the pager straight to the interest page.
		activity.findViewById(R.id.userguide_gender_man).performClick();
		assertEquals(1, pager.getCurrentItem());
		final View root = activity.getWindow().getDecorView();
		// 男性的兴趣：不分性别的和男性的，没有女性的
		Set<String> man = new HashSet<String>(Arrays.asList("科技", "体育", "财经", "汽车", "健康", "旅游"));
		await(() -> man.equals(names(boxes(root))));
		assertEquals(man, names(boxes(root)));

		// Back on the interest page returns to the gender page without finishing the activity.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.userguide_gender_woman).performClick();
		await(() -> names(boxes(root)).contains("时尚"));
		assertFalse(names(boxes(root)).contains("汽车"));

		for (CheckBox box : boxes(root)) {
			// Exactly 时尚 and 旅游 are checked; every other box is cleared.
			box.setChecked(box.getText().equals("时尚") || box.getText().equals("旅游"));
		}
		activity.findViewById(R.id.userguide_interest_save).performClick();
		await(() -> !server.getRequests("ui").isEmpty());
		// The upload carries only the checked labels.
		assertEquals(new HashSet<String>(Arrays.asList("时尚", "旅游")), sent());
		assertEquals(InterestBiz.GENDER_WOMAN, new InterestBiz(app).getGender());

		// Five seconds of idle time lets the delayed close after saving run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isFinishing());
		// Saving also announces the channel change so the feed can reload.
		assertTrue(broadcast());

		// 保存后一秒内按返回（设备上即finish()，Robolectric的返回键不经本类的finish）：过场不再开始
		final SelectInterestActivity again = Robolectric.buildActivity(SelectInterestActivity.class, intent).setup().get();
		again.findViewById(R.id.userguide_gender_man).performClick();
		again.findViewById(R.id.userguide_interest_save).performClick();
		again.finish();
		// No assertion follows. The test only requires that idling five seconds after `finish()`
		// completes without an exception.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** 信息流频道按钮打开的：没有性别页，列出上次所选，保存即关闭并让信息流重载 */
	@Test
	public void channelButtonOpensInterestsOnly() throws Exception {
		// A gender is stored in advance because this mode has no gender page.
		new InterestBiz(app).saveGender(InterestBiz.GENDER_MAN);
		Intent intent = new Intent(app, SelectInterestActivity.class).putExtra("mode", 0);
		final SelectInterestActivity activity = Robolectric.buildActivity(SelectInterestActivity.class, intent).setup().get();
		VerticalViewPager pager = (VerticalViewPager) activity.findViewById(R.id.interest_Viewpage);
		// With "mode" 0, the pager holds the interest page alone.
		assertEquals(1, pager.getAdapter().getCount());
		final View root = activity.getWindow().getDecorView();
		await(() -> !boxes(root).isEmpty());
		for (CheckBox box : boxes(root)) {
			box.setChecked(box.getText().equals("汽车"));
		}
		activity.findViewById(R.id.userguide_interest_save).performClick();
		// In this mode saving finishes at once, with no delay as in the gender flow.
		assertTrue(activity.isFinishing());
		assertTrue(broadcast());
		// The upload may arrive after the activity has finished, so it is awaited separately.
		await(() -> !server.getRequests("ui").isEmpty());
		assertEquals(new HashSet<String>(Arrays.asList("汽车")), sent());

		// 再打开时上次所选已勾上
		final SelectInterestActivity again = Robolectric.buildActivity(SelectInterestActivity.class, intent).setup().get();
		final View root2 = again.getWindow().getDecorView();
		await(() -> !boxes(root2).isEmpty());
		for (CheckBox box : boxes(root2)) {
			// Each box is checked exactly when its label is 汽车, the choice saved above.
			assertEquals(box.getText().equals("汽车"), box.isChecked());
		}
	}

	/** 兴趣目录更新：服务器标为已选的存为本机所选，记下目录hash */
	@Test
	public void catalogUpdateKeepsServerChoiceAndHash() throws Exception {
		InterestBiz biz = new InterestBiz(app);
		final Set<String> chosen = new HashSet<String>(Arrays.asList("体育", "健康"));
		// A one-element array, so the anonymous callback can set the flag.
		final boolean[] done = new boolean[1];
		// Uploads 体育 and 健康 as the user's choice, so the server has a selection to return.
		biz.saveCustomInterest(chosen, new Got<Result>());
		await(() -> !server.getRequests("ui").isEmpty());
		// Clears the local choice synchronously with `commit`, so any restored selection has to
		// come from the server's catalog.
		app.getSharedPreferences("interest", 0).edit().putStringSet("interests", new HashSet<String>()).commit();
		// A hash of 0 means no catalog hash has been stored yet.
		assertEquals(0, biz.getHashCode());

		biz.updateInterestCatalog(new AsyncCallback() {
			public void onSuccess(Bundle args) {
				done[0] = true;
			}

			public void onFailed(int retCode, Bundle args) {
			}

			public void onTimeout() {
			}
		});
		// Only `onSuccess` sets the flag, so a failure or timeout leaves this wait to give up.
		await(() -> done[0]);
		assertEquals(chosen, biz.getCustomInterest());
		// A nonzero hash shows the catalog hash was recorded.
		assertNotEquals(0, biz.getHashCode());
	}
}
