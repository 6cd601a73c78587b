/*
 * Builds the interest step of the user guide. setGender asks ConfigBiz for the interest lists by
 * gender, and its response rebuilds one checkbox per interest. Each checkbox listener keeps the
 * set of checked names current, and getInterest hands out a copy of that set. Pressing save calls
 * the listener's onSave and then onNextStep. release clears interestBiz and listener, so a
 * response that arrives later is dropped and a click does nothing.
 */
package com.alnedex.newpiflow.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.SelectInterestActivity;
import com.alnedex.newpiflow.biz.InterestBiz;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.Interest;
import com.alnedex.se.model.InterestByGender;
import com.alnedex.se.tools.LogTools;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用户引导兴趣页：列出服务器按性别给出的兴趣分类，点“完成”保存所选并结束引导
 */
public class UserGuideFragmentSelectInterest extends LinearLayout implements View.OnClickListener {
	private InterestBiz interestBiz;
	private SelectInterestActivity.UserGuideListener listener;
	private boolean checkAll;
	private ViewGroup list;
	/**
	 * Names of the checked boxes. Each box's own listener keeps this set in step. Because it is a
	 * set, equal names share one entry.
	 */
	private final Set<String> chosen = new HashSet<String>();

	public UserGuideFragmentSelectInterest(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.userguide_interest, this);
		list = (ViewGroup) findViewById(R.id.userguide_interest_list);
		findViewById(R.id.userguide_interest_save).setOnClickListener(this);
	}

	/**
	 * @param checkAll 所列兴趣是否都先选上；否则先选上服务器标为已选的和本机已选的
	 */
	public void init(InterestBiz interestBiz, SelectInterestActivity.UserGuideListener listener, int gender,
			boolean checkAll) {
		this.interestBiz = interestBiz;
		this.listener = listener;
		this.checkAll = checkAll;
		setGender(gender);
	}

	/**
	 * 按性别重新取兴趣分类列表
	 */
	public void setGender(final int gender) {
		ConfigBiz.newInstance(getContext()).getInterestByUser(gender, new DownloadCallback<InterestByGender>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long download, int progress) {
			}

			@Override
			public void onSuccess(InterestByGender interests) {
				// 页面已释放
				if (interestBiz == null) {
					return;
				}
				// Gender picks the list: GENDER_MAN gives the man list, GENDER_WOMAN gives the
				// women list, and any other value gives the unknown list.
				show(gender == InterestBiz.GENDER_MAN ? interests.getManInterests()
						: gender == InterestBiz.GENDER_WOMAN ? interests.getWomenInterests() : interests.getUnknownInterests());
			}

			@Override
			public void onFailure(String strMsg) {
				LogTools.e("UserGuideFragmentSelectInterest", "get interests failed " + strMsg);
			}
		});
	}

	private void show(List<Interest> interests) {
		// Every response rebuilds from scratch, so a second setGender replaces the old boxes and
		// the old selection instead of adding to them.
		list.removeAllViews();
		chosen.clear();
		// The locally saved custom interests are read once per rebuild and used to pre-check
		// matching names.
		Set<String> saved = interestBiz.getCustomInterest();
		for (Interest interest : interests) {
			final String name = interest.getName();
			CheckBox cb = new CheckBox(getContext());
			cb.setText(name);
			cb.setTextColor(0xff333333);
			// The listener is attached before setChecked, so the initial check also lands in
			// chosen.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						chosen.add(name);
					} else {
						chosen.remove(name);
					}
				}
			});
			// For example, with checkAll false, an interest the server marks selected == 1, or one
			// already in the saved set, starts checked; any other interest starts unchecked.
			cb.setChecked(checkAll || interest.getSelected() == 1 || saved.contains(name));
			list.addView(cb);
		}
	}

	public Set<String> getInterest() {
		// Returns a fresh copy, so the caller's changes do not touch chosen.
		return new HashSet<String>(chosen);
	}

	@Override
	public void onClick(View v) {
		// onNextStep可能直接关闭引导页并释放本页，先留住listener
		SelectInterestActivity.UserGuideListener l = listener;
		if (l != null) {
			l.onSave();
			l.onNextStep();
		}
	}

	public void release() {
		listener = null;
		interestBiz = null;
	}
}
