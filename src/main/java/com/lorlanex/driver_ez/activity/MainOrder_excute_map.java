/*
 * Shows a map for one order in one of three modes, chosen by the "operate" intent extra: nearby
 * partners, the route from the current position to the order's start address, or the route from
 * the start address to the destination. onCreate sets up the map manager. Then initUI reads the
 * saved map center and the intent extras, initRoad registers the driving-route search listener,
 * and initData starts the work for the chosen mode. The position arrives only through the
 * "com.new.gps" broadcast, and the first fix reruns initData because the partner and start-route
 * modes do nothing without one. Partner results return through response() and handler, route
 * searches go through road_handler and the search listener, and each result replaces every overlay
 * on the map.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKRouteAddrResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.data.Partner;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.util.MyOverlay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainOrder_excute_map extends Activity implements Request.ReceiveDataListener{
	 private BMapManager mBMapMan=null;
	 private MapView mapView = null;
	 private SharedPreferences pref;
	 private TextView titleView;
	 private MyLocationOverlay myLocationOverlay = null;
	 private boolean isFirst = true;
	 private MKSearch searchModel;
	 /**
	  * Mode read from the intent and matched against the OPERATE_ constants of MainOrder_excute; a
	  * value matching none of them leaves initData doing nothing.
	  */
	 private int operate;
	 /**
	  * Latest fix from the broadcast; it stays null until the first one arrives, and that gates
	  * both the partner request and the start-route search.
	  */
	 private Location location;
	 private Order order;
	public void back(View v){
		finish();
	}
	/**
	 * Runs once from onCreate and again on the first location fix, so the destination-route
	 * search, which needs no fix, can be issued twice.
	 */
	public void initData(){
		switch (operate) {
		case MainOrder_excute.OPERATE_PARTNER://同伴
			titleView.setText("同伴");
			if(location!=null){
				Map<String,Object> maps=new HashMap<String,Object>();
				maps.put("on", order.getOn());
				// Longitude comes first in the "gs" value, joined by a comma, e.g.
				// "121.473701,31.230416".
				maps.put("gs", location.getLongitude()+","+location.getLatitude());
				maps.put("gt", "l");
				maps.put("ss", "");
				// The activity is passed as both context and listener, so the reply comes back
				// through response() below.
				Request request=RequestFactory.createRequest(RequestFactory.REQ_FIND_PARTNER, MainOrder_excute_map.this, MainOrder_excute_map.this, maps);
				NetThread netThread=new NetThread(request,this);
				netThread.start();
			}
			break;
		case MainOrder_excute.OPERATE_BEGINROAD://出发线路
			titleView.setText("出发线路");
			// Route work is posted to road_handler rather than run inline; message 0 needs a fix,
			// and the empty message 1 carries no POI, so the destination is searched by the
			// order's destination text.
			road_handler.sendEmptyMessage(0);
			break;
		case MainOrder_excute.OPERATE_ENDROAD://目的线路
			titleView.setText("目的线路");
			road_handler.sendEmptyMessage(1);
			break;
		}
	}
	public void initRoad(){
		myLocationOverlay = new MyLocationOverlay(mapView);
		mapView.getOverlays().add(myLocationOverlay);
		searchModel=new MKSearch();
		searchModel.setDrivingPolicy(1);
		// The listener is bound to mBMapMan, so initRoad has to run after onCreate has created and
		// initialized the manager.
		searchModel.init(mBMapMan, new MKSearchListener(){
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				// When the search fails but both the start and end candidate lists are non-empty,
				// it is retried with the first candidate of each as exact points; any other
				// failure, including a null result, only shows the not-found toast.
				if (error != 0 || res == null) {
					MKRouteAddrResult resAddr = res != null ? res.getAddrResult() : null;

					if (resAddr != null && resAddr.mStartPoiList != null && resAddr.mEndPoiList != null
							&& resAddr.mStartPoiList.size() > 0
							&& resAddr.mEndPoiList.size() > 0) {
						// 起终点有歧义时取第一个候选点重新搜索
						MKPlanNode st = new MKPlanNode();
						MKPlanNode en = new MKPlanNode();
						st.pt = resAddr.mStartPoiList.get(0).pt;
						en.pt = resAddr.mEndPoiList.get(0).pt;
	
						searchModel.drivingSearch(null, st, null, en);
						return;
					}
					Toast.makeText(MainOrder_excute_map.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				RouteOverlay routeOverlay = new RouteOverlay(MainOrder_excute_map.this, mapView);
				// Only the first route of the first plan is drawn.
				MKRoute route = res.getPlan(0).getRoute(0);
				int distance=route.getDistance();
				// Splits metres into whole kilometres and a three-digit remainder: 12345 gives
				// "12.345", and 5007 gives "5.007" because %03d pads the remainder.
				String juli=String.valueOf(distance / 1000) + "." + String.format("%03d", distance % 1000);
				System.out.println("距离:"+juli+"公里"+"---节点数量:"+route.getNumSteps());
				for(int i=0;i<route.getNumSteps();i++){
					MKStep step=route.getStep(i);
					System.out.println("节点信息："+step.getContent());
				}
				routeOverlay.setData(route);
				// Clearing also drops the my-location overlay added in initRoad and any partner
				// markers, so only this route remains.
				mapView.getOverlays().clear();
				mapView.getOverlays().add(routeOverlay);
				mapView.invalidate();
				mapView.getController().animateTo(res.getStart().pt);
				mapView.refresh();
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type,int error) {
				// 错误号可参考MKEvent中的定义
				if (error == 100) {
					Toast.makeText(MainOrder_excute_map.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
					return;
				} else if (error == 0 && res != null) {
					if(res.getAllPoi().size()>0){
						MKPoiInfo info=res.getAllPoi().get(0);
						Message msg=new Message();
						msg.obj=info;
						msg.what=1;
						road_handler.sendMessage(msg);
					}
				} else {
					Toast.makeText(MainOrder_excute_map.this, "搜索出错啦..", Toast.LENGTH_LONG)
							.show();
				}
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				
			}});
	}
	public void initUI(){
		titleView=(TextView) findViewById(R.id.title);
		pref=MainOrder_excute_map.this.getSharedPreferences("lorlanex", Context.MODE_PRIVATE);
		mapView = (MapView)findViewById(R.id.bmapsView);
		mapView.setBuiltInZoomControls(true);
        MapController mapController = mapView.getController();
        mapController.setZoom(12);
        
    	// The saved center is read as integer microdegrees, and a zero in either value counts as
    	// unset, so the map keeps its default center.
    	if (pref.contains("latitude")&&pref.contains("longtitude")) {
    		
    		
		int lat=pref.getInt("latitude", 0);
		int lng=pref.getInt("longtitude", 0);
		if (lat!=0&&lng!=0) {
			GeoPoint mapCenter = new GeoPoint(lat, lng);
			mapController.setCenter(mapCenter);
		}
	}
    	// Both extras are read here, so initRoad and initData must come after initUI.
    	operate=getIntent().getIntExtra("operate", 0);
		order=(Order)getIntent().getSerializableExtra("order");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        mBMapMan=new BMapManager(getApplication());
        mBMapMan.init("YOUR_BAIDU_MAP_KEY", new MyGeneralListener());
        setContentView(R.layout.main_tab_order_excute_map);
        initUI();
        initRoad();
        initData();
    }
	@Override
    protected void onDestroy(){
    	// The map view is destroyed before the manager it was created under.
    	mapView.destroy();
    	if(mBMapMan != null){
    		mBMapMan.destroy();
    		mBMapMan=null;
    	}
		super.onDestroy();
    }
	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so fixes are received only while the screen is
		// in front.
		unregisterReceiver(broadcastReceiver);
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.new.gps");
		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * 创建定位监听器
	 */
	protected BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.new.gps".equals(intent.getAction())){
				// Only the first fix triggers initData; later fixes just replace location, so
				// drawn routes do not follow the driver.
				if (location==null) {
					location=intent.getParcelableExtra("location");
					initData();
				}
				location=intent.getParcelableExtra("location");
			}
		}
		
	};
	class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is "+ iError);
			Toast.makeText(MainOrder_excute_map.this, "您的网络出错啦！",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is "+ iError);
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(MainOrder_excute_map.this,"请在BMapApiDemoApp.java文件输入正确的授权Key！",Toast.LENGTH_LONG).show();
			}
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// msg.what holds the request type set in response(); only a successful
			// REQ_FIND_PARTNER result is drawn, and anything else is ignored.
			ResultData result = (ResultData) msg.obj;
				if (result.ismSuccess()){
				switch (msg.what) {
				case RequestFactory.REQ_FIND_PARTNER:
					List<Partner> partners=(List<Partner>)result.getResult();
					// 同伴位置点图层
					Drawable kzr=getResources().getDrawable(R.drawable.map_source_point);
		        	MyOverlay kzrOverlay=new MyOverlay(kzr,mapView);
		        	// Clearing removes any drawn route and the my-location overlay, leaving only
		        	// the partner markers.
		        	mapView.getOverlays().clear();
		        	mapView.getOverlays().add(kzrOverlay);
		        	for(int i=0;i<partners.size();i++){
		        		Partner partner=partners.get(i);
		        		// Partner degrees are scaled to integer microdegrees for GeoPoint,
		        		// latitude first; 31.230416 becomes 31230416, and the cast truncates
		        		// toward zero.
		        		GeoPoint geoPoint=new GeoPoint((int)(partner.getLatitude()*1E6),(int)(partner.getLongitude()*1E6));
		        		// Markers are titled by position in the list: "item1", "item2" and so on.
		        		OverlayItem overlayItem=new OverlayItem(geoPoint, "item"+(i+1), "item"+(i+1));
		        		kzrOverlay.addItem(overlayItem);
		        	}
		        	mapView.refresh();
					break;
				}
			}
		}
	};
	@Override
	public void response(Request request, Object data) {
		Log.i("handler..","服务器发来的消息--：" + data);
		// A null reply is only logged, and the map stays as it was.
		if (data == null) {
			Log.i("handler..","data == null");
		}else{
			// handler was created in a field initializer on the main thread, so posting to it
			// moves the map update onto that thread, whatever thread called response().
			Message msg=handler.obtainMessage(0);
			msg.what=request.getRequestType();
			msg.obj=data;
			handler.sendMessage(msg);
		}
	}
	private Handler road_handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Case 0 starts from the current fix in microdegrees and ends at the order's start
			// coordinates, or at its start address text when either coordinate is exactly 0.0.
			switch (msg.what) {
			case 0://出发线路
				if (location!=null) {
					MKPlanNode startNode=new MKPlanNode();
					MKPlanNode endNode=new MKPlanNode();
					startNode.pt=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
					if (order.getSa_longitude()!=0.0&&order.getSa_latitude()!=0.0) {
						endNode.pt=new GeoPoint((int)(order.getSa_latitude()*1E6), (int)(order.getSa_longitude()*1E6));	
					}else{
						endNode.name=order.getSa();
					}
					searchModel.drivingSearch(null, startNode, null, endNode);
				}
				break;
			case 1://目的地线路
				// Case 1 starts at the order's start point under the same coordinate-or-text rule;
				// it ends at the POI from onGetPoiResult when one is attached, and otherwise at
				// the order's destination text.
				MKPlanNode startNodea=new MKPlanNode();
				MKPlanNode endNodea=new MKPlanNode();
				if (order.getSa_longitude()!=0.0&&order.getSa_latitude()!=0.0) {
					startNodea.pt=new GeoPoint((int)(order.getSa_latitude()*1E6), (int)(order.getSa_longitude()*1E6));	
				}else{
					startNodea.name=order.getSa();
				}
				MKPoiInfo info=(MKPoiInfo)msg.obj;
				if (info!=null) {
					endNodea.pt=info.pt;
				}else{
					endNodea.name=order.getEa();
				}
				searchModel.drivingSearch(null, startNodea, null, endNodea);
				break;
			}
		}
	};
}
