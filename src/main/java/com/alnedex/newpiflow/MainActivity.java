/*
 * Hosts the flow screen and, through a second path, hands the same layout to a host launcher as an
 * embeddable view. onCreate builds a PiflowInfoManager and inflates pi_flow_new, and the manager
 * is later told of window focus changes and destruction. The static flags isTop and isAlive
 * publish foreground and alive state to other code. onResume compares the current SkinBiz theme
 * with the one remembered earlier and rebuilds the scroll view when they differ. onDestroy saves
 * the last page, then releases DataPool, AdTopDataPool, the manager and NContext before the
 * superclass runs. For the embedding path, setContext must run before getPluginView, because
 * inflation uses the widget context it stores.
 */
package com.alnedex.newpiflow;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.main.PiflowView;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;

import java.io.IOException;

public class MainActivity extends Activity {
	public static final String WF_NEWS_BEAN = "wf_news_bean";
	private final String TAG = "MainActivity";
	private PiflowInfoManager manager;
	private PiScrollView piScrollView;

	private long EXITTIME;
	public static boolean isTop;
	public static boolean isAlive;
	public static int piflowHeight;
	public static int piflowWidth;
	private int oldTheme;
	public String versionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The manager is created and given onCreate before super.onCreate, so its setup runs ahead
		// of the framework's own activity creation.
		manager = new PiflowInfoManager(this);
		manager.onCreate(this);
		super.onCreate(savedInstanceState);
		// Removes the decor view's background drawable, so the window paints no background of its
		// own beneath the layout.
		getWindow().getDecorView().setBackgroundDrawable(null);

		setContentView(R.layout.pi_flow_new);
		piScrollView = (PiScrollView) findViewById(R.id.piscrollview);

		// A start value of 0 makes the first back press always take the toast branch, since the
		// current time minus 0 is far above 2000.
		EXITTIME = 0;
		isAlive = true;
		// Remembered so that onResume can detect a theme switch made while this activity was in
		// the background.
		oldTheme = SkinBiz.getInstance(this).getThemeModel();
	}

	@Override
	protected void onDestroy() {
		try {
			// The failure is only logged, so view removal and pool release still happen.
			piScrollView.saveLastPage();
		} catch (IOException e) {
			LogTools.e(TAG, "savelast page error：" + e);
		}
		piScrollView.removeAllViews();

		DataPool.newInstance().release();
		AdTopDataPool.getInstance(this).release();
		manager.onDestroy();
		isAlive = false;
		NContext.release();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		isTop = true;
		LogTools.showLog("sam.lee", "草草草草=" + SkinBiz.getInstance(this).getThemeModel() + " oldTheme=" + oldTheme);
		// Example: oldTheme 0 and current theme 1 stores 1, rebuilds the scroll view in the new
		// theme and scrolls back to the top.
		if (oldTheme != SkinBiz.getInstance(this).getThemeModel()) {
			oldTheme = SkinBiz.getInstance(this).getThemeModel();
			piScrollView.changeThemeAndReset(oldTheme);
			piScrollView.scrollTo(0, 0);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		manager.onWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isTop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onPiflowIn() {
		LogTools.showLog("sam.lee", "-----------onPiflowIn---------");
	}

	public void onPiflowOut() {
		LogTools.showLog("sam.lee", "-----------onPiflowOut---------");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Double-press to exit. A press at t=10000 shows the toast and records 10000; a press
			// at 11500 (gap 1500) finishes; a press at 12500 (gap 2500) shows the toast again.
			// Back is consumed in both cases.
			if ((System.currentTimeMillis() - EXITTIME) > 2000) {
				ToastTools.showToast(this, R.string.exit_message);
				EXITTIME = System.currentTimeMillis();
			} else {
				finish();
			}
			return ret;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	public static Context laucontext = null;
	public static Context wdgcontext = null;
	public static int ANIM = 0;
	public PiflowView newsview = null;

	/**
	 * 设置Launcher包名
	 * 
	 * @param launchercontext
	 *            Launcher包名
	 * @param widgetcontext
	 *            Widget包名
	 * @param isfullscreen
	 *            是否全屏
	 */
	public void setContext(Context launchercontext, Context widgetcontext, boolean isfullscreen) {
		String packageName = launchercontext.getPackageName();
		LogTools.showLog("kim.roe", packageName + "-------------launchercontext.getPackageName()");
		// These are static, so the contexts stay reachable after this instance and are visible to
		// other code.
		laucontext = launchercontext;
		wdgcontext = widgetcontext;

		Tools.LAUNCHER_PK_NAME = launchercontext.getPackageName();

		Tools.isFullScreen = isfullscreen;
		Tools.isCool = true;
		// 保存当前的launcher 的包名
		Tools.setInformain("launcher_pk_name", launchercontext.getPackageName(), wdgcontext);
		Tools.setBooleaninformain("isfullscreen", isfullscreen, wdgcontext);
		Tools.setBooleaninformain("iscool", true, wdgcontext);
		PackageManager pm = launchercontext.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(launchercontext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// versionCode receives the versionName string, not the numeric version code.
		versionCode = pi.versionName;

	}

	/**
	 * 可在Launcher中获取Widget的View对象
	 * 
	 * @return View
	 */
	public View getPluginView() {
		// Inflated only once, with wdgcontext; later calls return the same view instance.
		if (newsview == null) {
			newsview = (PiflowView) LayoutInflater.from(wdgcontext).inflate(R.layout.pi_flow_new, null);
		}
		return newsview;
	}

	/**
	 * 释放Widget占用的一些资源
	 */
	public void releasePluginView() {
		newsview.removeAllViews();
	}

	/**
	 * Takes height first, then width, and stores both in static fields.
	 */
	public void setPiflowSize(int h, int w) {
		piflowHeight = h;
		piflowWidth = w;

	}
}
