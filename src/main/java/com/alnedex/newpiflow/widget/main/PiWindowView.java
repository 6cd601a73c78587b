/*
 * Manages one screenful of feed cards inside a StrenchListview. setTTData turns each PiDataItem
 * into a child view; Measure and Layout size and place each child from its item's own x, y, width
 * and height; and the detach methods take them out again. A banner item becomes the top ad when
 * AdTopDataPool has none; every other item becomes an ItemView. Clicking a card opens it, and a
 * long press shows the collection popup. The views list records what this object added to the
 * parent, and every later pass walks it.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.model.PiData;
import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.other.FirstCollectionPopupWindow;
import com.alnedex.newpiflow.widget.iv.PiImageView;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 一屏卡片(一次请求的数据)：把PiData排好的条目做成ItemView放进StrenchListview，
 * 由StrenchListview测量、摆放和回收。整个信息流最上面的横幅作为顶部广告，由TopAdFrameLayout展示。
 */
public class PiWindowView {
	/** 上一次打开页面的时间，1秒内再点卡片不再打开 */
	public static long lastClick;

	/**
	 * File name under the disk cache directory for the saved last page.
	 */
	private static final String LAST_PAGE = "lastpage";

	public PiData mPiData;
	public int mWidth;
	public int mHeight;
	private int mTop;
	private int theme;
	private boolean showPrompt;
	private StrenchListview parent;
	private ImageLoader imageLoader;
	/**
	 * Children this screen added, in data order.
	 */
	private ArrayList<View> views = new ArrayList<View>();

	public PiWindowView(StrenchListview parent, ImageLoader imageLoader, int theme, boolean showPrompt) {
		this.parent = parent;
		this.imageLoader = imageLoader;
		this.theme = theme;
		this.showPrompt = showPrompt;
	}

	/** 上次退出时保存的最后一屏 */
	static String lastPagePath(Context context) {
		return BitmapCommonUtils.getDiskCacheDir(context, LAST_PAGE);
	}

