// Stand-in for the Tencent location SDK's TencentLocation: the position the device reports.
package com.tencent.map.geolocation;

public interface TencentLocation {
	double getLongitude();

	double getLatitude();

	String getCity();

	String getStreet();
}
