// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span and GPS switch have an effect here.
package com.baidu.location;

public class LocationClientOption
{
	int scanSpan = 0;
	boolean openGps = false;

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	// 地址、POI、坐标类型、缓存：无服务端，不起作用
	public void setAddrType(String addrType)
	{
	}

	public void setPoiExtraInfo(boolean extraInfo)
	{
	}

	public void setCoorType(String coorType)
	{
	}

	public void setPoiDistance(float distance)
	{
	}

	public void setPriority(int priority)
	{
	}

	public void setPoiNumber(int number)
	{
	}

	public void disableCache(boolean disable)
	{
	}
}
