// Stand-in for the Baidu location SDK's LocationClient: reports Android's last known position every scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private LocationManager lm;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run()
		{
			report();
			// Any positive span repeats here, even one under 1000 ms, whereas the real client
			// locates only once for spans below 1000.
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context)
	{
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public boolean isStarted()
	{
		return started;
	}

	public void start()
	{
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop()
	{
		started = false;
		handler.removeCallbacks(tick);
	}

	// 取GPS与网络定位中较新的一个
	private void report()
	{
		Location gps = option.openGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location l = (gps == null || (net != null && net.getTime() > gps.getTime())) ? net : gps;
		if (l == null) {
			return;
		}
		BDLocation location = new BDLocation(l.getLatitude(), l.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
