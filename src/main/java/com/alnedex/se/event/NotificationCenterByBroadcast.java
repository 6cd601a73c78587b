/*
 * Keeps an in-process registry of java.util.Observable centers keyed by name, each created on the
 * first addObserver for its name, and also wraps sending a system broadcast intent.
 * postNotification finds the center under the lock but notifies outside it, so observers run on
 * the posting thread and can add or remove observers without blocking on this object.
 */
package com.alnedex.se.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 进程内的通知中心（按名称注册观察者），以及发给其它组件的广播
 */
public class NotificationCenterByBroadcast {

	private final Map<String, Center> centers = new HashMap<String, Center>();

	private static class Center extends Observable {
		void post(Object data) {
			// Observable.notifyObservers does nothing unless the changed flag is set first.
			setChanged();
			notifyObservers(data);
		}
	}

	public synchronized void addObserver(String name, Observer observer) {
		Center center = centers.get(name);
		if (center == null) {
			center = new Center();
			centers.put(name, center);
		}
		center.addObserver(observer);
	}

	public synchronized void removeObserver(String name, Observer observer) {
		Center center = centers.get(name);
		if (center != null) {
			center.deleteObserver(observer);
		}
	}

	/**
	 * 通知name下的所有观察者，data作为update的参数
	 */
	public void postNotification(String name, Object data) {
		Center center;
		synchronized (this) {
			center = centers.get(name);
		}
		// Posting to a name that never had an observer does nothing.
		if (center != null) {
			center.post(data);
		}
	}

	/**
	 * 发送系统广播：action为广播动作，name放在extra "name"中，data放在extra "data"中
	 */
	public void postBroadcast(Context context, String action, String name, Bundle data) {
		Intent intent = new Intent(action);
		intent.putExtra("name", name);
		if (data != null) {
			intent.putExtra("data", data);
		}
		context.sendBroadcast(intent);
	}

	public synchronized void release() {
		// Afterwards the next addObserver for any name starts a fresh center.
		for (Center center : centers.values()) {
			center.deleteObservers();
		}
		centers.clear();
	}
}
