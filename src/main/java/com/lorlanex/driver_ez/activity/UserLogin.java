/*
 * Login screen that restores saved credentials from the "lorlanex" preferences, checks network and
 * GPS before sending a login request, and on success starts DriverUpdateServ and MainMenu.
 * onCreate first calls initUI, which sets up lm, processBar, the edit fields and pref that login
 * and the handler rely on. It then sends a REQ_MSG request with at=2 that checks for a newer
 * version. Requests run on NetThread, which calls back response; response forwards non-null
 * results to handler, where msg.what (the request type) selects the login branch or the
 * version-check branch. The static instance points to the live activity until onDestroy clears it.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.service.DriverUpdateServ;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.thread.SendLocFastThread;
import com.lorlanex.driver_ez.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆
 */
public class UserLogin extends Activity implements Request.ReceiveDataListener {

	private static boolean FIRST = false;
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so a
	 * newer instance that has already replaced it is left in place.
	 */
	public static UserLogin instance = null;
	private CheckBox rememberPwdCheck;
	private CheckBox rememberNameCheck;

	/**
	 * Preferences file "lorlanex". The keys username and password are written by login before the
	 * reply arrives; rememberPwd and rememberName are written only by handler after a successful
	 * login.
	 */
	private SharedPreferences pref;

	private EditText usernameEdit;
	private EditText passwordEdit;

	/**
	 * Non-cancelable; shown in login and dismissed by handler on every message, or by response
	 * when no data arrives.
	 */
	private ProgressDialog processBar;
	private LocationManager lm;// gps管理器

	public void back(View v) {
		finish();
	}

