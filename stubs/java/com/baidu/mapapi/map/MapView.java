// Stand-in for the Baidu map SDK's MapView: a plain view holding its overlays, centre and zoom; it draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View
{
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController();

	public MapView(Context context)
	{
		super(context);
	}

	public MapView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public List<Overlay> getOverlays()
	{
		return overlays;
	}

	public MapController getController()
	{
		return controller;
	}

	public GeoPoint getMapCenter()
	{
		return controller.center;
	}

	public int getZoomLevel()
	{
		return controller.zoom;
	}

	/**
	 * Shows no zoom buttons, unlike the real view.
	 */
	public void setBuiltInZoomControls(boolean on)
	{
	}

	public void refresh()
	{
		invalidate();
	}

	public void destroy()
	{
		overlays.clear();
	}
}
