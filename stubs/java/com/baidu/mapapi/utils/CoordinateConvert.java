// Stand-in for the Baidu map SDK's CoordinateConvert: no proprietary offset, the point is returned as it is.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert
{
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point)
	{
		return point;
	}
}
