/*
 * Shows a titled web page inside the app: the launching intent's "title" extra fills the header
 * text and its "url" extra is loaded into the WebView. Links the page follows stay in this same
 * WebView, and back() is the layout's close button.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlanex.driver_ez.R;

/**
 * 内置浏览器：标题取extra "title"，加载extra "url"
 */
public class Browser extends Activity {

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.webView);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
