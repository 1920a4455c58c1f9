/*
 * Share screen. onCreate fills the text box from the "content" extra, and the share button calls
 * regToWx. regToWx registers with the WeChat SDK and, if WeChat is installed, sends a webpage
 * message titled with the app label and described by the box text. If WeChat is missing, a dialog
 * asks the user to install it and closes the screen on confirm.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorlanex.driver_ez.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinActivity extends Activity {

	private EditText text;

	private Button btn_share;

	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private void regToWx() {
		// The API is created and registered again on every button press, not once in onCreate.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		if(api.isWXAppInstalled())
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.baidu.com";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			// Uses the label from the application info, so the title follows the app's own name.
			msg.title = getApplicationInfo().loadLabel(getPackageManager()).toString();
			msg.description = text.getText().toString();

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request a distinct transaction tag.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;

			api.sendReq(req);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					WeixinActivity.this).setTitle("提示")
					.setMessage("请安装微信，在分享！");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			builder.create().show();
		}
	}

	public void back(View v)
	{
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareactivity);

		btn_share = (Button) findViewById(R.id.button);
		text = (EditText) findViewById(R.id.editText);

		if (getIntent().hasExtra("content")) {
			text.setText(getIntent().getStringExtra("content"));
		}

		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regToWx();
			}
		});
	}
}
