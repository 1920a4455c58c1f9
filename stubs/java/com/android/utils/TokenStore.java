// Stand-in for the Tencent Weibo example's TokenStore: keeps the access token pair in SharedPreferences.
package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.beans.OAuth;

public class TokenStore
{
	private static final String PREFS = "qweibo_token";

	/**
	 * 读取 token 对：[0] oauth_token，[1] oauth_token_secret，没有时为 null
	 */
	public static String[] fetch(Context context)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new String[] { preferences.getString("oauth_token", null),
				preferences.getString("oauth_token_secret", null) };
	}

	public static void store(Context context, OAuth oauth)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("oauth_token", oauth.getOauth_token());
		editor.putString("oauth_token_secret", oauth.getOauth_token_secret());
		editor.commit();
	}
}
