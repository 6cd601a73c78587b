/*
 * Shows an about screen, full-screen and without a title bar, with a zoom animation when it opens
 * and closes. onCreate does all of the setup: it fills in the version label, sets the text sizes
 * of the layout's labels through TextViewTools, and sets the action bar title when an action bar
 * exists. The four init hooks are left empty.
 */
package com.alnedex.newpiflow.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.se.tools.DensityUtil;

public class AboutUsActivity extends BaseActivity {
	private String titleStr;
	private ActionBar actionBar;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置活动标题为无 
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		//设置全屏模式
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
		setContentView(R.layout.about_us);
		// Keeps the first five characters, so "2.5.0.60.2.0" becomes "2.5.0" and the label reads
		// the about_us_version text followed by "V2.5.0".
		String version = "2.5.0.60.2.0".substring(0,5);
		TextView tv = (TextView) findViewById(R.id.about_version);
		tv.setText(getResources().getString(R.string.about_us_version) + "V" + version);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView) findViewById(R.id.about_version), 9);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView) findViewById(R.id.about_us_title), 14);
		actionBar = getActionBar();
		if (actionBar != null) {
			// Any exception in this block, such as a null returned by findViewById, is printed,
			// and the text sizes below are still set.
			try {
				actionBar.setTitle(R.string.about_us);
				titleTv = (TextView) findViewById(R.id.tv_about_us_title);
				titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(this, 14));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView)findViewById(R.id.tv_app_name), 34);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView)findViewById(R.id.tv_app_explain), 14);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView)findViewById(R.id.tv_app_instruction), 14);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView)findViewById(R.id.about_us_bottom1), 12);
		TextViewTools.setTextViewSizeByComplexUnitPx(this, (TextView)findViewById(R.id.about_us_bottom2), 9);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initMembers() {
		
	}

	@Override
	protected void init() {
		
	}
	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so the zoom animations replace the default closing
		// transition.
		overridePendingTransition(R.anim.activity_anim_zoom_in, R.anim.activity_anim_zoom_out);
	}
}
