// Stand-in for the Baidu map SDK's BMapManager: nothing to set up, the key is always accepted.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager
{
	public BMapManager(Context context)
	{
	}

	public boolean init(String key, MKGeneralListener listener)
	{
		return true;
	}

	public void destroy()
	{
	}
}
