// Stand-in for the Baidu map SDK's RouteOverlay: holds the route to show.
package com.baidu.mapapi.map;

import android.content.Context;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay
{
	private MKRoute route;

	public RouteOverlay(Context context, MapView mapView)
	{
	}

	public void setData(MKRoute route)
	{
		this.route = route;
	}

	public MKRoute getRoute()
	{
		return route;
	}
}
