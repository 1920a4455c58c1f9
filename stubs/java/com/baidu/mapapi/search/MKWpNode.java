// Stand-in for the Baidu map SDK's MKWpNode: a waypoint.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKWpNode
{
	public GeoPoint pt;
}
