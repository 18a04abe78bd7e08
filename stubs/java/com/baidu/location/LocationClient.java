// Stand-in for the Baidu location SDK: the location client. It hands on to Android's own
// LocationManager. start() delivers the last known location (GPS, then network, then passive
// provider) to the registered listeners on the main thread, or a result with
// BDLocation.TypeCriteriaException when there is none; with a scan span set it also asks the
// enabled GPS and network providers for updates and delivers each one until stop().
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mUpdateListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(new BDLocation(location));
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		Location last = null;
		try {
			for (int i = 0; i < PROVIDERS.length && last == null; i++) {
				last = mLocationManager.getLastKnownLocation(PROVIDERS[i]);
			}
			// Any positive span starts updates at that interval, unlike the Baidu SDK, where a
			// nonzero span below 1000 ms does not take effect.
			if (mOption.scanSpan > 0) {
				for (int i = 0; i < 2; i++) {
					if (mLocationManager.isProviderEnabled(PROVIDERS[i])) {
						mLocationManager.requestLocationUpdates(PROVIDERS[i], mOption.scanSpan, 0,
								mUpdateListener, Looper.getMainLooper());
					}
				}
			}
		} catch (SecurityException e) {
			// No location permission: the same as having no fix.
		}
		final BDLocation result = last != null ? new BDLocation(last)
				: new BDLocation(BDLocation.TypeCriteriaException);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(result);
			}
		});
	}

	public void stop() {
		mStarted = false;
		mLocationManager.removeUpdates(mUpdateListener);
	}

	private void deliver(BDLocation location) {
		if (!mStarted) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
