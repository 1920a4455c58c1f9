// Stand-in for the Baidu map SDK's MKRoutePlan: one plan of a route result, here a single route.
package com.baidu.mapapi.search;

public class MKRoutePlan
{
	private MKRoute route;

	MKRoutePlan(MKRoute route)
	{
		this.route = route;
	}

	public MKRoute getRoute(int index)
	{
		return route;
	}
}
