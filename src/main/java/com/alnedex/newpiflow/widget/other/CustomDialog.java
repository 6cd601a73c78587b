/*
 * A plain Dialog with the default theme, made from a context alone.
 */
package com.alnedex.newpiflow.widget.other;

import android.app.Dialog;
import android.content.Context;

/**
 * 设置菜单里的提示对话框；菜单关闭时随之关闭
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}
}
