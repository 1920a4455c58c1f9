// Stand-in for the Sina Weibo SDK's StatusesAPI: update() "posts" by keeping the status text in lastStatus.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI
{
	/** 最近发布的微博文字（供测试查看） */
	public static volatile String lastStatus;

	private Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token)
	{
		this.token = token;
	}

	/**
	 * 发布一条微博；与真实 SDK 一样在后台线程回调 listener
	 */
	public void update(String content, String lat, String lon, final RequestListener listener)
	{
		lastStatus = content;
		final JSONObject status = new JSONObject();
		try
		{
			long now = System.currentTimeMillis();
			status.put("id", now);
			// Milliseconds here, whereas the real service gives created_at as a date string.
			status.put("created_at", now);
			status.put("text", content);
		}
		catch (JSONException e)
		{
		}
		new Thread()
		{
			@Override
			public void run()
			{
				listener.onComplete(status.toString());
			}
		}.start();
	}
}
