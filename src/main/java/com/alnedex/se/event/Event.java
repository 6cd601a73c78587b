package com.alnedex.se.event;

/**
 * 广播通讯使用的action
 */
public class Event {

	/** 发给信息流主界面的广播 */
	public static final String BROADCAST_RECEIVER_MASTER_VIEW = "com.alnedex.newpiflow.BROADCAST_RECEIVER_MASTER_VIEW";
}
