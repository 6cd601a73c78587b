/*
 * Builds the two-column card layout for one screen of news items. The constructor wraps each item
 * in a PiDataItem and measures its wrapped title and snippet lines with the shared Paint to get
 * its height. A banner item is kept apart. The other items are stacked into the left or right
 * column by each item's left flag, and the last card of the shorter column is stretched so both
 * columns end level. Only style 0 lays anything out; for other styles items and columns stay null,
 * and callers read positions from the items and the total height from getHeight().
 */
package com.alnedex.newpiflow.model;

import android.content.Context;
import android.graphics.Paint;
import android.util.SparseIntArray;

import com.alnedex.newpiflow.tools.OtherUtils;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.util.ArrayList;
import java.util.List;

public class PiData {

	private int style;
	private int theme;
	private final static int DEFAULT_COLUMN = 2;
	String id;
	public List<PiDataItem> items;
	private Column[] columns;
	private int padding;
	private int paddingText;
	private final float titleSize;
	private Context mContext;
	private PiDataItem bannerItem;
	private FlowNews flowNews;
	/** 计算文字宽度用到，具体查阅 getTextInfo() */
	private Paint paint;

	public FlowNews getFlowNews() {
		return flowNews;
	}

	public PiData(FlowNews newinfos, int deviceW, int deviceH, int style, int theme, Paint paint,
			Context context) {

		this.mContext = context;
		this.style = style;
		this.theme = theme;
		this.flowNews = newinfos;
		this.paint = paint;

		// Theme 0 uses the white-theme padding; every other value uses the black-theme one.
		if (this.theme == 0) {
			padding = FlowResource.paddingWhite;
		} else {
			padding = FlowResource.paddingBlack;
		}

		titleSize = FlowResource.TITLE_TEXT_SIZE;
		paddingText = FlowResource.paddingDesc;

		switch (style) {
		case 0:
			// Content width is the device width less one padding on each side. changeCard must run
			// first, because produceItemCard reads the items and bannerItem that it fills.
			int width = deviceW - padding * 2;
			items = changeCard(newinfos, width, deviceH);
			produceItemCard(width, context);
			break;
		}
	}

	/**
	 * 封装实体到PiDataItem，并决定实体默认要去展示
	 * @param newinfos
	 * @param w
	 * @param h
	 */
	public List<PiDataItem> changeCard(FlowNews newinfos, int w, int h) {
		ArrayList<PiDataItem> data = new ArrayList<PiDataItem>(10);
		for (FlowNewsinfo newinfo : newinfos.getNewsinfos()) {

			int width;
			// banner
			if (newinfo.getBanner() == 1) {
				width = w;
			} else {
				// A normal card takes half the width less half a gap; for example, w=700 and
				// padding=20 give (700-20)/2=340.
				width = (w - padding) / 2;
			}
			PiDataItem dataItem = new PiDataItem(newinfo.getId(), width, newinfo.getTitle(), newinfo.getSnippet(),
					newinfo.getSrc(), newinfo.getImgs().getUrl(), newinfo.getTime());
			dataItem.setNewsinfo(newinfo);
			dataItem.setBanner(newinfo.getBanner());
			// 大图
			if (newinfo.getImgs().getWd() != 0) {
				dataItem.viewType = PiDataItem.LAYOUT_TYPE_IMG_NORMAL;
				// Image height is the card width divided by newinfo.s, truncated to an int.
				int height = (int) (width / newinfo.s);
				dataItem.ivHeight = height;
				getTextInfo(dataItem);
			}
			// 小图或无图
			else {
				dataItem.viewType = PiDataItem.LAYOUT_TYPE_TEXT_NORMAL;
				getTextInfo(dataItem);
				// Text cards run both measurements. Since mRealLine is not reset between them, the
				// snippet lines are placed below the title lines, and the second call's height and
				// srcW replace the first.
				getTextTextInfo(dataItem);
			}

			if (1 == dataItem.getBanner()) {
				// A banner is kept out of the column list; when there are several banners, only
				// the last is kept.
				bannerItem = dataItem;
			} else {
				data.add(dataItem);
			}
		}
		// The returned list is in whatever order OtherUtils.sortByai leaves it, and that is the
		// order produceItemCard places cards in.
		OtherUtils.sortByai(mContext, data);

		return data;
	}

