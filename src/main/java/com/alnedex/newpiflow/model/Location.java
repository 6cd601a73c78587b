/*
 * Parcelable value object for a location result, holding longitude, latitude, province and street
 * as strings. writeToParcel and the private Parcel constructor must use the same field order (lon,
 * lat, pro, street), or the fields come back swapped.
 */
package com.alnedex.newpiflow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 定位结果：经度、纬度、省份（城市）、街道，随 LOCATION_SUCCESS 广播发给新闻流
 */
public class Location implements Parcelable {
	private String lon;
	private String lat;
	private String pro;
	private String street;

	public Location() {
	}

	private Location(Parcel in) {
		// Reads in the order writeToParcel wrote; null strings round-trip as null.
		lon = in.readString();
		lat = in.readString();
		pro = in.readString();
		street = in.readString();
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(lon);
		dest.writeString(lat);
		dest.writeString(pro);
		dest.writeString(street);
	}

	/**
	 * Parcelable requires this public static CREATOR field for unmarshalling.
	 */
	public static final Creator<Location> CREATOR = new Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			return new Location[size];
		}
	};
}
