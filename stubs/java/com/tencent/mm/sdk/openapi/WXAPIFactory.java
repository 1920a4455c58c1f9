// Stand-in for the WeChat SDK's WXAPIFactory: the API asks the PackageManager for WeChat and keeps the sent request in lastReq.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory
{
	/** 最近发给微信的请求（供测试查看） */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String appId)
			{
				return true;
			}

			@Override
			public boolean isWXAppInstalled()
			{
				try
				{
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				}
				catch (PackageManager.NameNotFoundException e)
				{
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				// Opens nothing and returns true, whereas the real API hands the request to
				// WeChat.
				lastReq = req;
				return true;
			}
		};
	}
}
