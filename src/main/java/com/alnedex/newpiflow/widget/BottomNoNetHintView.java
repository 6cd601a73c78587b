/*
 * Text view that shows the no-network message and opens the system wireless settings screen when
 * tapped.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alnedex.newpiflow.R;

/**
 * 详情页底部无网络提示，点击打开网络设置
 */
public class BottomNoNetHintView extends TextView implements View.OnClickListener {

	public BottomNoNetHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.load_no_network);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		// NEW_TASK lets startActivity work even when the view's context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}
}
