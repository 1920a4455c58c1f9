/*
 * Map screen showing where drivers are. onCreate starts the map manager, sets the zoom and centres
 * on the position saved in preferences, then sends one request for driver locations on a
 * background thread. The answer comes back through response() to a Handler on the main thread,
 * which rebuilds a single marker overlay from the list. onDestroy tears down the map view first
 * and then the manager.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.DriverStatus;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.util.MyOverlay;

import java.util.HashMap;
import java.util.List;

/**
 * 司机分布地图：显示请求5返回的司机位置
 */
public class MainIndexMap extends Activity implements Request.ReceiveDataListener {
	private BMapManager mBMapMan = null;
	private MapView mapView = null;

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is initialised before setContentView, so the MapView in the layout is
		// inflated after the manager exists.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		setContentView(R.layout.main_tab_index_map);
		mapView = (MapView) findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController();
		mapController.setZoom(12);
		// 以司机自己的位置为中心
		SharedPreferences pref = getSharedPreferences("lorlanex", MODE_PRIVATE);
		// Coordinates are stored as ints on the GeoPoint scale of degrees times one million, under
		// the keys "latitude" and "longtitude".
		int lat = pref.getInt("latitude", 0);
		int lng = pref.getInt("longtitude", 0);
		// 0 is the default for a missing key, so if either value is 0 the map keeps its default
		// centre.
		if (lat != 0 && lng != 0) {
			mapController.setCenter(new GeoPoint(lat, lng));
		}
		Request request = RequestFactory.createRequest(RequestFactory.REQ_CAR, this, this, new HashMap<String, Object>());
		new NetThread(request, this).start();
	}

	@Override
	protected void onDestroy() {
		// The view is destroyed before the manager. The manager reference is then nulled, so a
		// second call skips it.
		mapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		if (data != null) {
			Message msg = handler.obtainMessage(request.getRequestType());
			msg.obj = data;
			handler.sendMessage(msg);
		} else {
			Log.i("handler..", "data == null");
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData result = (ResultData) msg.obj;
			// Only a successful driver-location answer redraws the map; anything else leaves the
			// current markers.
			if (result.ismSuccess() && msg.what == RequestFactory.REQ_CAR) {
				List<DriverStatus> drivers = (List<DriverStatus>) result.getResult();
				// 司机位置点图层
				MyOverlay overlay = new MyOverlay(getResources().getDrawable(R.drawable.map_source_point), mapView);
				// Clearing first keeps exactly one overlay however many answers arrive.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(overlay);
				for (int i = 0; i < drivers.size(); i++) {
					DriverStatus driver = drivers.get(i);
					// Degrees become integer microdegrees by truncation, for example 31.2304567
					// becomes 31230456.
					GeoPoint geoPoint = new GeoPoint((int) (driver.getLatitude() * 1E6), (int) (driver.getLongitude() * 1E6));
					// Each marker carries the driver's ln as its title and ss as its snippet.
					overlay.addItem(new OverlayItem(geoPoint, driver.getLn(), driver.getSs()));
				}
				// Redraws the map so the new markers appear.
				mapView.refresh();
			}
		}
	};
}
