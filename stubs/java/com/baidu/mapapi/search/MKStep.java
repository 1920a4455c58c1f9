// Stand-in for the Baidu map SDK's MKStep: one point of a route with its instruction.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep
{
	private GeoPoint point;
	private String content;

	MKStep(GeoPoint point, String content)
	{
		this.point = point;
		this.content = content;
	}

	public GeoPoint getPoint()
	{
		return point;
	}

	public String getContent()
	{
		return content;
	}
}
