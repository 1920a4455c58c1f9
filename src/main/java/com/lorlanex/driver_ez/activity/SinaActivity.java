/*
 * Lets the user edit and post a status through the Weibo SDK, with the text pre-filled from the
 * "content" extra. The share button does one of two things, depending on flag. When flag is false,
 * it opens the SDK's OAuth dialog. AuthDialogListener then saves the token and expiry in the
 * "setting" preferences and sets flag. When flag is true, the button rebuilds the token from those
 * preferences and posts through StatusesAPI. MyRequestListener reports the outcome with toasts on
 * the UI thread.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class SinaActivity extends Activity implements View.OnClickListener
{
	private static final String REDIRECT_URL = "http://www.baidu.com";
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";

	private Weibo mWeibo;

	private EditText editText;
	private Button shareButton;
	private Oauth2AccessToken access_token ;
	private SharedPreferences mpPreferences;
	/**
	 * This starts false in every new instance and is set only by a completed authorization; it
	 * decides whether a press authorizes or posts.
	 */
	private boolean flag;
	private SharedPreferences.Editor editor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareactivity);

		editText = (EditText) findViewById(R.id.editText);
		shareButton = (Button) findViewById(R.id.button);
		shareButton.setOnClickListener(this);

		initData();
	}
	private void initData()
	{
		// 读取用户信息
				mpPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);

				// The key and redirect URL configure the SDK instance that authorize() uses.
				mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);

				
				Intent intent = getIntent();
				if (intent.hasExtra("content"))
				{
					editText.setText(intent.getStringExtra("content"));
				}
	}
	public void back(View v) {
		finish();
	}

	
	@Override
	public void onClick(View v)
	{
		if (v == shareButton)
		{
			if (!flag) {
				mWeibo.authorize(SinaActivity.this, new AuthDialogListener());
			} else {
				// The keys read here must match the ones AuthDialogListener writes. The defaults
				// are an empty token and an expiry of "0".
				access_token = new Oauth2AccessToken(mpPreferences.getString("token", ""), (mpPreferences
						.getString("expires_in", "0")));
				StatusesAPI statusesApi = new StatusesAPI(access_token);
				// The text is posted exactly as typed, and the result arrives in
				// MyRequestListener.
				statusesApi.update(editText.getText().toString(), "0", "0", new MyRequestListener());
			}
		}
	}

	class MyRequestListener implements RequestListener
	{
		@Override
		public void onComplete(String response)
		{
			// runOnUiThread puts each toast on the UI thread, whichever thread the SDK calls back
			// on.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					Toast.makeText(SinaActivity.this, "分享成功!！", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onError(WeiboException e)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					Toast.makeText(SinaActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onIOException(IOException e)
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					Toast.makeText(SinaActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	class AuthDialogListener implements WeiboAuthListener
	{

		@Override
		public void onCancel()
		{
			Toast.makeText(getApplicationContext(), "Auth cancel : ", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onComplete(Bundle values)
		{
			// The token and expiry are read from the bundle under the keys the SDK returns, then
			// stored under "token" and "expires_in".
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			System.out.println("expires_in" + expires_in);
			 editor = mpPreferences.edit();
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			// commit() writes synchronously, so the values are saved before flag lets the next
			// press read them.
			editor.commit();

			// This press only authorizes; the user must press again to post.
			flag = true;
		}

		@Override
		public void onError(WeiboDialogError e)
		{
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e)
		{
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
