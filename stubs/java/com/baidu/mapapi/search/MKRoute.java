// Stand-in for the Baidu map SDK's MKRoute: a straight route between two points, its length by the haversine formula.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKRoute
{
	private int distance;
	private List<MKStep> steps = new ArrayList<MKStep>();

	MKRoute(GeoPoint start, GeoPoint end)
	{
		double lat1 = Math.toRadians(start.getLatitudeE6() / 1e6);
		double lat2 = Math.toRadians(end.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1e6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		distance = (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		// Only two steps here, start and end, unlike SDK search routes, which list a step per road
		// turn.
		steps.add(new MKStep(start, "从起点出发，直行" + distance + "米"));
		steps.add(new MKStep(end, "到达终点"));
	}

	public int getDistance()
	{
		return distance;
	}

	public int getNumSteps()
	{
		return steps.size();
	}

	public MKStep getStep(int index)
	{
		return steps.get(index);
	}
}
