/*
 * Keeps app-wide state for the driver app: the last known location plus two string values, pn and
 * pd, that other code reads and writes through getters and setters. On startup, onCreate starts a
 * Baidu location client whose listener turns each fix into an Android Location and stores it
 * through setMyLocation. As a result, getMyLocation returns null until the first fix arrives and
 * the newest fix after that. It then installs CrashHandler with this application as context. A
 * LocationManager-based GPS path with its own listeners is declared alongside the Baidu one.
 */
package com.lorlanex.driver_ez.application;

import android.app.Application;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 
 *	全局变量存储类
 */
public class App extends Application {

    /**
     * Written from the Baidu listener callback and read through getMyLocation; holds only latitude
     * and longitude, with no time, accuracy or altitude.
     */
    private Location myLocation = null;
	private String pn = null;
	private String pd = null;
	
	public LocationClient mLocationClient = null;
	/**
	 * 百度地图定位
	 */
	public BDLocationListener blistener = new BDLocationListener() {
		@Override
		public void onReceivePoi(BDLocation location) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null result is skipped, so the previously stored location stays in place rather
			// than being cleared.
			if (null != location) {
				// The copied coordinates are in the coordinate type set in getBLocation
				// ("bd09ll"), not raw GPS values; the provider name is just the tag "b".
				Location l = new Location("b");
				l.setLatitude(location.getLatitude());
				l.setLongitude(location.getLongitude());
				setMyLocation(l);
				System.out.println("myLocation get :" + location);
			}
		}
	};

	/**
	 * 开启百度定位服务
	 */
	private void getBLocation(){
        //定位初始化    
        mLocationClient = new LocationClient(this);  
        // The listener is registered before start so that the very first fix already reaches
        // blistener.
        mLocationClient.registerLocationListener(blistener);   
        if (!mLocationClient.isStarted()) {    
			LocationClientOption option = new LocationClientOption();
			option.setAddrType("all");//返回的定位结果包含地址信息
			option.setOpenGps(true);  //打开gps
			option.setPoiExtraInfo(true);//是否需要POI的电话和地址等详细信息
			option.setCoorType("bd09ll");//返回的定位结果是百度经纬度,默认值gcj02
			// With a 5000 ms span, the client asks for a fix every five seconds, and each
			// delivered fix replaces myLocation.
			option.setScanSpan(5000);//设置发起定位请求的间隔时间为5000ms
			option.setPoiDistance(500);//poi查询距离
			option.setPoiExtraInfo(true);    //是否需要POI的电话和地址等详细信息
			option.setPriority(1);    //设置定位优先级
			option.setPoiNumber(10); //返回的POI个数
			option.disableCache(true);
			mLocationClient.setLocOption(option);
            // Starting the client begins periodic callbacks into blistener.onReceiveLocation.
            mLocationClient.start();
        }
	}
	
	/**
	 * GPS LISTENER
	 */
	private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {

		@Override
		public void onGpsStatusChanged(int event) {
			// 创建一个卫星状态对象
			GpsStatus status = lm.getGpsStatus(null);
			// The freshly read status is handed over together with the event code that triggered
			// the callback.
			updateGpsStatus(event, status);
		}
	};

	private void updateGpsStatus(int event, GpsStatus status) {

	}

	/**
	 * LocationManager
	 */
	LocationManager lm;

	LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			default: {

				break;
			}
			}
		}
	};
	
	
	/**
	 * 打开GPS定位服务
	 */
	private void getGpsLocation() {
		// 判断GPS模块是否开启
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// 为获取地理位置信息时设置查询条件
			Criteria criteria = new Criteria();
			// 设置定位精确度
			criteria.setAccuracy(android.location.Criteria.ACCURACY_FINE);
			// 设置是否需要海拔信息
			criteria.setAltitudeRequired(false);
			// 设置是否需要方位信息
			criteria.setBearingRequired(false);
			// 设置是否允许运营商收费
			criteria.setCostAllowed(true);
			// 设置对电源的需求
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			// With enabledOnly set to true, only an enabled provider matching the criteria is
			// returned; updates are then requested from it every 500 ms with no minimum distance.
			String bestProvider = lm.getBestProvider(criteria, true);
			// 绑定监听，更新周期500毫秒，最小距离0，最后一个参数是位置监听器
			lm.requestLocationUpdates(bestProvider, 500, 0, listener);
		}
	}

	
	
	public void setMyLocation(Location mylocation) {
		this.myLocation = mylocation;
	}

	public Location getMyLocation() {
		return myLocation;
	}
	
	public void setPn(String pubNum){
		this.pn = pubNum;
	}
	
	public String getPn(){
		return pn;
	}
	
	public void setPd(String pd) {
        this.pd = pd;
    }
	
	public String getPd() {
        return pd;
    }
	
	@Override
	public void onCreate() {
		// Location tracking starts before the crash handler is installed.
		getBLocation();
		initErrorHandler();
	}
	
	private void initErrorHandler(){
	    // The CrashHandler singleton is initialised with the application as its context.
	    CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);
    }
	
}
