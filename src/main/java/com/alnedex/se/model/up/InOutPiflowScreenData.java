/*
 * Holds one screen enter/leave record as a type code and a time, through plain accessors.
 */
package com.alnedex.se.model.up;

/**
 * 进出信息流屏统计
 */
public class InOutPiflowScreenData {

	private int type;
	private long tm;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTm() {
		return tm;
	}

	public void setTm(long tm) {
		this.tm = tm;
	}
}
