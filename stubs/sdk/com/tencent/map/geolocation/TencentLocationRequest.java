// Stand-in for the Tencent location SDK's TencentLocationRequest: the device stand-in reports the
// same position whatever is asked, so the settings are only taken.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		return this;
	}

	public TencentLocationRequest setRequestLevel(int level) {
		return this;
	}

	public void setQQ(String qq) {
	}

	public void setAllowCache(boolean allowCache) {
	}
}
