/*
 * Interface through which a tab page receives an activity result that its parent activity passes
 * on.
 */
package com.lorlanex.driver_ez.inferface;

import android.content.Intent;

/**
 * 标签页接收父Activity转来的返回结果
 */
public interface OnTabActivityResultListener {
	void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
