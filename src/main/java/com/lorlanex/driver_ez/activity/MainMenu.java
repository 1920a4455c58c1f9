/*
 * Tab host for the logged-in screens. Checking a bottom radio button starts or resumes the
 * matching tab activity through the LocalActivityManager and shows its window in body. Tabs start
 * screens for a result through this parent, so onActivityResult forwards results to whichever tab
 * is current. The host's back key, which the tabs also forward to, opens the exit screen.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.inferface.OnTabActivityResultListener;

/**
 * 登录后的主界面：底部五个标签（首页、订单、账户、分享、更多），标签页由LocalActivityManager启动并显示在body中
 */
public class MainMenu extends ActivityGroup {
	/**
	 * Set on every creation and never cleared here, so it points at the latest MainMenu.
	 */
	public static MainMenu instance = null;

	private FrameLayout body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		instance = this;
		body = (FrameLayout) findViewById(R.id.body);
		RadioGroup tabBar = (RadioGroup) findViewById(R.id.main_bottom);
		// The listener is attached before the default check below, so that check already runs
		// showTab for the home tab.
		tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.img_index:
					showTab("index", MainIndex.class);
					break;
				case R.id.img_order:
					showTab("order", MainOrder.class);
					break;
				case R.id.img_account:
					showTab("account", MainAccount.class);
					break;
				case R.id.img_share:
					showTab("share", MainShare.class);
					break;
				case R.id.img_more:
					showTab("more", MainMore.class);
					break;
				}
			}
		});
		// 默认打开首页
		tabBar.check(R.id.img_index);
	}

	/**
	 * 切换标签页：同一标签再次打开时沿用已有的Activity
	 */
	private void showTab(String id, Class<?> cls) {
		Intent intent = new Intent(this, cls);
		// 标签页会读取getIntent().getExtras()，所以必须带上extra
		intent.putExtra("tab", id);
		// Only one tab window is shown at a time, while the previous tab's activity stays alive in
		// the manager.
		body.removeAllViews();
		// Starting with the same id returns the existing activity window, so switching back does
		// not rebuild the tab.
		body.addView(getLocalActivityManager().startActivity(id, intent).getDecorView(),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 标签页通过getParent().startActivityForResult启动的界面，结果转给当前标签页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The current activity is the tab most recently started by showTab. A tab that does not
		// implement the listener receives nothing.
		Activity current = getLocalActivityManager().getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 返回键：弹出退出对话框
	 */
	@Override
	public void onBackPressed() {
		// Finishing is left to the Exit screen, which is also what MainMore's exit button opens.
		startActivity(new Intent(this, Exit.class));
	}
}
