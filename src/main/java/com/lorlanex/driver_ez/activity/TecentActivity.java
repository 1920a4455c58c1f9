/*
 * Posts edited text as a microblog entry through the T_API and OAuth classes. The text is
 * pre-filled from the "content" extra, and onCreate builds a fresh static OAuth from the app key
 * and secret. On each press, the listener fetches a stored token pair from TokenStore. If both
 * parts are present, it sets them on the OAuth and posts on a background thread, with a success
 * toast on the UI thread. Otherwise it requests a request token on a background thread and opens
 * MyWebView on the authorization page.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.utils.TokenStore;
import com.lorlanex.driver_ez.R;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

/*
 * 微博分享
 */
public class TecentActivity extends Activity
{

	private Button btn_share;
	private EditText text;
	/**
	 * These are static, so they are shared by every instance; each onCreate replaces oauth, and
	 * each authorization attempt replaces auth.
	 */
	public static OAuthClient auth;
	public static OAuth oauth;
	public String picPath = "/mnt/sdcard/android.jpg";
	public static final String appName = "QWeibo4Android";
	String oauth_token;
	String oauth_token_secret;
	String[] oauth_token_array;

	public void back(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareactivity);

		btn_share = (Button) findViewById(R.id.button);
		text = (EditText) findViewById(R.id.editText);
		btn_share.setOnClickListener(new listener());

		Intent intent = getIntent();
		if (intent.hasExtra("content"))
		{
			text.setText(intent.getStringExtra("content"));
		}
		
		String appKey = "YOUR_TENCENT_APP_KEY";
		String appSecret = "YOUR_TENCENT_APP_SECRET";
		String callbackUrl = "null";

		oauth = new OAuth(appKey, appSecret, callbackUrl);

	}

	/**
	 * Sets a token and secret on the shared static OAuth, so they apply to whichever instance
	 * posts next.
	 */
	public void setToken(String token, String token_secret)
	{
		oauth.setOauth_token(token);
		oauth.setOauth_token_secret(token_secret);
	}

	class listener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{

			// The fetched array must hold the token at index 0 and the secret at index 1.
			oauth_token_array = TokenStore.fetch(TecentActivity.this);
			oauth_token = oauth_token_array[0];
			oauth_token_secret = oauth_token_array[1];
			// Only when both parts are non-null is authorization skipped and the post attempted.
			if (oauth_token != null&&oauth_token_secret != null)
			{
				oauth.setOauth_token(oauth_token);
				oauth.setOauth_token_secret(oauth_token_secret);

				final T_API t_api = new T_API();
				final String content = text.getText().toString();
				// Empty text does nothing at all, with no request and no message.
				if(!content.equals("")){
					// 联网发表放在线程中，结果回到界面线程
					new Thread() {
						public void run() {
							try
							{
								// The network call runs off the UI thread, so the toast after it
								// has to be posted back with runOnUiThread.
								t_api.add(oauth, "json", content, "", "", "");

								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(TecentActivity.this, "success!", Toast.LENGTH_LONG).show();
									}
								});
							}
							catch (Exception e1)
							{
								// A failed post is only printed to the log, and the user sees no
								// toast.
								e1.printStackTrace();
							}
						}
					}.start();
				}
			}
			else
			{
				// 联网取 Request Token 放在线程中，授权页在界面线程打开
				new Thread() {
					public void run() {
						try
						{
							auth = new OAuthClient();

							// requestToken returns the OAuth that replaces the shared one, and
							// that object now carries the request token.
							oauth = auth.requestToken(oauth);
							// A status of 1 is treated as failure; it is only printed, and no page
							// opens.
							if (oauth.getStatus() == 1)
							{
								System.out.println("Get Request Token failed!");
							}
							else
							{
								oauth_token = oauth.getOauth_token();
								// The request token is appended to the authorization URL, which is
								// opened in MyWebView through the "URL" extra on the UI thread.
								final String authoriz_uri = "http://open.t.qq.com/cgi-bin/authorize?oauth_token=" + oauth_token;
								Log.d("QWeibo4Android", "AndroidExample url = " + authoriz_uri);

								runOnUiThread(new Runnable() {
									public void run() {
										Intent it = new Intent(TecentActivity.this, MyWebView.class);
										it.putExtra("URL", authoriz_uri);
										startActivity(it);
									}
								});
							}
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
							System.out.println(e1.toString());
						}
					}
				}.start();
			}

		}

	}

}
