/*
 * Two small helpers for the news flow: splitting items into two columns, and starting an activity
 * from a given context.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.model.KnapsackProblem;
import com.alnedex.newpiflow.model.PiDataItem;

import java.util.ArrayList;

public class OtherUtils {

	/**
	 * 分配左右两列：用背包算法挑出高度之和最接近总高度一半的条目放左列(left = true)，其余放右列
	 */
	public static void sortByai(Context context, ArrayList<PiDataItem> data) {
		// Sums the heights as an int; with heights 100, 200 and 300 the target is 600 / 2 = 300,
		// using integer division.
		int total = 0;
		for (PiDataItem item : data) {
			total += item.height;
		}
		new KnapsackProblem(data, total / 2).solve();
	}

	/**
	 * 从信息流(可能在Launcher进程中)打开本应用的页面
	 */
	public static void startActivityForProcess(Intent intent, Context context) {
		// A non-activity context needs FLAG_ACTIVITY_NEW_TASK on the intent for this call.
		context.startActivity(intent);
	}
}
