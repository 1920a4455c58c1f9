/*
 * Splash screen that waits three seconds, then opens Whatsnew on the first launch or UserLogin on
 * every later launch, finishing itself either way.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.lorlanex.driver_ez.R;

/**
 * 起始欢迎界面，布局见：welcome.xml，延时后跳转到引导页或登陆界面
 */
public class Welcome extends Activity {

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		preferences = getSharedPreferences("phone", Activity.MODE_PRIVATE);
		// 延时3秒
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// "firststart" in the "phone" preferences defaults to true and is set to false
				// before Whatsnew opens, so the guide appears only once per install.
				boolean first = preferences.getBoolean("firststart", true);
				if (first) {
					editor = preferences.edit();
					editor.putBoolean("firststart", false);
					editor.commit();
					// 新建自定义Intent，从当前类跳转至引导页
					Intent intent = new Intent(Welcome.this, Whatsnew.class);
					startActivity(intent);
					finish();
				} else {
					// 新建自定义Intent，从当前类跳转至登录页
					Intent intent = new Intent(Welcome.this, UserLogin.class);
					startActivity(intent);
					finish();
				}

			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		// 提前离开（如按返回键）时不再跳转
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
