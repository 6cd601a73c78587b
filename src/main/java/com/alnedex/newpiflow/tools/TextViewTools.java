/*
 * Converts a size in dp to pixels and sets it in pixel units; the Button and EditText methods
 * forward to the TextView one.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnedex.se.tools.DensityUtil;

/**
 * 以dp给出字号，换算成像素后按COMPLEX_UNIT_PX设置，不受系统字体缩放影响
 */
public class TextViewTools {

	public static void setTextViewSizeByComplexUnitPx(Context context, TextView tv, float dp) {
		// Pixel units bypass sp scaling, so the system font size setting does not change the
		// result.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(context, dp));
	}

	public static void setButtonTextSizeByComplexUnitPx(Context context, Button btn, float dp) {
		setTextViewSizeByComplexUnitPx(context, btn, dp);
	}

	public static void setEditTextSizeByComplexUnitPx(Context context, EditText et, float dp) {
		setTextViewSizeByComplexUnitPx(context, et, dp);
	}
}