	private void produceItemCard(int deviceW, Context context) {

		int bannerH = 0;
		// 计算banner
		if (bannerItem != null) {
			// 设定宽度
			bannerH = bannerLayout(deviceW, bannerH);
		}

		columns = new Column[DEFAULT_COLUMN];
		for (int i = 0; i < columns.length; i++) {

			columns[i] = new Column(i);
			// Column lefts are padding, then half the width plus half a gap further on; with
			// deviceW=700 and padding=20 they are 20 and 380, which leaves a 20-pixel gap after a
			// 340-wide card.
			int left = (deviceW / 2 + padding / 2) * i + padding;
			columns[i].left = left;
			// Both columns start below the banner, or at 0 without one.
			columns[i].bottom += bannerH;
			columns[i].height += bannerH;
		}
		int size = items.size();

		int dis;
		// left | -right-
		for (int i = 0; i < size; i++) {
			PiDataItem dataItem = items.get(i);
			// The left flag is not set in this class; cards without it go to the right column.
			if (dataItem.left) {
				dataItem.width = dataItem.ivWidth;
				// y must be read before onItemAdd raises the column bottom, so each card sits one
				// padding below the previous card.
				dataItem.y = getLeftBottom() + padding;
				onItemAdd(0, i, dataItem.height + padding);
				dataItem.x = columns[0].left;
			} else {
				dataItem.width = dataItem.ivWidth;
				dataItem.y = getRightBottom() + padding;
				onItemAdd(1, i, dataItem.height + padding);
				dataItem.x = columns[1].left;
			}

		}
		// 平衡高度 计算最后一个图片的高度
		dis = Math.abs(columns[0].height - columns[1].height);
		LogTools.showLog("hui", "-----------dis---------" + dis);
		// The shorter column's last card (the largest position, since SparseIntArray keeps keys
		// sorted) grows by the height gap, so both columns end level; heights 900 and 840 stretch
		// the right column's last card by 60. On a tie, column 0 is chosen and grows by 0.
		Column shortC = getShortColumn();
		if (shortC.items.size() > 0) {
			PiDataItem changeItem = items.get(shortC.items.keyAt(shortC.items.size() - 1));
			changeItem.ivHeight = changeItem.ivHeight + dis;
			changeItem.height = changeItem.height + dis;
		}
		// The banner is appended after all column cards, so it becomes the last element of items.
		if (bannerItem != null)
			items.add(bannerItem);
	}

	private int bannerLayout(int deviceW, int bannerH) {
		// Called with bannerH 0, so the banner sits at y=padding and the columns start one banner
		// height plus one padding lower.
		bannerItem.width = deviceW;
		bannerItem.viewType = PiDataItem.LAYOUT_TYPE_IMG_NORMAL;
		bannerItem.y = padding + bannerH;
		bannerH += bannerItem.height + padding;
		bannerItem.x = padding;
		return bannerH;
	}

	/**
	 * 单行高度
	 * @param data
	 */
	private void getFontHeight(PiDataItem data) {

		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height is the distance from top to descent, rounded up, less 5 pixels.
		data.mFontHeight = (float) (Math.ceil(fm.descent - fm.top) - 5);
	}

	/**
	 * 确定图片信息的高度
	 * @param data
	 */
	private void getTextInfo(PiDataItem data) {
		int paddingVer = padding;
		// Text cards use the description padding inside the card instead of the outer padding.
		if (data.viewType == 0) {
			paddingVer = FlowResource.paddingDesc;
		}
		// 指发标题字体大小
		paint.setTextSize(titleSize);
		int textW = data.width - paddingVer * 2;
		getFontHeight(data);
		String title = data.title;
		int w = 0, start = 0, count = title.length();
		for (int i = 0; i < count; i++) {
			char ch = title.charAt(i);
			float[] widths = new float[1];
			String chStr = String.valueOf(ch);
			paint.getTextWidths(chStr, widths);
			w += (int) Math.ceil(widths[0]);
			if (w > textW) {
				// 水平拉伸的系数
				float scaleX = (float) ((textW * 1.0f) / (w - Math.ceil(widths[0])));
				boolean needEnter = false;
				data.mRealLine++;
				// 一行固定字数后的省略
				if (data.mStringVector.size() == 1) {
					AlignedFont font = new AlignedFont(title.substring(Math.min(start, i), i - 1)
							+ "...", paddingVer, data.mFontHeight * data.mRealLine + 1 + paddingVer,
							scaleX);
					data.mStringVector.addElement(font);
					break;
				}
				AlignedFont font = new AlignedFont(title.substring(Math.min(start, i), i)
						.toString(), paddingVer, data.mFontHeight * data.mRealLine + 1 + paddingVer,
						scaleX);
				data.mStringVector.addElement(font);
				// 当前字符放到下一行重新计算
				start = i;
				// Stepping back makes the loop measure the overflowing character again as the
				// first of the new line.
				i--;
				w = 0;
				if (needEnter)
					data.mRealLine++;
			} else if (i == count - 1) {
				// The last character flushes the remaining text unscaled; an empty title emits no
				// line at all.
				data.mRealLine++;
				AlignedFont font = new AlignedFont(title.substring(start, count), paddingVer,
						data.mFontHeight * data.mRealLine + 1 + paddingVer, 1.0f);
				data.mStringVector.addElement(font);
			}
		}

		// The time text is measured at the source size for srcW. The card height then adds the
		// image height, title height, source gap and three paddings.
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		// dataItem的srcW宽度记录下来
		data.srcW = paint.measureText(data.time);

		// 记录标题所需要的高度
		int titleH = (int) (data.mFontHeight * data.mRealLine)
				+ (int) (data.mFontHeight - titleSize);

		// 记录当前Item需要的总高度
		data.height = data.ivHeight + titleH + FlowResource.TITLE_SRC_PADDING + (padding) * 3;

	}

