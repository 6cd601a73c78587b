import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnedex.se.config.URLS;
import com.alnedex.se.tools.LogTools;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README): the news server stand-in on 127.0.0.1, the app's own
 * host setting pointed at it, the named activity built by Robolectric, the looper run until the
 * requests settle, then the screen printed and saved as a PNG. Not a test: surefire skips it unless
 * named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String names = System.getProperty("activity", "com.alnedex.newpiflow.MainActivity");
		NewsServer server = NewsServer.start(0, System.getProperty("news"));
		try {
			URLS.change(server.getHost());
			// -Dlog=true turns on the app's log switch (as DebugActivity does) and prints the log.
			if (Boolean.getBoolean("log")) {
				LogTools.setOPENLOG(true);
				ShadowLog.stream = System.out;
			}
			Activity activity = null;
			// Several activities, comma-separated, start in turn in one process, as a launcher or
			// "am start" would.
			for (String name : names.split(",")) {
				activity = Robolectric.buildActivity(Class.forName(name.trim()).asSubclass(Activity.class)).setup().get();
				settle();
			}
			// -Dtap=a[,b...] taps in turn the views with these ids, or else with these texts, as the
			// user would.
			for (String tap : System.getProperty("tap", "").split(",")) {
				if (tap.trim().length() > 0) {
					find(activity.getWindow().getDecorView(), tap.trim()).performClick();
					settle();
				}
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + names + " against " + server.getHost());
			print(root, "");
			save(root, new File("target", activity.getClass().getSimpleName() + ".png"));
		} finally {
			server.stop();
		}
	}

	private static void settle() throws InterruptedException {
		int seconds = Integer.getInteger("seconds", 5);
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String idOrText) {
		int id = view.getResources().getIdentifier(idOrText, "id", view.getContext().getPackageName());
		if ((id != 0 && view.getId() == id)
				|| (view instanceof TextView && idOrText.equals(((TextView) view).getText().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), idOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void draw(View root, Bitmap bitmap) throws Exception {
		Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		Object info = attachInfo.get(root);
		if (info != null) {
			Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
			drawingTime.setAccessible(true);
			drawingTime.setLong(info, SystemClock.uptimeMillis());
		}
		bitmap.eraseColor(0);
		root.draw(new Canvas(bitmap));
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				line.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static void save(View root, File file) throws Exception {
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Views animate against the window's drawing time, which only a real frame sets: the first
		// frames start the animations, the last shows where they end.
		for (int frame = 0; frame < 3; frame++) {
			draw(root, bitmap);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		draw(root, bitmap);
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		System.out.println("== screen saved to " + file.getAbsolutePath());
	}
}
