// Stand-in for the Baidu map SDK's MKPoiResult: the places a place search found.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult
{
	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public ArrayList<MKPoiInfo> getAllPoi()
	{
		return pois;
	}
}
