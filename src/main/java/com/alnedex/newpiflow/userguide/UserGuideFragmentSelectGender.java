/*
 * Gender page of the user guide: a LinearLayout that inflates its own layout, records the tapped
 * gender and notifies the listener given to init.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.SelectInterestActivity;
import com.alnedex.newpiflow.biz.InterestBiz;

/**
 * 用户引导第一页：选择性别，选中后通知引导页翻到兴趣选择
 */
public class UserGuideFragmentSelectGender extends LinearLayout implements View.OnClickListener {
	private int gender;
	private SelectInterestActivity.UserGuideListener listener;

	public UserGuideFragmentSelectGender(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.userguide_gender, this);
		findViewById(R.id.userguide_gender_man).setOnClickListener(this);
		findViewById(R.id.userguide_gender_woman).setOnClickListener(this);
	}

	/**
	 * @param gender 已知性别，-1为未选
	 */
	public void init(int gender, SelectInterestActivity.UserGuideListener listener) {
		this.gender = gender;
		this.listener = listener;
	}

	public int getGender() {
		return gender;
	}

	@Override
	public void onClick(View v) {
		// Any click other than the man view counts as woman; only those two views have this
		// listener.
		gender = v.getId() == R.id.userguide_gender_man ? InterestBiz.GENDER_MAN : InterestBiz.GENDER_WOMAN;
		if (listener != null) {
			// The listener is told only that a choice was made; it reads the value through
			// getGender.
			listener.onGenderSelected();
		}
	}

	public void release() {
		// After release, taps still update gender but notify nobody.
		listener = null;
	}
}