	/**
	 * 将文字信息分段
	 * @param data
	 */
	private void getTextTextInfo(PiDataItem data) {
		String title;
		// The snippet is used when present, otherwise the title.
		if (StringTools.isEmpty(data.snippet)) {
			title = data.title;
		} else {
			title = data.snippet;
		}
		paint.setTextSize(titleSize);
		int textW = data.width - paddingText * 2;
		getFontHeight(data);
		int w = 0, start = 0, count = title.length();
		for (int i = 0; i < count; i++) {
			char ch = title.charAt(i);
			float[] widths = new float[1];
			String chStr = String.valueOf(ch);
			paint.getTextWidths(chStr, widths);
			w += (int) Math.ceil(widths[0]);
			if (w > textW) {
				float scaleX = (float) ((textW * 1.0f) / (w - Math.ceil(widths[0])));
				boolean needEnter = false;
				data.mRealLine++;
				AlignedFont font = new AlignedFont(title.substring(Math.min(start, i), i)
						.toString(), paddingText, data.mFontHeight * data.mRealLine + 1, scaleX);
				data.mStringVectorDesc.addElement(font);
				// The description stops at five lines, without an ellipsis.
				if (data.mStringVectorDesc.size() == 5)
					break;
				start = i;
				i--;
				w = 0;
				if (needEnter)
					data.mRealLine++;
			} else if (i == count - 1) {
				data.mRealLine++;
				AlignedFont font = new AlignedFont(title.substring(start, count), paddingText,
						data.mFontHeight * data.mRealLine + 1, 1.0f);
				data.mStringVectorDesc.addElement(font);
			}
		}

		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		data.srcW = paint.measureText(data.time);
		int titleH = (int) (data.mFontHeight * data.mRealLine)
				+ (int) (data.mFontHeight - titleSize);

		// This height leaves out ivHeight and adds one padding plus a fixed 180.
		data.height = titleH + FlowResource.TITLE_SRC_PADDING + padding + 180;

	}

	public int getLeftBottom() {
		return columns[0].bottom;
	}

	public int getRightBottom() {
		return columns[1].bottom;
	}

	/**
	 * flag: 0 左列，1 右列，2 较短的一列
	 */
	public void onItemAdd(int flag, int pos, int itemHeight) {
		// flag must be 0, 1 or 2; any other value leaves addColumn null and throws. The card's
		// position is recorded against the column index.
		Column addColumn = null;
		if (flag == 0) {
			addColumn = getLeftColumn();
		} else if (flag == 1) {
			addColumn = getRightColumn();
		} else if (flag == 2) {
			addColumn = getShortColumn();
		}
		addColumn.height += itemHeight;
		addColumn.bottom += itemHeight;
		addColumn.items.append(pos, addColumn.getIndex());
	}

	public int getItemLeft(int pos) {
		// Positions not recorded in column 0, including unknown ones, report the right column's
		// left.
		int index = columns[0].items.get(pos, -1);
		if (index != -1) {
			return columns[0].left;
		}
		return columns[1].left;
	}

	public int getHeight() {
		// Height is the taller column, banner included; it is 0 for styles other than 0.
		int result = 0;
		switch (style) {
		case 0:
			for (Column c : columns) {
				int bottom = c.height;
				if (result < bottom) {
					result = bottom;
				}
			}
			break;
		}
		return result;
	}

	
	private Column getShortColumn() {
		// The comparison is strict, so column 0 is returned when the bottoms are equal.
		Column result = columns[0];
		for (Column c : columns) {
			if (result.bottom > c.bottom) {
				result = c;
			}
		}
		return result;
	}
	
	private Column getLeftColumn() {
		Column result = columns[0];
		return result;
	}
	
	private Column getRightColumn() {
		Column result = columns[1];
		return result;
	}
	
	/**
	 * 视图分为左右2列 
	 * 内储高度
	 */
	private class Column {
		/**
		 * Maps a card's position in items to this column's index.
		 */
		SparseIntArray items;

		int left;
		/**
		 * bottom and height grow together in onItemAdd, and both start at the banner height.
		 */
		int bottom;
		int height;
		int size;
		private int index;

		public Column(int index) {
			this.index = index;
			items = new SparseIntArray(5);
		}

		public int getIndex() {
			return index;
		}
	}

	public PiDataItem getBannerItem() {
		return bannerItem;
	}

	public void release() {
		// items is null for styles other than 0.
		if (items != null) {
			items.clear();
		}
		bannerItem = null;
	}

	public int getTheme() {
		return theme;
	}

}
