// Stand-in for the Baidu map SDK's ItemizedOverlay: holds its items; a tap on an item's point taps that item.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable mark, MapView mapView)
	{
	}

	public void addItem(Item item)
	{
		items.add(item);
	}

	public List<Item> getAllItem()
	{
		return items;
	}

	protected boolean onTap(int index)
	{
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView)
	{
		for (int i = 0; i < items.size(); i++) {
			GeoPoint p = items.get(i).getPoint();
			// Only an exact E6 match taps an item, whereas the real overlay hit-tests the drawn
			// marker.
			if (p.getLatitudeE6() == pt.getLatitudeE6() && p.getLongitudeE6() == pt.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