	public void setTTData(PiData piData) {
		mPiData = piData;
		AdTopDataPool adPool = AdTopDataPool.getInstance(parent.getContext());
		for (int i = 0; i < piData.items.size(); i++) {
			PiDataItem item = piData.items.get(i);
			// A banner takes the ad slot only when the pool has no top ad yet. Otherwise it falls
			// through and is shown as an ordinary card.
			if (item.getBanner() == 1 && adPool.getAdTop() == null) {
				addTopAd(item, i, adPool);
				continue;
			}
			// 长按提示只画在这一屏的第一张卡片上
			final ItemView itemView = new ItemView(parent.getContext(), item, imageLoader, theme, showPrompt && views.isEmpty());
			itemView.setTag(item);
			// Items already in the disliked ids are flagged and drawn in the unliked state from
			// the start.
			if (PiScrollView.isApper(item.id)) {
				item.setNoLick(true);
				itemView.unLike(true);
			}
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(itemView.data);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					FirstCollectionPopupWindow popup = parent.getFirstCollectionPopupWindow();
					popup.setDataItem(itemView.data);
					popup.setCurrentItemView(itemView);
					// showAsDropDown places the popup below the card. Moving it up by (card height
					// + popup height)/2 centers it on the card: for a 300-high card and a 100-high
					// popup, the offset is -200 and the popup's top sits 100 below the card's top.
					popup.showAsDropDown(itemView, (itemView.getWidth() - popup.getWidth()) / 2,
							-(itemView.getHeight() + popup.getHeight()) / 2);
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});
			addChild(itemView);
		}
	}

	/**
	 * 顶部广告：TouchView里放广告图和标题，套上TopAdFrameLayout处理点击
	 */
	private void addTopAd(PiDataItem item, int index, AdTopDataPool adPool) {
		Context context = parent.getContext();
		TouchView touchView = new TouchView(context);
		touchView.setTag(item);
		touchView.setBackgroundResource(theme == PiScrollView.THEME_BLACK ? R.drawable.main_item_bg_black : R.drawable.main_item_bg_white);
		PiImageView iv = new PiImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The item keeps its image view, so loadAdImage can later check and fill it.
		item.setIv(iv);
		touchView.addView(iv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView title = new TextView(context);
		title.setText(item.title);
		title.setSingleLine(true);
		title.setTextColor(Color.WHITE);
		title.setBackgroundColor(0x88000000);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setPadding(FlowResource.paddingDesc, FlowResource.paddingDesc, FlowResource.paddingDesc, FlowResource.paddingDesc);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, FlowResource.TITLE_TEXT_SIZE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		touchView.addView(title, lp);
		loadAdImage(item);

		TopAdFrameLayout adView = new TopAdFrameLayout(context, item.getNewsinfo(), theme, touchView);
		adView.setTag(item);
		adView.addView(touchView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addChild(adView);
		// The pool gets the ad together with its index in this screen's item list.
		adPool.setAdTop(item, index, adView);
	}

	private void loadAdImage(PiDataItem item) {
		// Items without an image URL, and images already shown, are skipped, so reloadImg only
		// refetches missing ones.
		if (StringTools.isNotEmpty(item.imgUrl) && item.getIv().getDrawable() == null) {
			imageLoader.get(item.composeUrl(), ImageLoader.getImageListener(item.getIv(), 0, 0));
		}
	}

	private void addChild(View view) {
		views.add(view);
		parent.addView(view);
	}

	/**
	 * 按条目的action打开：1链接页，0和2详情页(可在信息流已加载的各屏间翻页)
	 */
	private void open(PiDataItem item) {
		// lastClick is static and shared by all screens. Clicks at t and t + 800 ms open once; a
		// click at t + 1000 ms opens again.
		if (Math.abs(System.currentTimeMillis() - lastClick) < 1000) {
			return;
		}
		lastClick = System.currentTimeMillis();
		Context context = parent.getContext();
		FlowNewsinfo info = item.getNewsinfo();
		Intent intent;
		// An action outside 0, 1 and 2 opens nothing, but lastClick has already been updated.
		if (1 == info.getAction()) {
			intent = new Intent(context, WebActivity.class);
			intent.putExtra("web_url", info.getLinkUrl());
		} else if (0 == info.getAction() || 2 == info.getAction()) {
			intent = new Intent(context, NewsDetailActivity.class);
			intent.putExtra("mode", theme);
			intent.putExtra("apper", PiScrollView.apperIds);
			intent.putExtra("currentInfo", info);
			intent.putExtra("isNoLick", item.isNoLick);
			// The detail page gets the disliked ids and the whole loaded feed from DataPool.
			intent.putParcelableArrayListExtra("flowNews", DataPool.newInstance().getFlowNews());
		} else {
			return;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Children are measured exactly to their item sizes; width and height are only stored, and
	 * mHeight feeds isContainMe.
	 */
	public void Measure(int width, int height) {
		mWidth = width;
		mHeight = height;
		for (View view : views) {
			PiDataItem item = (PiDataItem) view.getTag();
			view.measure(View.MeasureSpec.makeMeasureSpec(item.width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(item.height, View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Only l and t are used. Each child sits at its item offset from them, and t is kept for
	 * isContainMe.
	 */
	public void Layout(int l, int t, int r, int b) {
		mTop = t;
		for (View view : views) {
			PiDataItem item = (PiDataItem) view.getTag();
			view.layout(l + item.x, t + item.y, l + item.x + item.width, t + item.y + item.height);
		}
	}

	/**
	 * A half-open range. For example, mTop 2000 with mHeight 1800 contains 2000 through 3799, but
	 * not 3800.
	 */
	public boolean isContainMe(int scrollY) {
		return scrollY >= mTop && scrollY < mTop + mHeight;
	}

	/** 重新加载没加载成功的图片 */
	public void reloadImg() {
		for (View view : views) {
			// The only other children this class adds are the top ad frames, whose image is
			// reloaded through their item.
			if (view instanceof ItemView) {
				((ItemView) view).loadBitmap();
			} else {
				loadAdImage((PiDataItem) view.getTag());
			}
		}
	}

	/**
	 * Only ItemViews are restyled; the top ad keeps the theme it was built with.
	 */
	public void changeTheme(int theme) {
		this.theme = theme;
		for (View view : views) {
			if (view instanceof ItemView) {
				((ItemView) view).changeTheme(theme);
			}
		}
	}

	public void onApper(String id, boolean isApper) {
		for (View view : views) {
			// Cards are matched by item id, and both the data flag and the card's look are
			// updated.
			if (view instanceof ItemView && ((ItemView) view).data.id.equals(id)) {
				((ItemView) view).data.setNoLick(isApper);
				((ItemView) view).unLike(isApper);
			}
		}
	}

	/** 保存这一屏的原始数据，下次启动时先显示 */
	public void saveToDiskCache() throws IOException {
		// Writes this screen's raw feed JSON to the lastpage file; an IOException goes to the
		// caller.
		StringTools.saveJsonStrToFile(mPiData.getFlowNews().toString(), lastPagePath(parent.getContext()));
	}

	/** 移出容器并释放卡片和图片 */
	public void onDetacheFromWindow() {
		for (View view : views) {
			parent.removeView(view);
			if (view instanceof ItemView) {
				ItemView itemView = (ItemView) view;
				// The card's bitmap is freed through the parent using the URL it was loaded with,
				// and then the card is released.
				parent.recycleBitmap(itemView.data.composeUrl(), 0, 0);
				itemView.release();
			}
		}
		// Clearing the list makes a second detach call a no-op.
		views.clear();
	}

	/** 只移出容器，图片留在缓存里 */
	public void onDetacheFromWindowStayBitmap() {
		// Unlike onDetacheFromWindow, this neither recycles bitmaps nor releases cards.
		for (View view : views) {
			parent.removeView(view);
		}
		views.clear();
	}
}
