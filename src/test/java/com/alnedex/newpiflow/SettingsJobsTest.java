/*
 * Robolectric tests for the settings menu rows and the screens they lead to: feedback, about,
 * version update with download and install, and the debug page. Each test drives the real
 * activity, or the popup menu built on a bare host activity. It then checks what resulted: server
 * requests, started intents and services, toasts and notifications. restartServer edits the
 * server's news data to vary its answers, and the debug test starts a second server to show that a
 * host change redirects later requests.
 */
package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.activity.AboutUsActivity;
import com.alnedex.newpiflow.activity.UpdateTipActivity;
import com.alnedex.newpiflow.activity.UserFeedbackActivity;
import com.alnedex.newpiflow.activity.debug.DebugActivity;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.tools.SilentInstallTools;
import com.alnedex.newpiflow.widget.other.MoreSettingPopupWindow;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.ServerTest;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.LogTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 to 16: the menu's rows, feedback, about, update, debug. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The popup is built on an otherwise empty started activity, so its rows can be clicked
	 * without the main screen.
	 */
	private MoreSettingPopupWindow menu() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		return new MoreSettingPopupWindow(host, new PiflowInfoManager(host), false);
	}

	@Test
	public void feedbackReachesServerAndClosesBlankSendsNothing() throws Exception {
		UserFeedbackActivity a = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		EditText text = a.findViewById(R.id.user_feedback_edit);
		// Whitespace-only text must send nothing and must leave the screen open.
		text.setText("   ");
		a.findViewById(R.id.user_feedback_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.getRequests("feedback").isEmpty());
		assertFalse(a.isFinishing());

		// Real text plus contact details must arrive as the problem and contact fields, and the
		// screen finishes once they are sent.
		text.setText("字太小了");
		((EditText) a.findViewById(R.id.user_feedback_contact_information_edit)).setText("qq 10001");
		a.findViewById(R.id.user_feedback_send).performClick();
		await(a::isFinishing);
		assertEquals("字太小了", server.getRequests("feedback").get(0).get("problem"));
		assertEquals("qq 10001", server.getRequests("feedback").get(0).get("contact"));
	}

	@Test
	public void feedbackOfflineStaysAsDraft() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the app sees itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		UserFeedbackActivity a = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.user_feedback_edit)).setText("离线写的");
		a.findViewById(R.id.user_feedback_send).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_feedback_tips).getVisibility());
		assertFalse(a.isFinishing());
		a.finish();

		// A fresh instance of the screen must show the same draft, and nothing may have been sent.
		UserFeedbackActivity again = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		assertEquals("离线写的", ((EditText) again.findViewById(R.id.user_feedback_edit)).getText().toString());
		assertTrue(server.getRequests("feedback").isEmpty());
	}

	@Test
	public void aboutShowsVersion() {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		String shown = ((TextView) a.findViewById(R.id.about_version)).getText().toString();
		// shown doubles as the failure message.
		assertTrue(shown, shown.endsWith("V2.5.0"));
	}

	@Test
	public void versionCheckShowsUpdateThenDownloadsAndInstalls() throws Exception {
		// The update tip appears asynchronously after the version row is clicked, so started
		// activities are collected until one shows up.
		menu().getContentView().findViewById(R.id.version_up_ly).performClick();
		List<Intent> tip = new ArrayList<Intent>();
		await(() -> {
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null) {
				tip.add(i);
			}
			return !tip.isEmpty();
		});
		assertEquals(UpdateTipActivity.class.getName(), tip.get(0).getComponent().getClassName());
		UpdateTipActivity screen = Robolectric.buildActivity(UpdateTipActivity.class, tip.get(0)).setup().get();
		assertEquals("1. 新增夜间模式\n2. 修复已知问题",
				((TextView) screen.findViewById(R.id.version_dialog_message)).getText().toString());
		// After the negative button closes the tip, a DownloadService start is expected.
		screen.findViewById(R.id.version_dialog_negativeButton).performClick();
		assertTrue(screen.isFinishing());

		Intent task = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), task.getComponent().getClassName());
		// External storage is marked as mounted before the service runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// onStartCommand 直接调用：控制器会顺带跑完主线程队列，这里要逐条运行下载回调
		Robolectric.buildService(DownloadService.class, task).create().get().onStartCommand(task, 0, 1);

		// 记下每条回调之后通知里显示的进度
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id arrives as a decimal string in the id extra.
		int id = Integer.parseInt(task.getStringExtra("id"));
		// The platform's internal text view id is looked up by reflection, so the progress text
		// can be read from the notification layout.
		int textId = Class.forName("com.android.internal.R$id").getField("text").getInt(null);
		List<String> progress = new ArrayList<String>();
		Intent install = null;
		// Main-looper tasks run one at a time, with a 20 ms sleep when the looper is idle. This
		// repeats for up to 400 rounds, at most 8 s of sleeping, until an install intent is
		// started. Each round records the notification text until a value between 1% and 99% has
		// been seen.
		for (int i = 0; i < 400 && install == null; i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(20);
			}
			Notification n = shadowOf(nm).getNotification(id);
			if (n != null && !progress.stream().anyMatch(p -> p.matches("[1-9][0-9]?%"))) {
				// The RemoteViews are inflated into a throwaway parent so the text they would show
				// can be read.
				View v = n.contentView.apply(app, new FrameLayout(app));
				progress.add(((TextView) v.findViewById(textId)).getText().toString());
			}
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(262144, apk.length());
		assertTrue(progress.toString(), progress.stream().anyMatch(p -> p.matches("[1-9][0-9]?%")));
		// The download notification must be gone by the time the install intent has been started.
		assertEquals(null, shadowOf(nm).getNotification(id));
	}

	@Test
	public void versionCheckWithNoNewerVersionSaysSo() throws Exception {
		// The server's version is lowered to match the installed 2.5.0. The check should then find
		// nothing newer, showing a toast and starting no activity.
		restartServer(news -> news.replace("\"2.6.0.61.2.0\"", "\"2.5.0.60.2.0\""));
		menu().getContentView().findViewById(R.id.version_up_ly).performClick();
		String noNew = app.getString(R.string.no_new_version);
		await(() -> noNew.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void debugSwitchesHostUidAndConfig() throws Exception {
		Got<List<com.alnedex.se.model.Interest>> config = new Got<>();
		new PiflowInfoManager(app).getConfig(config);
		await(() -> config.value != null);
		DebugActivity a = Robolectric.buildActivity(DebugActivity.class).setup().get();
		assertEquals(MustParam.newInstance(app).getUid(), ((TextView) a.findViewById(R.id.textView_uid_number)).getText().toString());
		// news.json: fun types 3 and 4 are on (0)
		assertEquals(app.getString(R.string.opened_text), ((TextView) a.findViewById(R.id.textView_user_piflow_function_acquisition)).getText().toString());
		assertEquals(app.getString(R.string.opened_text), ((TextView) a.findViewById(R.id.textView_performance_acquisition)).getText().toString());

		CompoundButton log = a.findViewById(R.id.switch_log_button);
		// Flipping the switch from whatever state it starts in must be mirrored in LogTools.
		log.setChecked(!log.isChecked());
		assertEquals(log.isChecked(), LogTools.isOPENLOG());
		((CompoundButton) a.findViewById(R.id.switch_silent_install_button)).setChecked(true);
		assertTrue(SilentInstallTools.isOPEN());
		// Silent install is switched back off, so later code sees it off.
		SilentInstallTools.setOPEN(false);

		// Port 0 lets the second server take any free port. The finally block stops it even when
		// an assertion fails.
		NewsServer other = NewsServer.start(0, null);
		try {
			((EditText) a.findViewById(R.id.edit_text_host)).setText(other.getHost());
			a.findViewById(R.id.button_save_host_button).performClick();
			assertTrue(((TextView) a.findViewById(R.id.menu_current_host_text)).getText().toString().endsWith(other.getHost()));
			// After the host is saved, feedback sent through a new manager must reach the other
			// server and must not reach the first one.
			new PiflowInfoManager(app).updateUserFeedback("换了服务器", "", new Got<String>());
			await(() -> !other.getRequests("feedback").isEmpty());
			assertTrue(server.getRequests("feedback").isEmpty());
		} finally {
			other.stop();
		}
	}
}
