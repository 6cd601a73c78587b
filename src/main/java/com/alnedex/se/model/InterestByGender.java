/*
 * Holds three lists of Interest, one for unknown gender, one for men and one for women, set and
 * read through plain accessors; any list may be null until its setter runs.
 */
package com.alnedex.se.model;

import java.util.List;

/**
 * 按性别分组的兴趣分类
 */
public class InterestByGender {

	private List<Interest> unknownInterests;
	private List<Interest> manInterests;
	private List<Interest> womenInterests;

	public List<Interest> getUnknownInterests() {
		return unknownInterests;
	}

	public void setUnknownInterests(List<Interest> unknownInterests) {
		this.unknownInterests = unknownInterests;
	}

	public List<Interest> getManInterests() {
		return manInterests;
	}

	public void setManInterests(List<Interest> manInterests) {
		this.manInterests = manInterests;
	}

	public List<Interest> getWomenInterests() {
		return womenInterests;
	}

	public void setWomenInterests(List<Interest> womenInterests) {
		this.womenInterests = womenInterests;
	}
}
