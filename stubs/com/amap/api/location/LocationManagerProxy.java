package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's legacy LocationManagerProxy: hands the requests on to
 * Android's LocationManager ("lbs" is its network provider) and delivers AMapLocation fixes on the
 * main thread, the last known one soon after the request. Without the location permission it
 * delivers nothing.
 */
public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** GPS is never used: fixes come from the provider named in the request. */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener l) {
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				l.onLocationChanged(new AMapLocation(location));
			}
		};
		try {
			manager.requestLocationUpdates(name, minTime, minDistance, forward, Looper.getMainLooper());
			listeners.add(forward);
			final Location last = manager.getLastKnownLocation(name);
			if (last != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						forward.onLocationChanged(last);
					}
				});
			}
		} catch (SecurityException | IllegalArgumentException e) {
		}
	}

	/** Stops all updates; safe to call again. */
	public void destory() {
		handler.removeCallbacksAndMessages(null);
		for (LocationListener l : listeners) {
			manager.removeUpdates(l);
		}
		listeners.clear();
	}
}
