/*
 * Tracks the device position from two sources, the system LocationManager and the Baidu
 * LocationClient, and draws it on a Baidu MapView. Both listeners store their latest fix and call
 * initLocation. initLocation uses the GPS fix if one arrived in the last 4 seconds and otherwise
 * falls back to the Baidu fix. The chosen Location is posted to the handler, if there is one, and
 * shown as a location overlay; the map is centred on it the first time. The constructor only gets
 * the LocationManager: getGpsLocation and getBLocation register the sources, and the close methods
 * remove them.
 */
package com.lorlanex.driver_ez.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Date;

public class MyMapLocation
{
	private MapView mapView;
	private Handler handler;
	private LocationManager lm;
	private boolean isFirst = true;
	private Location glocation;
	//最近一次GPS定位的时间,超过4秒没有更新则使用百度定位
	public long getGpsTime =new Date().getTime();
	private BDLocation blocation;
	private Location clocation;
	private Context context;
	
	

	public LocationClient mLocationClient = null;

	// GPS定位监听器
	LocationListener listener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
			switch (status)
			{
				case LocationProvider.AVAILABLE:// 当前GPS状态为可见状态
					break;
				case LocationProvider.OUT_OF_SERVICE:// 当前GPS状态为服务区外状态
					break;
				case LocationProvider.TEMPORARILY_UNAVAILABLE:// GPS状态为暂停服务状态
					break;
			}
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onLocationChanged(Location location)
		{
			if (location != null)
			{
				glocation = location;
				getGpsTime = new Date().getTime();
				// 获取定位成功, 显示当前位置图标
				initLocation();
			}
		}
	};

	public BDLocationListener blistener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location != null) {
				blocation = location;
				// 获取定位成功, 显示当前位置图标
				initLocation();
			}
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	};

	// 定位初始化
	private void initLocation() {
		int flat=0;
		// 4秒内有GPS定位则使用GPS定位,否则使用百度定位
		long endTime = new Date().getTime();
		// This Baidu branch runs only when more than 4 s have passed since the last GPS fix. That
		// cannot happen right after onLocationChanged resets getGpsTime, so the branch is reached
		// from onReceiveLocation, after blocation has been set.
		if (endTime - getGpsTime > 1000 * 4) {
			flat=0;
			clocation = new Location("b");
			clocation.setLatitude(blocation.getLatitude());
			clocation.setLongitude(blocation.getLongitude());
		} else {
			flat=1;
			clocation = null;
			if (glocation != null) {
				clocation = glocation;
				// This relabels the stored glocation object itself. The provider string tells
				// handler receivers which source was chosen: "l" for GPS or "b" for Baidu.
				clocation.setProvider("l");
			}
		}
		
		if (clocation != null) {
			double lng = clocation.getLongitude();
			double lat = clocation.getLatitude();

			if (handler != null) {
				Message msg = new Message();
				msg.obj = clocation;
				handler.sendMessage(msg);
			}

			MyLocationOverlay myLocation = new MyLocationOverlay(mapView);

			LocationData locData = new LocationData();

			// GeoPoint takes whole micro-degrees: a latitude of 40.25 becomes 40250000, and
			// anything below 1e-6 degree is dropped.
			GeoPoint point = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));

			// GPS坐标需转换为百度坐标
			if (flat != 0) {
				// Only the GPS fix is converted, because the Baidu client is set up for bd09ll
				// coordinates and its fix is already in map coordinates.
				point = CoordinateConvert.fromWgs84ToBaidu(point);
			}

			locData.latitude = point.getLatitudeE6() / 1.0e6;
			locData.longitude = point.getLongitudeE6() / 1.0e6;
			locData.direction = 2.0f;
			myLocation.setData(locData);
			// A new overlay is added on every fix.
			mapView.getOverlays().add(myLocation);
			mapView.refresh();

			if (isFirst) {
				mapView.getController().animateTo(point);
				isFirst = false;
			}
		}
	}

	// 关闭GPS定位
	private void closeGpsLocation() {
		if (listener != null) {
			lm.removeUpdates(listener);
			// Setting the listener to null makes a second close call do nothing.
			listener = null;
		}
	}

	// 开启GPS定位
	private void getGpsLocation() {
		// 开启System定位
		boolean gpsEnable = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (gpsEnable) {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
			criteria.setAltitudeRequired(false);// 是否要求海拔
			criteria.setBearingRequired(false);// 是否要求方位
			criteria.setCostAllowed(true);// 是否允许开销
			criteria.setPowerRequirement(Criteria.POWER_LOW);// 低耗电量
			// 为获取地理位置信息时设置查询条件
			String bestProvider = lm.getBestProvider(criteria, true);

			// Asks the best enabled provider that matches the criteria for updates every 500 ms,
			// with no minimum distance. Nothing is requested when the GPS provider is off.
			lm.requestLocationUpdates(bestProvider, 500, 0, listener);
		}
	}

	// 关闭百度定位
	private void closeBLocation()
	{
		if(mLocationClient!=null){
			mLocationClient.stop();
		}
	}

	// 开启百度定位
	private void getBLocation()
	{
		mLocationClient = new LocationClient(context); // 声明LocationClient类
		mLocationClient.registerLocationListener(blistener); // 注册监听函数
		if (!mLocationClient.isStarted()) {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true); // 打开gps
			option.setPoiExtraInfo(true);
			option.setCoorType("bd09ll"); // 设置坐标类型
			// The Baidu client delivers a fix every 5000 ms, each one to blistener.
			option.setScanSpan(5000);
			option.setPoiDistance(500);
			option.setPoiExtraInfo(true);
			option.setPriority(1); // GPS优先
			option.setPoiNumber(10);
			option.disableCache(true);
			mLocationClient.setLocOption(option);
			mLocationClient.start();
		}
	}
	
	


	public MyMapLocation(final MapView mapView, final Handler handler, Context context)
	{
		this.mapView = mapView;
		this.handler = handler;
		this.context =  context;
		lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	}

	
	public void initBLocation(final MapView mapView, final Handler handler)
	{

	}

	
}
