/*
 * Loads the authorisation URL from the "URL" extra with JavaScript on, and watches every
 * navigation. When a URL carries oauth_verifier, that value is set on the shared OAuth object held
 * by TecentActivity and exchanged for an access token. The result is saved with TokenStore unless
 * its status is 1. The screen then closes whatever happened.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.utils.TokenStore;
import com.lorlanex.driver_ez.R;
import com.tencent.weibo.beans.OAuth;

/*
 * 腾讯微博授权页，布局见：activity_auth.xml。授权后页面转到带 oauth_verifier 的回调地址，
 * 此时用 TecentActivity 的 Request Token 换取 Access Token，保存到 TokenStore 后关闭
 */
public class MyWebView extends Activity
{

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);

		webView = (WebView) findViewById(R.id.auth_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AuthClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}

	class AuthClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// 只处理带 oauth_verifier 的回调地址，其余照常加载
			if (!url.contains("oauth_verifier="))
			{
				// Returning false lets the WebView load ordinary pages itself.
				return false;
			}
			String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
			try
			{
				// TecentActivity.oauth and auth are static fields and must already be set before
				// this page reaches the callback.
				OAuth oauth = TecentActivity.oauth;
				oauth.setOauth_verifier(verifier);
				oauth = TecentActivity.auth.accessToken(oauth);
				if (oauth.getStatus() == 1)
				{
					System.out.println("Get Access Token failed!");
				}
				else
				{
					TokenStore.store(MyWebView.this, oauth);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Closes on success, failure or exception. Returning true keeps the callback URL from
			// loading.
			finish();
			return true;
		}
	}
}
