/*
 * Holds one function-click record: the item, the PiflowInfoManager.PAGE it happened on and a time
 * tm, all set and read through plain accessors.
 */
package com.alnedex.se.model.up;

import com.alnedex.se.PiflowInfoManager;

/**
 * 功能点击统计
 */
public class FunctionData {

	private String item;
	private PiflowInfoManager.PAGE page;
	private long tm;

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public PiflowInfoManager.PAGE getPage() {
		return page;
	}

	public void setPage(PiflowInfoManager.PAGE page) {
		this.page = page;
	}

	public long getTm() {
		return tm;
	}

	public void setTm(long tm) {
		this.tm = tm;
	}
}
