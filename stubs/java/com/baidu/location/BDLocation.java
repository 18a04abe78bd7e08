// Stand-in for the Baidu location SDK: one location result. It is built by LocationClient from
// an android.location.Location, or with TypeCriteriaException when no fix is to be had.
package com.baidu.location;

import android.location.Location;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix: location is off or no provider has a location. */
	public static final int TypeCriteriaException = 62;
	/** A fix from the network (or passive) provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;

	/**
	 * With no fix, latitude and longitude stay 0.0 here, unlike the Baidu SDK, which reports
	 * 4.9E-324 for them.
	 */
	BDLocation(int locType) {
		this.locType = locType;
	}

	BDLocation(Location location) {
		this(android.location.LocationManager.GPS_PROVIDER.equals(location.getProvider())
				? TypeGpsLocation : TypeNetWorkLocation);
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
