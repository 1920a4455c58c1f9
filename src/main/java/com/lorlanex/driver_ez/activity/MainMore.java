/*
 * The More tab: a static layout whose buttons call update, feedBack and exit, each opening its own
 * screen, while the back key is forwarded to the MainMenu host.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlanex.driver_ez.R;

/**
 * 更多标签页：修改密码、意见反馈、退出
 */
public class MainMore extends Activity {

	@Override
	public void onBackPressed() {
		// 返回键交给父Activity处理
		getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_more);
	}

	/**
	 * 修改密码
	 */
	public void update(View v) {
		startActivity(new Intent(this, UserUpdate.class));
	}

	/**
	 * 意见反馈
	 */
	public void feedBack(View v) {
		startActivity(new Intent(this, MainMore_feedBack.class));
	}

	/**
	 * 退出
	 */
	public void exit(View v) {
		// Opens the same Exit screen that MainMenu opens on back.
		startActivity(new Intent(this, Exit.class));
	}
}
