// Stand-in for the Tencent Weibo SDK's OAuth bean: app key/secret, callback and the OAuth 1.0 token state.
package com.tencent.weibo.beans;

public class OAuth
{
	private String oauth_consumer_key;
	private String oauth_consumer_secret;
	private String oauth_callback;
	private String oauth_token;
	private String oauth_token_secret;
	private String oauth_verifier;
	/** 0 成功，1 失败 */
	private int status = 0;

	public OAuth(String oauth_consumer_key, String oauth_consumer_secret, String oauth_callback)
	{
		this.oauth_consumer_key = oauth_consumer_key;
		this.oauth_consumer_secret = oauth_consumer_secret;
		this.oauth_callback = oauth_callback;
	}

	public String getOauth_token()
	{
		return oauth_token;
	}

	public void setOauth_token(String oauth_token)
	{
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret()
	{
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret)
	{
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getOauth_verifier()
	{
		return oauth_verifier;
	}

	public void setOauth_verifier(String oauth_verifier)
	{
		this.oauth_verifier = oauth_verifier;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
