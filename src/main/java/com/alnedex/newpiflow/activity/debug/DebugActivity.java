/*
 * Provides a debug settings screen. Two switches copy their state into the LogTools and
 * SilentInstallTools flags, a text field replaces the server host held by URLS, and a button ends
 * the process. Read-only rows show the package name, version, uid and the on/off state of four
 * configured functions. onCreate calls init, which builds the views and listeners first and then
 * fills them with current values.
 */
package com.alnedex.newpiflow.activity.debug;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.BaseActivity;
import com.alnedex.newpiflow.tools.SilentInstallTools;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.config.URLS;
import com.alnedex.se.model.ConfigPiflow;
import com.alnedex.se.model.ConfigPiflow.Fun;
import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.LogTools;

import java.util.List;

public class DebugActivity extends BaseActivity {
	final String TAG = "DebugActivity";
	private ImageView backImg;
	private Switch mLogButton;
	private Switch mSilentInstallButton;
	private Button mCleanThread;
	private TextView mCurrentHost;
	private EditText mHostEditText;
	private Button mSaveHostButton;
	private TextView mPackageName;
	private TextView mVersionNumber;
	private TextView mUidText;
	private TextView mCrashLogText;
	private TextView mUserAppDataText;
	private TextView mUserPiflowFunctionText;
	private TextView mPerformanceText;
	private ConfigBiz configBiz;
	private ConfigPiflow configPiflow;
	private MustParam mMustParam;
	private List<Fun> funs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();

	}

	@Override
	protected void initViews() {
		// The layout is set here so that the findViewById calls below find these views.
		setContentView(R.layout.debug_setting_layout);
		backImg = (ImageView) findViewById(R.id.debug_setting_back_img);
		mLogButton = (Switch) findViewById(R.id.switch_log_button);
		mSilentInstallButton = (Switch) findViewById(R.id.switch_silent_install_button);
		mCleanThread = (Button) findViewById(R.id.button_kill_thread);
		mCurrentHost = (TextView) findViewById(R.id.menu_current_host_text);
		mHostEditText = (EditText) findViewById(R.id.edit_text_host);
		mSaveHostButton = (Button) findViewById(R.id.button_save_host_button);
		mPackageName = (TextView) findViewById(R.id.textView_package_name);
		mVersionNumber = (TextView) findViewById(R.id.textView_version_number);
		mUidText = (TextView) findViewById(R.id.textView_uid_number);
		mCrashLogText = (TextView) findViewById(R.id.textView_crash_log_acquisition);
		mUserAppDataText = (TextView) findViewById(R.id.textView_user_app_data);
		mUserPiflowFunctionText = (TextView) findViewById(R.id.textView_user_piflow_function_acquisition);
		mPerformanceText = (TextView) findViewById(R.id.textView_performance_acquisition);

		// The back arrow saves and closes; onDestroy calls saveData again.
		backImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveData();
				finish();
			}
		});
		// Each change is written straight to LogTools, with no separate save step.
		mLogButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					LogTools.setOPENLOG(true);
				} else {
					LogTools.setOPENLOG(false);
				}
			}
		});
		// Same pattern as the log switch, for the silent install flag.
		mSilentInstallButton
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							SilentInstallTools.setOPEN(true);
						} else {
							SilentInstallTools.setOPEN(false);
						}
					}
				});

		mCleanThread.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This ends the whole process, not only this screen.
				System.exit(0);
			}
		});
		mSaveHostButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// After the change, the label is rebuilt from URLS.getCURRENT_HOST, so it shows
				// the host URLS now holds rather than the typed text. The field is then cleared.
				URLS.change(mHostEditText.getText().toString());
				Log.d("dev.tester", "DebugActivity, mHostEditText.getText()"
						+ ".toString() = "
						+ mHostEditText.getText().toString());
				mCurrentHost.setText(DebugActivity.this
						.getString(R.string.current_host_title)
						+ URLS.getCURRENT_HOST());
				mHostEditText.setText("");
			}
		});

	}

	@Override
	protected void initData() {
		// The listeners are already attached, so a state change here fires them and writes the
		// same value back to its flag.
		mLogButton.setChecked(LogTools.isOPENLOG());
		mSilentInstallButton.setChecked(SilentInstallTools.isOPEN());
		mCurrentHost.setText(getString(R.string.current_host_title)
				+ URLS.getCURRENT_HOST());
		// The package name and version are fixed strings, not read from the installed package.
		mPackageName.setText("com.alnedex.newpiflow");
		mVersionNumber.setText("2.5.0.60.2.0");
		// The uid comes from MustParam and is both shown and logged.
		mMustParam=MustParam.newInstance(this);
		String uid = mMustParam.getUid();
		mUidText.setText(uid);
		LogTools.showLog("dev.tester", "uid = " + uid);
		configBiz = ConfigBiz.newInstance(this);
		configPiflow = configBiz.getConfigPiflow();
		funs = configPiflow.getFuns();
		// Each function updates one row by its type: 1 crash log, 2 user app data, 3 piflow
		// function, 4 performance. on=0 shows the opened text and on=1 the closed text. Other
		// types or values leave the row as the layout set it. When two entries share a type, the
		// later one wins.
		for (Fun fun : funs) {
			//crash
			if (1 == fun.type) {

				if ( fun.on==0) {
					mCrashLogText.setText(R.string.opened_text);
				} else if (1 == fun.on) {
					mCrashLogText.setText(R.string.closed_text);
				}
			} else if (2 == fun.type) {

				if (fun.on==0) {
					mUserAppDataText.setText(R.string.opened_text);
				} else if (1 == fun.on) {
					mUserAppDataText.setText(R.string.closed_text);
				}
			} else if (3 == fun.type) {

				if (fun.on==0) {
					mUserPiflowFunctionText.setText(R.string.opened_text);
				} else if (1 == fun.on) {
					mUserPiflowFunctionText.setText(R.string.closed_text);
				}
			//performance
			} else if (4 == fun.type) {

				if (fun.on==0) {
					mPerformanceText.setText(R.string.opened_text);
				} else if (1 == fun.on) {
					mPerformanceText.setText(R.string.closed_text);
				}
			}
		}
	}

	@Override
	protected void initMembers() {

	}

	@Override
	protected void init() {
		// initViews must run first, because initData writes into the views it looks up.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		saveData();
		super.onDestroy();
	}

	private void saveData() {

	}

}
