/*
 * Shows the user's invitation code and bound-customer count, and launches the sharing screens with
 * server-supplied texts. onCreate starts the share SDK and caches a bundled picture as a JPEG. It
 * then starts two NetThread requests: one for the account and one for the share texts. Each reply
 * is posted to the handler tagged with its request type, and the handler fills the label and the
 * text fields on the UI thread. The share buttons pass those fields to the other activities as
 * they stand, so a tap made before a reply arrives sends null text.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.AccountBase;
import com.lorlanex.driver_ez.thread.NetThread;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainShare extends Activity implements View.OnClickListener, Request.ReceiveDataListener {

	/**
	 * Path of the cached JPEG, or null if writing it failed; it is passed as the image, thumbnail
	 * and app path in showGrid.
	 */
	public static String TEST_IMAGE;
	TextView share_desc_tv;
	/**
	 * Starts as the resource template and is replaced by the template formatted with the
	 * invitation code once the account reply arrives.
	 */
	private String share_content;
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	/**
	 * This and the next three texts stay null until a successful message reply sets them.
	 */
	private String smsBody;
	private String weixinShareText;
	private String sinaShareText;
	private String tencentShareText;

	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity that hosts this screen, so the container
		// handles it.
		getParent().onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_share);

		// Pairs with stopSDK in onDestroy, so the SDK stays active for this activity's whole
		// lifetime.
		AbstractWeibo.initSDK(this);

		initImagePath();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {

		AbstractWeibo.stopSDK(this);
		super.onDestroy();
	}

	private void initData() {
		// The template is loaded before the account request starts, so it is already set when the
		// handler formats it.
		share_content = getResources().getString(R.string.share_content);
		initAccount();
		Map<String, Object> myParams = new HashMap<String, Object>();

		myParams.put("at", "2");

		Request request = RequestFactory.createRequest(RequestFactory.REQ_MSG, this, this, myParams);

		NetThread netThread = new NetThread(request, this);

		netThread.start();

	}

	private void initImagePath() {
		try {
			TEST_IMAGE = new File(getCacheDir(), "pic.jpg").getPath();
			File file = new File(TEST_IMAGE);
			// The file is written only once; later launches reuse the cached copy.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// On any failure the path becomes null, and that null is what the share grid receives.
			TEST_IMAGE = null;
		}
	}

	private void initView() {

		share_desc_tv = (TextView) findViewById(R.id.share_desc);
	}

	@Override
	public void onClick(View v) {

	}

	public void initAccount() {
		Map<String, Object> myParams = new HashMap<String, Object>();
		Request request = RequestFactory.createRequest(RequestFactory.REQ_MY_ACCOUNT_MSG, this, this, myParams);

		NetThread netThread = new NetThread(request, this);
		netThread.start();

	}

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		// A null reply is only logged, so the label and texts keep their earlier values.
		if (data == null) {

			Log.i("handler..", "data == null");
		} else {
			// The request type becomes msg.what, which is how the handler's switch tells the
			// account reply from the message reply.
			Message msg = handler.obtainMessage(request.getRequestType());
			msg.obj = data;
			handler.sendMessage(msg);

		}
	}

	/**
	 * A Handler created with no Looper argument binds to the thread that builds the activity, so
	 * handleMessage can touch views safely.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			ResultData resultData = (ResultData) msg.obj;

			// Unsuccessful results are dropped without any feedback to the user.
			if (resultData.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_MY_ACCOUNT_MSG:
					AccountBase account = (AccountBase) resultData.getResult();
					share_desc_tv.setText("邀请码: " + account.getSn() + "     " + "已绑定客户数: " + account.getFc());
					// For example, a template of "code %s" with sn "A7" becomes "code A7".
					share_content = String.format(share_content, account.getSn());
					break;

				case RequestFactory.REQ_MSG:
					JSONObject result = (JSONObject) resultData.getResult();
					try {
						String rs = "";
						// A missing "rs" leaves rs empty, so none of the texts change.
						if (result.has("rs")) {
							rs = result.getString("rs");
						}
						// Only "01" updates the texts, and each key is optional; for example, a
						// reply holding only s1 sets smsBody and leaves the other three as they
						// were.
						if ("01".equals(rs)) {
							JSONObject list = result.getJSONObject("fs");
							if (list.has("s1")) {
								smsBody = list.getString("s1");
							}
							if (list.has("s2")) {
								weixinShareText = list.getString("s2");
							}
							if (list.has("s3")) {
								sinaShareText = list.getString("s3");
							}
							if (list.has("s4")) {
								tencentShareText = list.getString("s4");
							}
						}
					} catch (JSONException e) {
					}

					break;
				default:
					break;
				}// end switch
			}
		}
	};

	/**
	 * 动作代码转换为动作名称
	 * 
	 * @param action
	 *            动作代码
	 * @return 动作名称
	 */
	public static String actionToString(int action) {
		// Any code not listed maps to "UNKNOWN"; for example, 3 and 4 both return "UNKNOWN".
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";

		case 9:
			return "ACTION_SHARE";
		default:
			return "UNKNOWN";
		}
	}

	public void weixiin_share(View v) {
		// Each target screen pre-fills its edit box from the "content" extra if that extra is
		// present.
		startActivity(new Intent(this, WeixinActivity.class).putExtra("content", weixinShareText));
	}

	public void sina_share(View v) {
		startActivity(new Intent(this, SinaActivity.class).putExtra("content", sinaShareText));
	}

	public void tecent_share(View v) {
		startActivity(new Intent(this, TecentActivity.class).putExtra("content", tencentShareText));
	}

	public void msg_share(View v) {
		// The "smsto:" URI has no recipient, so the SMS app opens with only the body filled in and
		// the user picks who to send it to.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", smsBody);
		startActivity(sendIntent);
	}

	public void share(View view) {

		// Non-silent mode is passed as the "silent" extra to the share grid.
		showGrid(false);

	}

	private void showGrid(boolean silent) {
		getPackageManager();
		Intent i = new Intent(this, ShareAllGird.class);
		i.putExtra("notif_icon", R.drawable.ic_launcher);
		i.putExtra("notif_title", getString(R.string.app_name));
		i.putExtra("title", getString(R.string.share));
		i.putExtra("titleUrl", "http://sharesdk.cn");
		// This sends the formatted invitation text, or the raw template if the account reply has
		// not arrived yet.
		i.putExtra("text", share_content);
		i.putExtra("imagePath", TEST_IMAGE);
		i.putExtra("url", "http://sharesdk.cn");
		i.putExtra("thumbPath", TEST_IMAGE);
		i.putExtra("appPath", TEST_IMAGE);
		i.putExtra("comment", getString(R.string.share));
		i.putExtra("site", getString(R.string.app_name));
		i.putExtra("siteUrl", "http://sharesdk.cn");

		i.putExtra("silent", silent);
		startActivity(i);
	}

}
