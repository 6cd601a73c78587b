/*
 * Stores a non-empty "uid" intent extra in MustParam whenever any subclass is created, and
 * declares four init hooks that each subclass must call itself.
 */
package com.alnedex.newpiflow.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.StringTools;

/**
 * 与BaseFragmentActivity相同的初始化钩子，供不用Fragment的页面继承。onCreate不调用它们。
 */
public abstract class BaseActivity extends Activity {
	/**
	 * 加载布局文件
	 */
	protected abstract void initViews();
	/**
	 * 初始化数据
	 */
	protected abstract void initData();
	/**
	 * 初始化成员变量
	 */
	protected abstract void initMembers();
	/**
	 * 初始化选项
	 */
	protected abstract void init();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An absent or empty extra leaves the uid that MustParam already holds untouched.
		String uid = getIntent().getStringExtra("uid");
		if(StringTools.isNotEmpty(uid)){
			//存储uid给后台报数据
			MustParam.newInstance(this).setUid(uid);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the options menu panel from opening.
		return false;
	}
}
