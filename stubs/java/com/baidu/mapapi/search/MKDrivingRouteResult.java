// Stand-in for the Baidu map SDK's MKDrivingRouteResult: the start, end and single plan of a driving search.
package com.baidu.mapapi.search;

public class MKDrivingRouteResult
{
	private MKPlanNode start;
	private MKPlanNode end;
	private MKRoutePlan plan;

	MKDrivingRouteResult(MKPlanNode start, MKPlanNode end)
	{
		this.start = start;
		this.end = end;
		plan = new MKRoutePlan(new MKRoute(start.pt, end.pt));
	}

	public MKPlanNode getStart()
	{
		return start;
	}

	public MKPlanNode getEnd()
	{
		return end;
	}

	public MKRoutePlan getPlan(int index)
	{
		// Ignores index, whereas the real result returns the indexed plan.
		return plan;
	}

	// 起终点都是坐标，不会有歧义地址
	public MKRouteAddrResult getAddrResult()
	{
		return null;
	}
}
