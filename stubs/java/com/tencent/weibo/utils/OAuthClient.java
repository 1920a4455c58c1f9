// Stand-in for the Tencent Weibo SDK's OAuthClient: request and access tokens are made on this device, no network.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

import java.util.UUID;

public class OAuthClient
{
	/**
	 * 获取未授权的 Request Token
	 */
	public OAuth requestToken(OAuth oauth) throws Exception
	{
		oauth.setOauth_token(newToken());
		oauth.setOauth_token_secret(newToken());
		oauth.setStatus(0);
		return oauth;
	}

	/**
	 * 用授权页给出的 oauth_verifier 换取 Access Token；没有 verifier 时 status 为 1
	 */
	public OAuth accessToken(OAuth oauth) throws Exception
	{
		// Any non-null verifier succeeds, whereas the real server checks it against the request
		// token.
		if (oauth.getOauth_token() == null || oauth.getOauth_verifier() == null)
		{
			oauth.setStatus(1);
			return oauth;
		}
		oauth.setOauth_token(newToken());
		oauth.setOauth_token_secret(newToken());
		oauth.setStatus(0);
		return oauth;
	}

	private static String newToken()
	{
		return UUID.randomUUID().toString().replace("-", "");
	}
}
