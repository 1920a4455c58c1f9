/*
 * Four-page introduction shown in a ViewPager. All page views are inflated once in onCreate, and
 * the adapter only adds them to and removes them from the pager. A page-change listener recolours
 * four dot views so the current page stands out. The button on the last page opens the login
 * screen and finishes this one.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lorlanex.driver_ez.R;

/**
 * 首次启动的引导页：四页（whats1~whats4），下方圆点标出当前页，最后一页的按钮进入登录
 */
public class Whatsnew extends Activity {
	/**
	 * dots and views are parallel by index, and both must match the pager's page count.
	 */
	private View[] dots = new View[4];
	private View[] views = new View[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		dots[0] = findViewById(R.id.page0);
		dots[1] = findViewById(R.id.page1);
		dots[2] = findViewById(R.id.page2);
		dots[3] = findViewById(R.id.page3);
		views[0] = getLayoutInflater().inflate(R.layout.whats1, null);
		views[1] = getLayoutInflater().inflate(R.layout.whats2, null);
		views[2] = getLayoutInflater().inflate(R.layout.whats3, null);
		views[3] = getLayoutInflater().inflate(R.layout.whats4, null);

		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page view is attached only while the pager holds it. destroyItem removes it
				// again, so the same view can be re-added later without already having a parent.
				container.addView(views[position]);
				return views[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(views[position]);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// onPageSelected does not fire for the first page, so the dots are set by hand here.
		showDot(0);
	}

	/**
	 * 当前页的圆点为白色，其余为灰色
	 */
	private void showDot(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setBackgroundColor(i == position ? Color.WHITE : Color.GRAY);
		}
	}

	/**
	 * 开始使用：进入登录界面
	 */
	public void startbutton(View v) {
		startActivity(new Intent(this, UserLogin.class));
		// Finishing means back from the login screen does not return to the introduction.
		finish();
	}
}
