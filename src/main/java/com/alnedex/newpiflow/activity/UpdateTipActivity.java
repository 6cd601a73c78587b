/*
 * Shows a full-screen version-update prompt whose message comes from the "content" intent extra.
 * When its button is tapped, it starts DownloadService to fetch the package at the "apkurl" extra.
 * init() runs initMembers, initViews and initData in that order, because initData writes into the
 * text view that initViews looks up.
 */
package com.alnedex.newpiflow.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.se.tools.LogTools;

public class UpdateTipActivity extends BaseActivity implements View.OnClickListener {

    private TextView msgTv, msgTitle;
    private Button negativeBtn;

    private String content, apkUrl, id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.version_update_dialog);
        init();

    }

    @Override
    protected void initViews() {
        msgTv = (TextView) findViewById(R.id.version_dialog_message);
        msgTitle = (TextView) findViewById(R.id.version_dialog_title);
        negativeBtn = (Button) findViewById(R.id.version_dialog_negativeButton);
        negativeBtn.setOnClickListener(this);
        msgTitle.setText(R.string.version_up);
        negativeBtn.setText(R.string.version_update_ok);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        apkUrl = intent.getStringExtra("apkurl");
        id = intent.getStringExtra("id");

        msgTv.setText(content);
    }

    @Override
    protected void initMembers() {

    }

    @Override
    protected void init() {
        initMembers();
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only the button starts a download; any click ends the screen through the finish() after
        // the switch.
        switch (v.getId()) {

            case R.id.version_dialog_negativeButton: {
                startDownload(this, id, getResources().getString(R.string.app_name), apkUrl);
                break;
            }
        }
        finish();

    }

    /**
     * Packs the URL, app name and id into an Intent for DownloadService under the hard-ad download
     * task. startService hands the work to the service, so this returns right away.
     */
    private void startDownload(Context mContext, String id, String appName, String cpApk) {
        Intent it = new Intent(mContext, DownloadService.class);
        it.putExtra("download_task", DownloadService.TASK_DOWNLOAD_WF_HARD_AD);
        it.putExtra("hardAdUrl", cpApk);
        LogTools.showLog("dev.log", "下载地址 ： " + cpApk);
        it.putExtra("appName", appName);
        it.putExtra("id", id);
        mContext.startService(it);
    }
}
