// Stand-in for the Baidu map SDK's MKPoiInfo: a place's point.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo
{
	public GeoPoint pt;
}
