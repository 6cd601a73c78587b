/*
 * Shows one button that, when tapped, asks PiflowInfoManager to delete a list of favorites and
 * logs the returned code on success or the message on failure. The manager is built in onCreate
 * and also receives the activity's onCreate and window-focus changes, which it passes on to its
 * collection component.
 */
package com.alnedex.se;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.account.DeleteInfo;
import com.alnedex.se.tools.LogTools;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private PiflowInfoManager piflowInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.piflowInfoManager = new PiflowInfoManager(this);
		// Called before super.onCreate, so the manager sees the activity before its content view
		// is set.
		this.piflowInfoManager.onCreate(this);
		super.onCreate(savedInstanceState);
		Button btn = new Button(this);
		btn.setText("touch me");
		FrameLayout frame = new FrameLayout(this);
		frame.addView(btn);
		setContentView(frame);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<DeleteInfo> deleteInfos = new ArrayList<DeleteInfo>();
				DeleteInfo deleteInfo = new DeleteInfo();
				deleteInfo.setId("12312");
				deleteInfo.setType(0);
				deleteInfos.add(deleteInfo);
				// The same object is added twice, giving a two-entry list; deleteFav throws only
				// on a null or empty list.
				deleteInfos.add(deleteInfo);
				piflowInfoManager.deleteFav(deleteInfos,
						new DownloadCallback<Result>() {

							@Override
							public void onStart() {

							}

							@Override
							public void onSuccess(Result t) {

								LogTools.showLogA("删除收藏成功：" + t.getCode());
							}

							@Override
							public void onLoading(String speed, long cout,
									int progress) {

							}

							@Override
							public void onFailure(String strMsg) {
								LogTools.showLogA("删除收藏失败：" + strMsg);

							}
						});

			}

		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.piflowInfoManager.onWindowFocusChanged(this, hasFocus);
	}

}
