// Stand-in for the Sina Weibo SDK's Weibo: sign-in answers at once with a token made on this device.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo
{
	private static Weibo instance;

	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl)
	{
		if (instance == null)
		{
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	/**
	 * 授权：在主线程回调 onComplete，带 access_token 与 expires_in（秒）
	 */
	public void authorize(Context context, final WeiboAuthListener listener)
	{
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		// No sign-in page opens as in the real SDK, and onError and onCancel never fire.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onComplete(values);
			}
		});
	}
}
