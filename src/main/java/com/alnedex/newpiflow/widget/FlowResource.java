/*
 * Holds static card metrics and colors for the feed. The pixel sizes stay 0 until init converts
 * their dp values with the given context, so init must run before any card reads them. The colors
 * are fixed ARGB constants.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;

import com.alnedex.se.tools.DensityUtil;

/**
 * 信息流卡片的尺寸、间距(像素，init按屏幕密度换算)和颜色
 */
public class FlowResource {
	/** 标题字号 */
	public static int TITLE_TEXT_SIZE;
	/** 来源、时间字号 */
	public static int SRC_TEXT_SIZE;
	/** 最后一行标题到来源行的距离 */
	public static int TITLE_SRC_PADDING;
	/** 白天模式卡片间距 */
	public static int paddingWhite;
	/** 夜间模式卡片间距 */
	public static int paddingBlack;
	/** 纯文字卡片的文字边距 */
	public static int paddingDesc;
	/** 底部加载更多的高度 */
	public static int MAIN_LOAD_MORE_TEXT_HEIGHT;

	/**
	 * Day-mode text and source colors, followed by the night-mode pair.
	 */
	public static final int COLOR_WHITE_TEXT = 0xff333333;
	public static final int COLOR_WHITE_SRC = 0xff999999;
	public static final int COLOR_BLACK_TEXT = 0xffc8c8c8;
	public static final int COLOR_BLACK_SRC = 0xff7a7a7a;
	/** 左上角标签的底色 */
	public static final int COLOR_SANJIAO_BG = 0xffe8453c;

	public static void init(Context context) {
		// Each value is a dp amount passed through DensityUtil.dip2px. Calling init again
		// overwrites every field.
		TITLE_TEXT_SIZE = DensityUtil.dip2px(context, 15);
		SRC_TEXT_SIZE = DensityUtil.dip2px(context, 11);
		TITLE_SRC_PADDING = DensityUtil.dip2px(context, 18);
		paddingWhite = DensityUtil.dip2px(context, 8);
		paddingBlack = DensityUtil.dip2px(context, 6);
		paddingDesc = DensityUtil.dip2px(context, 10);
		MAIN_LOAD_MORE_TEXT_HEIGHT = DensityUtil.dip2px(context, 48);
	}
}
