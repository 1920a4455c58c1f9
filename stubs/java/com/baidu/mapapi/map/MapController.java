// Stand-in for the Baidu map SDK's MapController: records the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController
{
	GeoPoint center;
	int zoom;

	public void setZoom(int zoom)
	{
		this.zoom = zoom;
	}

	public void setCenter(GeoPoint center)
	{
		this.center = center;
	}

	public void animateTo(GeoPoint center)
	{
		// Moves at once, whereas the real controller animates.
		this.center = center;
	}
}
