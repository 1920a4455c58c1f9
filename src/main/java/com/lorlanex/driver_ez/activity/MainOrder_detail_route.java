/*
 * Draws on a Baidu map the driving route between the first and last points of a trajectory passed
 * as the "fs" string extra. onCreate creates and initializes a BMapManager, inflates the map
 * layout, then initRoad builds an MKSearch bound to that manager and the listener. After that,
 * initData parses the points and starts a driving search. The listener's onGetDrivingRouteResult
 * replaces all overlays with the first route, logs its distance and steps, and centres the map on
 * the start point. onDestroy releases the map view and then the manager.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKStep;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单模块->工单详细信息->实时轨迹
 */
public class MainOrder_detail_route extends Activity {
	private Order order;// 订单信息
	/**
	 * Created in onCreate and handed to searchModel.init, so it must exist before initRoad runs.
	 */
	private BMapManager mBMapMan = null;
	/**
	 * MapView 是地图主控件
	 */
	private MapView mapView = null;
	private MyLocationOverlay myLocationOverlay = null;
	private MKSearch searchModel;	
	/**
	 * Only the driving-route and POI callbacks do anything; the rest are empty.
	 */
	private MKSearchListener searchListener = new MKSearchListener(){

		@Override
		public void onGetAddrResult(MKAddrInfo info, int iError) {
			
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {  
	        // With a non-zero error code or a null result, nothing is drawn and the map keeps its
	        // current overlays.
	        if(iError!=0||result==null){  
	            Toast.makeText(MainOrder_detail_route.this, "抱歉，未找到结果",Toast.LENGTH_SHORT).show();  
	            return ;  
	        }  
	        // Only the first route of the first plan is drawn.
	        RouteOverlay routeOverlay = new RouteOverlay(MainOrder_detail_route.this, mapView);  
	          
	        //此处仅展示一个方案作为示例  
	        int index = 0;  
			MKRoute route = result.getPlan(0).getRoute(index);
			//画路线
			final int distance = route.getDistance();    
			// distance is in meters and is only logged, e.g. 12345 gives "12.345" and 12045 "12.045".
			String distanceString = String.valueOf(distance/1000) +"."+ String.format("%03d", distance%1000);
			System.out.println("距离:"+ distanceString + "公里" + "---节点数量:" + route.getNumSteps());
			for(int i = 0; i < route.getNumSteps(); i++){
				MKStep step = route.getStep(i);
				System.out.println("节点信息：" + step.getContent());
			}
			routeOverlay.setData(route);  
	        //清除其他图层  
			mapView.getOverlays().clear();  
	        mapView.getOverlays().add(routeOverlay);          
	        mapView.invalidate();  
	          
	        // Centres the map on the start of the search result, which is the first parsed point.
	        mapView.getController().animateTo(result.getStart().pt);  
	        
			mapView.refresh();   
		}

		@Override
		public void onGetPoiDetailSearchResult(int type, int iError) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			// Code 100 gets the not-found message; any other non-zero code, or a null result, gets
			// the generic error message.
			if (iError == 100) {
				Toast.makeText(MainOrder_detail_route.this, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
			} else if (iError != 0 || result == null) {
				Toast.makeText(MainOrder_detail_route.this, "搜索出错啦..", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
			
		}};
	
	/**
	 * 返回上一页
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	
	public void initData() {
		// With fewer than two parsed points, or none at all, no search is made and the map stays
		// empty at zoom 12.
		List<GeoPoint> points = StringUtil.getPoints(getIntent().getStringExtra("fs"));
		if(points != null && points.size() >= 2) {
			ArrayList<MKWpNode> wpPlyNodes = new ArrayList<MKWpNode>();
			for(GeoPoint point : points) {
				MKWpNode wp1 = new MKWpNode();
				wp1.pt = point;
				wpPlyNodes.add(wp1);
			}
			MKPlanNode pn1 = new MKPlanNode();  
            pn1.pt = points.get(0);  
            MKPlanNode pn2 = new MKPlanNode();  
            pn2.pt = points.get(points.size()-1);  
            // This runs after initRoad, so its policy value replaces the one set there before the
            // search starts.
            searchModel.setDrivingPolicy(0);  
            // 途经点列表为null时，仅开始节点和结束节点生效
            searchModel.drivingSearch(null, pn1, null, pn2);  
		}
	}
	

	public void initRoad() {

		/**
		 * 创建我的位置覆盖物
		 */
		myLocationOverlay = new MyLocationOverlay(mapView);
		// Added before any route is drawn; a successful route result clears it again.
		mapView.getOverlays().add(myLocationOverlay);
		
		searchModel = new MKSearch();
		/** 设置驾车路线规划策略 */
		searchModel.setDrivingPolicy(1);
		searchModel.init(mBMapMan, searchListener);
	}

	public void initUI() {
		mapView = (MapView) findViewById(R.id.bmapsView);
		// Only stored here; nothing in this class reads it afterwards.
		order = (Order) getIntent().getSerializableExtra("order");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is created and initialized before the layout that holds the MapView is
		// inflated.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY",
				new MyGeneralListener());
		setContentView(R.layout.main_tab_order_excute_map);
		initUI();
		mapView.setBuiltInZoomControls(true);
		mapView.getController().setZoom(12);
		initRoad();
		initData();
	}

  
	@Override
	protected void onDestroy() {
		// The map view is destroyed before the manager it depends on, and the manager is then set
		// to null.
		mapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		 }

	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
			Toast.makeText(MainOrder_detail_route.this, "您的网络出错啦！",
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.d("MyGeneralListener", "onGetPermissionState error is " + iError);
			// Only code 300 shows the authorization-key message; any other code is just logged.
			if (iError == 300) {
				Toast.makeText(MainOrder_detail_route.this,
						"请在BMapApiDemoApp.java文件输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
