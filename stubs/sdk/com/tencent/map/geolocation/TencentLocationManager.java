// Stand-in for the Tencent location SDK's TencentLocationManager, a plain device: every request
// reports one fixed position to its listener on the main looper, unless removed before.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class TencentLocationManager {
	private static TencentLocationManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

	private static final TencentLocation POSITION = new TencentLocation() {
		public double getLongitude() {
			return 113.9345;
		}

		public double getLatitude() {
			return 22.5329;
		}

		public String getCity() {
			return "深圳市";
		}

		public String getStreet() {
			return "科技园路";
		}
	};

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		listeners.add(listener);
		// Posts one report only, whereas the real SDK keeps reporting at the request's interval
		// until removeUpdates is called.
		handler.post(new Runnable() {
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(POSITION, 0, "OK");
				}
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		listeners.remove(listener);
	}
}
