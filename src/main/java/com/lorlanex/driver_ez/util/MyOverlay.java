/*
 * A Baidu item overlay that logs a tapped item's index and consumes that tap. General map taps run
 * the base handler and then report the tap as unhandled.
 */
package com.lorlanex.driver_ez.util;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyOverlay extends ItemizedOverlay<OverlayItem>
{
	//用MapView构造ItemizedOverlay
	public MyOverlay(Drawable mark, MapView mapView)
	{
		super(mark, mapView);
	}


	protected boolean onTap(int index)
	{
		System.out.println("item onTap: " + index);
		return true; 
	}
	
	public boolean onTap(GeoPoint pt, MapView mMapView)
	{
		super.onTap(pt, mMapView);
		return false;
	} 
	
}
