/*
 * Password change screen. The username field is filled from RequestFactory.getPn, update validates
 * the three password fields and sends a REQ_MODIFY_PASSWORD request on a NetThread, and response
 * posts the reply to handler on the UI thread. On rs "01", the new password and the username are
 * written back into RequestFactory, so later requests use them. On failure, only rs "05" gets a
 * message, reporting a wrong old password.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改密码
 */
public class UserUpdate extends Activity implements Request.ReceiveDataListener {
	private EditText usernameView;
	private EditText orgpwdView;
	private EditText pwdView;
	private EditText repwdView;
	private Intent intent;

	// 实现返回
	public void back(View v) {
		finish();
	}


	// 初始化数据
	public void initData() {
		intent = getIntent();
		// Must run after initUI, because usernameView is assigned there.
		usernameView.setText(RequestFactory.getPn());
	}

	// 初始化ui
	public void initUI() {
		usernameView = (EditText) findViewById(R.id.login_user_edit);
		orgpwdView = (EditText) findViewById(R.id.org_passwd_edit);
		pwdView = (EditText) findViewById(R.id.new_passwd_edit);
		repwdView = (EditText) findViewById(R.id.reply_passwd_edit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update);
		System.out.println("UserUpdate before ui");
		// 初始化UI
		initUI();
		System.out.println("UserUpdate after ui");
		// 初始化数据
		initData();
		System.out.println("UserUpdate end data");
	}

	/**
	 * msg.what holds the request type set in response; only REQ_MODIFY_PASSWORD replies are acted
	 * on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData data = (ResultData) msg.obj;
			if (data.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_MODIFY_PASSWORD:
					try {
						JSONObject reData = (JSONObject) data.getResult();
						String rs = "";
						if (reData.has("rs")) {
							rs = reData.getString("rs");
						}
						if ("01".equals(rs)) {
							// Stores the repeat field; update sends only when it equals the
							// new-password field, so both hold the same value.
							RequestFactory.setPd(repwdView.getText().toString());
							RequestFactory.setPn(usernameView.getText()
									.toString());
							Toast.makeText(UserUpdate.this, "修改成功",
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(UserUpdate.this, "修改失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserUpdate.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			} else {
				// Only rs "05" gets a message here; any other failure code leaves the screen
				// without feedback.
				JSONObject reData = (JSONObject) data.getResult();
				switch (msg.what) {
				case RequestFactory.REQ_MODIFY_PASSWORD:
					try {
						String rs = "";
						if (reData.has("rs")) {
							rs = reData.getString("rs");
						}
						if ("05".equals(rs)) {
							Toast.makeText(UserUpdate.this, "修改失败，原密码错误！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserUpdate.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		// A null reply is only logged, so the user sees no result and can press update again.
		if (data == null) {
			Log.i("handler..", "data == null");
		} else {
			// obtainMessage(0) is followed by overwriting what with the request type, which gives
			// the same message as passing the type directly.
			Message msg = handler.obtainMessage(0);
			msg.what = request.getRequestType();
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Checks in this order: old password present, new differs from old, new present, repeat
	 * matches. For example, old "a" and new "a" gives the different-password message, while old
	 * "a" and new "" passes that check and then gets the empty-new message. The request sends pn,
	 * pd = old and pw = repeat.
	 */
	public void update(View v) {
		String oldPwd = orgpwdView.getText().toString();
		String newPwd = pwdView.getText().toString();
		String repeatPwd = repwdView.getText().toString();
		if ("".equals(oldPwd)) {
			new AlertDialog.Builder(UserUpdate.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("修改失败")
			.setMessage("请输入原始密码后再修改！")
			.create().show();
		} else if (oldPwd.equals(newPwd)) {
			new AlertDialog.Builder(UserUpdate.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("修改失败")
			.setMessage("请输入与原始不同密码！")
			.create().show();
		} else if ("".equals(newPwd)) {
			new AlertDialog.Builder(UserUpdate.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("修改失败")
			.setMessage("请输入新密码后再修改！")
			.create().show();
		} else if (!repeatPwd.equals(newPwd)) {
			new AlertDialog.Builder(UserUpdate.this)
			.setIcon(getResources().getDrawable(R.drawable.login_error_icon))
			.setTitle("修改失败")
			.setMessage("两次输入密码不一致！")
			.create().show();
		} else {
			Request request;
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("pn", usernameView.getText().toString());
			m.put("pd", oldPwd);
			m.put("pw", repeatPwd);
			request = RequestFactory.createRequest(RequestFactory.REQ_MODIFY_PASSWORD,
					UserUpdate.this, UserUpdate.this, m);
			NetThread t = new NetThread(request, UserUpdate.this);
			t.start();
		}
	}
}
