// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the token and its expiry time.
package com.weibo.sdk.android;

public class Oauth2AccessToken
{
	private String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn)
	{
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}
}
