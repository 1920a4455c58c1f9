// Stand-in for ShareSDK's AbstractWeibo: starting and stopping the SDK has nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class AbstractWeibo
{
	public static void initSDK(Context context)
	{
	}

	public static void stopSDK(Context context)
	{
	}
}
