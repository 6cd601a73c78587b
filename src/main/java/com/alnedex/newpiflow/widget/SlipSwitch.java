/*
 * A Switch subclass that adds no behavior; the two-argument constructor lets layouts inflate it.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 滑动开关
 */
public class SlipSwitch extends Switch {

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
