/*
 * Shows a focusable popup, 45 dip high and as wide as the parent view at construction time, whose
 * first_welcome_bottom_title text dismisses it when tapped. initView must run before the listener
 * is attached, because it creates firstCancelText.
 */
package com.alnedex.newpiflow.widget.other;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.se.tools.DensityUtil;

public class FirstBottomPopupWindow extends PopupWindow  {

	private TextView firstCancelText;
	private View contentView;
	private LayoutInflater inflater;


	public FirstBottomPopupWindow(Context context, View parent) {
		initView(context, parent);
		firstCancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FirstBottomPopupWindow.this.dismiss();
			}
		});
	}

	private void initView(Context context, View parent) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pi_flow_guide_button, null);
		firstCancelText = (TextView) contentView.findViewById(R.id.first_welcome_bottom_title);
		setWidth(parent.getWidth());
		setHeight(DensityUtil.dip2px(context, 45));
		setContentView(contentView);
		setFocusable(true);
		setOutsideTouchable(true);
		update();
		// A transparent, non-null background is set so that touches outside the popup can dismiss
		// it.
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		setAnimationStyle(R.style.PopupBottomAnimation);

	}
}
