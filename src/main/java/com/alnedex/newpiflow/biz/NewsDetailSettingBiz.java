/*
 * Builds and caches the detail page's font size and brightness popups, each a titled SeekBar made
 * by createSeekBarPopup, and holds a settings popup set from outside. Slider moves made by the
 * user are saved through Tools.setInformain and passed to the registered listener. Each getter
 * re-syncs its slider to the current value on every call. release dismisses any popup that is
 * showing and drops both listeners.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.widget.other.DetailMoreSettingDialog;
import com.alnedex.se.tools.Tools;

/**
 * 详情页设置：设置弹窗、字号弹窗和亮度弹窗
 */
public class NewsDetailSettingBiz {

	/** 字号范围 */
	private static final int MIN_FONTSIZE = 12;
	/**
	 * The slider covers 0 to 12, which is added to MIN_FONTSIZE.
	 */
	private static final int MAX_FONTSIZE = 24;
	/** 亮度保存值范围（系统亮度减30，见NewsDetailActivity.getSystemLight） */
	private static final int MAX_LIGHT = 225;

	public interface OnPopLightSetListener {
		void setLight(int percent);
	}

	private Context mContext;
	/**
	 * Read each time the font popup is fetched, to position its slider.
	 */
	private int fontSize;
	private OnPopLightSetListener lightSetListener;
	private DetailMoreSettingDialog.MoreSettingTypeChange fontSizeChange;
	private PopupWindow mSettingPopupWindow;
	private PopupWindow mTextSizePopupWindow;
	private PopupWindow mLightPopupWindow;

	public NewsDetailSettingBiz(Context context) {
		mContext = context;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setLightSetListener(OnPopLightSetListener listener) {
		lightSetListener = listener;
	}

	/**
	 * 字号弹窗改变字号时通知的页面
	 */
	public void setFontSizeChange(DetailMoreSettingDialog.MoreSettingTypeChange fontSizeChange) {
		this.fontSizeChange = fontSizeChange;
	}

	public PopupWindow getmSettingPopupWindow() {
		return mSettingPopupWindow;
	}

	public void setmSettingPopupWindow(PopupWindow settingPopupWindow) {
		mSettingPopupWindow = settingPopupWindow;
	}

	public PopupWindow getmTextSizePopupWindow() {
		if (mTextSizePopupWindow == null) {
			// Created once and reused; a max of 12 maps progress 0..12 to sizes 12..24.
			mTextSizePopupWindow = createSeekBarPopup(R.string.detail_text_size, MAX_FONTSIZE - MIN_FONTSIZE,
					new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							if (fromUser) {
								// Progress 6 gives size 18. Only drags by the user save and
								// notify, so the setProgress call below does not echo back.
								int size = MIN_FONTSIZE + progress;
								Tools.setInformain("fontSize", size, mContext);
								if (fontSizeChange != null) {
									fontSizeChange.changeTextSize(size);
								}
							}
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});
		}
		((SeekBar) mTextSizePopupWindow.getContentView().findViewById(R.id.detail_popup_seekbar)).setProgress(fontSize - MIN_FONTSIZE);
		return mTextSizePopupWindow;
	}

	public PopupWindow getmLightPopupWindow() {
		if (mLightPopupWindow == null) {
			mLightPopupWindow = createSeekBarPopup(R.string.detail_light, MAX_LIGHT, new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						// The raw progress, 0 to 225, is saved and passed on as it is.
						Tools.setInformain("lightSet", progress, mContext);
						if (lightSetListener != null) {
							lightSetListener.setLight(progress);
						}
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		((SeekBar) mLightPopupWindow.getContentView().findViewById(R.id.detail_popup_seekbar)).setProgress(Tools.getInformain("lightSet", MAX_LIGHT / 2, mContext));
		return mLightPopupWindow;
	}

	private PopupWindow createSeekBarPopup(int titleRes, int max, SeekBar.OnSeekBarChangeListener listener) {
		// Inflated with no parent, because the popup supplies its own window.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.detail_seekbar_popup, null);
		((TextView) contentView.findViewById(R.id.detail_popup_title)).setText(titleRes);
		SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.detail_popup_seekbar);
		seekBar.setMax(max);
		seekBar.setOnSeekBarChangeListener(listener);
		PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow on older platforms only dismisses on an
		// outside touch when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		return popupWindow;
	}

	public void release() {
		// The popups are kept rather than nulled, so the getters reuse them.
		PopupWindow[] popups = { mSettingPopupWindow, mTextSizePopupWindow, mLightPopupWindow };
		for (PopupWindow popup : popups) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
		}
		// The listeners are cleared so the popups no longer call back into the page.
		lightSetListener = null;
		fontSizeChange = null;
	}
}
