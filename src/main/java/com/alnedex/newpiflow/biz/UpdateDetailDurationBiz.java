/*
 * Collects detail-page duration records in one shared list and sends them in a single batch. add
 * stores a copy of each non-null record. update posts the whole list through PiflowInfoManager and
 * then empties it, and clear drops the entries without sending them.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;

import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.DetailDuration;

import java.util.ArrayList;

public class UpdateDetailDurationBiz {

	private static UpdateDetailDurationBiz biz;
	private ArrayList<DetailDuration> detailDurations = new ArrayList<DetailDuration>();

	private UpdateDetailDurationBiz() {
	}

	public static UpdateDetailDurationBiz getInstance() {
		if (biz == null) {
			biz = new UpdateDetailDurationBiz();
		}
		return biz;
	}

	public void add(DetailDuration detailDuration) {
		if (detailDuration != null) {
			// Copying the five fields means later changes to the caller's object do not alter the
			// queued record.
			DetailDuration dd = new DetailDuration();
			dd.setCount(detailDuration.getCount());
			dd.setDuration(detailDuration.getDuration());
			dd.setId(detailDuration.getId());
			dd.setSrc(detailDuration.getSrc());
			dd.setType(detailDuration.getType());
			detailDurations.add(dd);
		}
	}

	public void clear() {
		detailDurations.clear();
	}

	public ArrayList<DetailDuration> getDetailDurations() {
		return detailDurations;
	}

	public void update(Context context) {
		// Nothing is sent for an empty list. After the call, the shared list is emptied for the
		// next batch.
		if (detailDurations.size() > 0) {
			new PiflowInfoManager(context).updateDetailDuration(detailDurations);
			detailDurations.clear();
		}
	}
}
