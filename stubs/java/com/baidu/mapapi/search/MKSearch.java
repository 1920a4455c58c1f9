// Stand-in for the Baidu map SDK's MKSearch: a driving search between two points answers with a straight route, a named end with an error.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch
{
	// 无结果
	private static final int ERROR_RESULT_NOT_FOUND = 100;

	private MKSearchListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void init(BMapManager manager, MKSearchListener listener)
	{
		this.listener = listener;
	}

	// 直线路线与策略无关
	public void setDrivingPolicy(int policy)
	{
	}

	public void drivingSearch(String startCity, final MKPlanNode start, String endCity, final MKPlanNode end)
	{
		handler.post(new Runnable() {
			@Override
			public void run()
			{
				if (start.pt == null || end.pt == null) {
					listener.onGetDrivingRouteResult(null, ERROR_RESULT_NOT_FOUND);
				} else {
					listener.onGetDrivingRouteResult(new MKDrivingRouteResult(start, end), 0);
				}
			}
		});
	}
}