	/**
	 * 获取mac地址
	 * 
	 * @return mac地址
	 */
	public String getLocalMacAddress() {
		// Reads the address from the current Wi-Fi connection info; login sends the result as
		// "ac".
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * 初始化UI
	 */
	public void initUI() {
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		processBar = new ProgressDialog(UserLogin.this);
		processBar.setCancelable(false);

		usernameEdit = (EditText) findViewById(R.id.login_user_edit);
		passwordEdit = (EditText) findViewById(R.id.login_passwd_edit);
		rememberPwdCheck = (CheckBox) findViewById(R.id.rememberPwd);
		rememberNameCheck = (CheckBox) findViewById(R.id.rememberName);

		// Checking the password box also checks the name box, so saving the password always
		// implies saving the username; unchecking it leaves the name box as it is.
		rememberPwdCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							rememberNameCheck.setChecked(true);
						}
					}
				});

		// Three restore cases: rememberPwd fills both fields and both boxes; rememberName alone
		// fills only the username; otherwise both fields start blank.
		pref = getSharedPreferences("lorlanex", MODE_PRIVATE);
		if (pref.getBoolean("rememberPwd", false)) {
			// 数据回填
			usernameEdit.setText(pref.getString("username", ""));
			passwordEdit.setText(pref.getString("password", ""));
			rememberPwdCheck.setChecked(true);
			rememberNameCheck.setChecked(true);

			// 用户名改变时清除密码框
			usernameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Compares with the saved username, not the previous text, so any name other
					// than the saved one clears the password field, while typing back exactly the
					// saved name leaves the field as it is.
					if (!pref.getString("username", "").equals(
							usernameEdit.getText().toString())) {
						passwordEdit.setText("");
					}
				}
			});
		} else if (pref.getBoolean("rememberName", false)) {
			// 本地没保存密码
			// 数据回填
			usernameEdit.setText(pref.getString("username", ""));
			passwordEdit.setText("");
			// rememberNameCheck is not set in this branch or the next one, so it keeps its state
			// from the layout.
			rememberPwdCheck.setChecked(false);
		} else {
			// 本地都没保存
			usernameEdit.setText("");
			passwordEdit.setText("");
			rememberPwdCheck.setChecked(false);
		}

	}

	/**
	 * 点击登陆
	 * 
	 * @param v
	 */
	public void login(View v) {
		// Checks run in this order: network, GPS, username, password. The first one that fails
		// shows its message and nothing is sent.
		if (!SystemUtil.NetAvailable(this)) {
			Toast.makeText(getApplicationContext(), "当前网络不给力哦！",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Without the GPS provider the user is offered the system location settings; login is not
		// retried on return, so the button must be pressed again.
		if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(UserLogin.this)
					.setTitle("提示").setMessage("请开启GPS！");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 跳转到手机原生的设置页面，收集GPS
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivity(intent);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
			return;
		}
		String username = usernameEdit.getText().toString();
		String userpassword = passwordEdit.getText().toString();
		if (null == username || "".equals(username)) {
			Toast.makeText(UserLogin.this, "请输入用户名", Toast.LENGTH_SHORT)
					.show();
		} else if (null == userpassword || "".equals(userpassword)) {
			Toast.makeText(UserLogin.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			processBar.show();
			/* 设参数 start */
			Request request;
			Map<String, Object> m = new HashMap<String, Object>();
			// RequestFactory.init receives the credentials before createRequest below; the map
			// carries only the device id and the MAC address.
			RequestFactory.init("BSJ0001", username, userpassword);
			m.put("mi",
					((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
							.getDeviceId());
			m.put("ac", getLocalMacAddress());
			/* 设参数 end */

			// 将用户名和密码保存到SharePreferences
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("username", usernameEdit.getText().toString());
			if (rememberPwdCheck.isChecked()) {
				editor.putString("password", passwordEdit.getText().toString());
			} else {
				editor.remove("password");
			}
			editor.commit();

			request = RequestFactory.createRequest(
					RequestFactory.REQ_LOGIN, UserLogin.this, UserLogin.this, m);
			// Both threads start at once, so the initial location is sent without waiting for the
			// login result.
			NetThread t = new NetThread(request, UserLogin.this);
			// 在子线程中发送请求
			t.start();
			
			// 发送一条初始位置到服务端
			SendLocFastThread st=new SendLocFastThread(UserLogin.this);
			st.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		instance = UserLogin.this;
		initUI();// 初始化UI

		// Version-check request; its reply is handled in the REQ_MSG branch of handler.
		Request request;
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("at", "2");
		request = RequestFactory.createRequest(RequestFactory.REQ_MSG,
				UserLogin.this, UserLogin.this, m);
		NetThread t = new NetThread(request, UserLogin.this);
		t.start();
	}

	@Override
	protected void onDestroy() {
		// 销毁后不再由静态字段引用
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Created as a field on the main thread, so the dialogs, toasts and activity starts below run
	 * on the UI thread rather than on NetThread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResultData data = (ResultData) msg.obj;
			// Dismissed for every message, including the version reply from onCreate, whether or
			// not a login is in progress.
			processBar.dismiss();
			if (data.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_LOGIN:
					JSONObject reData = (JSONObject) data.getResult();
					String rs = "";
					try {
						if (reData.has("rs")) {
							rs = reData.getString("rs");
						}
						// Any other rs on a successful reply does nothing, leaving the user on
						// this screen.
						if ("01".equals(rs)) {// 登录成功
							SharedPreferences.Editor p = pref.edit();
							// Flag mapping: password box checked sets rememberPwd true; only the
							// name box sets rememberPwd false and rememberName true; neither
							// removes both. When rememberPwd is true, rememberName keeps its
							// stored value, which initUI never reads in that case.
							if (rememberPwdCheck.isChecked())// 保存用户名密码
							{
								p.putBoolean("rememberPwd", true);
							} else if (rememberNameCheck.isChecked()) {// 保留用户名
								p.putBoolean("rememberPwd", false);
								p.putBoolean("rememberName", true);
							} else// 不保留记住选项
							{
								p.remove("rememberPwd");
								p.remove("rememberName");
							}

							p.putString("username", usernameEdit.getText()
									.toString());
							if (rememberPwdCheck.isChecked()) {
								p.putString("password", passwordEdit.getText()
										.toString());
							} else {
								p.remove("password");
							}
							p.commit();
							// 启动后台数据推送服务
							Intent sIntent = new Intent(UserLogin.this,
									DriverUpdateServ.class);
							startService(sIntent);

							Intent main = new Intent(UserLogin.this,
									MainMenu.class);
							startActivity(main);
							// Finishing removes the login screen from the task, so going back from
							// MainMenu does not return here.
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserLogin.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case RequestFactory.REQ_MSG:
					try {
						JSONObject json = (JSONObject) data.getResult();
						String rss = "";
						if (json.has("rs")) {
							rss = json.getString("rs");
						}
						// A version comparison happens only when rs is "01" and "fs" holds both
						// "ve" and "ul"; any JSON error in this branch is swallowed without a
						// message.
						if ("01".equals(rss)) {
							json = json.getJSONObject("fs");
							if (json.has("ve") && json.has("ul")) {
								final JSONObject jsonUrl = json;
								// 版本检查
								PackageManager pm = UserLogin.this
										.getPackageManager();
								PackageInfo info = null;
								try {
									info = pm.getPackageInfo(
											UserLogin.this.getPackageName(), 0);
									String curVersion = info.versionName;
									// Removes every v or V, so "V2.3" becomes "2.3".
									String serverVersion = json
											.getString("ve")
											.replace("v", "").replace("V", "");
									System.out.println("serverversion:"
											+ json.getString("ve")
													.replace("v", "")
													.replace("V", "")
											+ " curVersion:" + curVersion);
									// 按点分的各段逐段比较，如 1.10 新于 1.9，1.0.1 新于 1.0
									String[] sv = serverVersion.split("\\."), cv = curVersion.split("\\.");
									int diff = 0;
									// Missing segments count as 0, and the loop stops at the first
									// difference. For example, server "2.0" against current
									// "2.0.1" gives 0, 0, then 0-1 = -1, so no prompt appears;
									// only diff > 0 shows the dialog.
									for (int i = 0; diff == 0 && i < Math.max(sv.length, cv.length); i++) {
										diff = Integer.parseInt(i < sv.length ? sv[i].trim() : "0")
												- Integer.parseInt(i < cv.length ? cv[i].trim() : "0");
									}
									if (diff > 0) {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												UserLogin.this)
												.setTitle("发现新版本")
												.setMessage(
														"确认更新最新版本"
																+ json.getString("ve")
																+ "？");
										builder.setPositiveButton(
												"下载",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														try {
															// 验证URL有效性
															String re = "^http:\\/\\/([\\w-]+(\\.[\\w-]+)+(\\/[\\w-.\\/\\?%&=\\u4e00-\\u9fa5]*)?)?$";
															Pattern p = Pattern
																	.compile(re);
															Matcher m = p
																	.matcher(jsonUrl
																			.getString("ul"));
															if (m.find()) {
																Uri uri = Uri
																		.parse(jsonUrl
																				.getString("ul"));
																// ACTION_VIEW hands the link to whichever app
																// handles it, with "ve" and "cn" attached as extras
																// when present.
																Intent it = new Intent(
																		Intent.ACTION_VIEW,
																		uri);
																if (jsonUrl
																		.has("ve")) {
																	it.putExtra(
																			"ve",
																			jsonUrl.getString("ve"));
																}
																if (jsonUrl
																		.has("cn")) {
																	it.putExtra(
																			"cn",
																			jsonUrl.getString("cn"));
																}
																startActivity(it);
															}
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												});
										builder.setNegativeButton(
												"忽略",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
										builder.create().show();
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e1) {
					}
					break;
				default:
					break;
				}
			} else {
				// A failed result that carries JSON maps each listed rs code to its message; an
				// unlisted code shows nothing, and a result that is not JSON shows the network
				// error.
				if (data.getResult() instanceof JSONObject) {
					JSONObject reData = (JSONObject) data.getResult();
					try {
						String rs = "";
						if (reData.has("rs")) {
							rs = reData.getString("rs");
						}
						if ("04".equals(rs)) {
							Toast.makeText(UserLogin.this, "该用户名不存在！",
									Toast.LENGTH_SHORT).show();
						} else if ("05".equals(rs)) {
							Toast.makeText(UserLogin.this, "您的密码不正确！",
									Toast.LENGTH_SHORT).show();
						} else if ("06".equals(rs)) {
							Toast.makeText(UserLogin.this, "状态不正确",
									Toast.LENGTH_SHORT).show();
						} else if ("10".equals(rs)) {
							Toast.makeText(UserLogin.this, "公司已屏蔽",
									Toast.LENGTH_SHORT).show();
						} else if ("11".equals(rs)) {
							Toast.makeText(UserLogin.this, "公司已解约",
									Toast.LENGTH_SHORT).show();
						} else if ("12".equals(rs)) {
							Toast.makeText(UserLogin.this, "用户已注消",
									Toast.LENGTH_SHORT).show();
						} else if ("13"
								.equals(rs)) {
							Toast.makeText(UserLogin.this, "您已经被所属公司屏蔽，无法登录！",
									Toast.LENGTH_SHORT).show();
						} else if ("14".equals(rs)) {// 该用户已离职
							Toast.makeText(UserLogin.this, "司机已离职",
									Toast.LENGTH_SHORT).show();
						} else if ("15".equals(rs)) {
							Toast.makeText(UserLogin.this, "请使用工作手机运行此APP!",
									Toast.LENGTH_SHORT).show();
						} else if ("16".equals(rs)) {
							Toast.makeText(UserLogin.this,
									"您的所属公司与当前APP所属公司不一致，无法登录！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(UserLogin.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserLogin.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	@Override
	public void response(Request request, Object data) {
		Log.i("handler..", "服务器发来的消息--：" + data);
		if (data == null) {
			Log.i("handler..", "data == null");
			// 没有结果也要关闭进度框（dismiss 可在任意线程调用）
			processBar.dismiss();
		} else {
			// The request type becomes msg.what, so handler can tell the login reply from the
			// version reply.
			Message msg = handler.obtainMessage(request.getRequestType());
			msg.obj = data;
			handler.sendMessage(msg);
		}
	}
}
