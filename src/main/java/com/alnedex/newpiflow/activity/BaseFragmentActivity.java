/*
 * Base class for fragment screens: on creation it stores a non-empty "uid" intent extra through
 * MustParam, and it stops the options menu from opening. It never calls its four abstract hooks
 * itself, so each subclass decides when to run them.
 */
package com.alnedex.newpiflow.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.alnedex.se.model.MustParam;
import com.alnedex.se.tools.StringTools;

public abstract class BaseFragmentActivity extends FragmentActivity{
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
	 * 
	 */
	protected abstract void init(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		String uid = getIntent().getStringExtra("uid");
		if(StringTools.isNotEmpty(uid)){
			//存储uid给后台报数据
			MustParam.newInstance(this).setUid(uid);
		}
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false stops the options menu from opening.
		return false;
	}
	
}
