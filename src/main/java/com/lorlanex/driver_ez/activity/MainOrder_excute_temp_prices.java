/*
 * Screen for entering the start and end odometer readings of an order and showing the distance and
 * fee derived from them. onCreate runs initUI, which takes the Order from the launching intent,
 * then initData, which asks the server for the readings already stored. Every server reply arrives
 * through response and is passed to handler, which switches on the request type: the stored
 * readings decide which input is unlocked, and once both exist the distance is computed and a
 * price request follows. confirm and save post the start or end reading, and a successful save
 * reloads the stored readings so the lock state is redrawn.
 */
package com.lorlanex.driver_ez.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainOrder_excute_temp_prices extends Activity implements
		Request.ReceiveDataListener {

	private Intent intent;

	/**
	 * Shown with a suffix appended only when the order's value passes StringUtil.isNum; see
	 * setDriver.
	 */
	private TextView cw_tv;
	private TextView ch_tv;
	private TextView ce_ed;
	private TextView cm_ed;

	/**
	 * Start reading, three digits; its pair tm_end_tv holds the end reading. handler enables at
	 * most one of the two at a time.
	 */
	private TextView tm_begin_tv;

	private TextView tm_end_tv;

	private Button tm_begin_btn;

	private Button tm_end_btn;

	private Order order;

	private Location clocation;

	/**
	 * Id of the button behind the last update request, read when REQ_ORDER_UPDATE_END answers to
	 * tell a start save from an end save.
	 */
	private int btnId;

	private ProgressDialog processBar;

	/**
	 * Tracks the latest location from "com.new.gps" and, on "com.driver.order", replaces the
	 * current order and redraws its values through setDriver.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.new.gps".equals(intent.getAction())) {

				clocation = intent.getParcelableExtra("location");

			}
			if ("com.driver.order".equals(intent.getAction())) {
				order = (Order) intent.getSerializableExtra("order");
				setDriver(order);
			}

		}
	};

	public void back(View v) {
		finish();
	}

	/**
	 * Posts the start reading with ty "1". Both readings are sent, so the end field's current text
	 * goes along too.
	 */
	public void confirm(View v) {

		// Only exactly three characters pass, so a reading of 7 must be entered as "007".
		if (tm_begin_tv.getText().toString().length() != 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("请填写里程表后三位,位数不足请补零！");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							processBar.dismiss();

						}
					});
			builder.create().show();

		} else {
			// Recorded before sending so the REQ_ORDER_UPDATE_END case in handler knows that no
			// distance recomputation is due.
			btnId = tm_begin_btn.getId();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("on", order.getOn());
			params.put("ty", "1");
			params.put("tm", tm_begin_tv.getText().toString());
			params.put("pm", tm_end_tv.getText().toString());
			Request exReq = RequestFactory.createRequest(RequestFactory.REQ_ORDER_UPDATE_END, this,
					MainOrder_excute_temp_prices.this, params);
			new NetThread(exReq, MainOrder_excute_temp_prices.this).start();
		}

	}

	/**
	 * Needs order to be set already, which is why onCreate calls it after initUI; the reply lands
	 * in the REQ_ORDER_GET_BEGIN case.
	 */
	public void initData() {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("on", order.getOn());
		Request orderReq = RequestFactory.createRequest(RequestFactory.REQ_ORDER_GET_BEGIN, this,
				MainOrder_excute_temp_prices.this, params);
		new NetThread(orderReq, MainOrder_excute_temp_prices.this).start();
	}

	public void initUI() {

		processBar = new ProgressDialog(this);
		processBar.setCancelable(false);

		cw_tv = (TextView) findViewById(R.id.cw_tv);
		ch_tv = (TextView) findViewById(R.id.ch_tv);
		ce_ed = (TextView) findViewById(R.id.ce_ed);
		cm_ed = (TextView) findViewById(R.id.cm_ed);
		tm_begin_tv = (TextView) findViewById(R.id.tm_begin_tv);
		tm_end_tv = (TextView) findViewById(R.id.tm_end_tv);

		tm_begin_btn = (Button) findViewById(R.id.tm_begin_btn);
		tm_end_btn = (Button) findViewById(R.id.tm_end_btn);

		intent = getIntent();

		// Without this extra, order stays null until a "com.driver.order" broadcast sets it.
		if (intent.hasExtra("order")) {
			order = (Order) intent.getSerializableExtra("order");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main_tab_order_excute_temp_price);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initUI();
		initData();
	}

	/**
	 * Registered here and removed in onPause, so the two calls stay paired across each resume and
	 * pause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.new.gps");
		intentFilter.addAction("com.new.gps.count");

		intentFilter.addAction("com.driver.order");
		// On Android 13 and later the flag keeps broadcasts from other apps from reaching this
		// receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Opens MainOrder_prices with the current order as the "order" extra.
	 */
	public void prices(View v) {
		Intent i = new Intent(MainOrder_excute_temp_prices.this,
				MainOrder_prices.class);
		Bundle jumpBundle = new Bundle();
		jumpBundle.putSerializable("order", order);
		i.putExtras(jumpBundle);
		startActivity(i);

	}

	/**
	 * May be called off the main thread, so the result is posted to handler, whose looper is the
	 * main one because the field is built with the activity. A null result is only logged and the
	 * UI is left unchanged.
	 */
	@Override
	public void response(Request request, Object rData) {
		Log.i("handler..", "服务器发来的消息--：" + rData);
		if (rData == null) {
			Log.i("handler..", "data == null");

		} else {
			Message msg = handler.obtainMessage(0);
			msg.obj = rData;
			// Overwrites the 0 given to obtainMessage; handleMessage switches on this request
			// type.
			msg.what = request.getRequestType();

			handler.sendMessage(msg);
		}
	}

	/**
	 * Same as confirm but validates the end reading and sends ty "2"; its btnId value is what
	 * makes the reply trigger a distance and fee update.
	 */
	public void save(View v) {

		if (tm_end_tv.getText().toString().length() != 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("请填写里程表后三位,位数不足请补零！");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							processBar.dismiss();

						}
					});
			builder.create().show();

		} else {

			btnId = tm_end_btn.getId();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("on", order.getOn());
			params.put("ty", "2");
			params.put("tm", tm_begin_tv.getText().toString());
			params.put("pm", tm_end_tv.getText().toString());
			Request exReq = RequestFactory.createRequest(RequestFactory.REQ_ORDER_UPDATE_END, this,
					MainOrder_excute_temp_prices.this, params);
			new NetThread(exReq, MainOrder_excute_temp_prices.this).start();
		}

	}

	/**
	 * Leaves a field untouched when the value is null or not numeric, so an earlier value stays on
	 * screen.
	 */
	public void setDriver(Order o) {
		if (o != null) {
			String cw = o.getCw();
			if (cw != null && StringUtil.isNum(cw)) {
				cw_tv.setText(cw + "分");
			}
			String ch = o.getCh();
			if (ch != null && StringUtil.isNum(ch)) {
				ch_tv.setText(ch + "分");
			}

		}
	}

	/**
	 * Runs on the main thread and handles every server reply. Failed results, where ismSuccess is
	 * false, are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ResultData resData = null;
			processBar.hide();
			resData = (ResultData) msg.obj;
			JSONObject jData = null;
			if (resData.ismSuccess()) {
				switch (msg.what) {
				case RequestFactory.REQ_ORDER_GET_BEGIN:

					jData = (JSONObject) resData.getResult();
					try {
						String rs = "";
						if (jData.has("rs")) {
							rs = jData.getString("rs");
						}
						// A server value of "0" is treated as no reading and shown as an empty
						// field.
						if ("01".equals(rs)) {
							JSONObject jos = jData.getJSONObject("fs");
							if (jos.has("tm")) {
								tm_begin_tv.setText(jos.getString("tm"));
								if (jos.getString("tm").equals("0")) {
									tm_begin_tv.setText("");
								}
							} else {
								tm_begin_tv.setText("");
							}

							if (jos.has("pm")) {
								tm_end_tv.setText(jos.getString("pm"));
								if (jos.getString("pm").equals("0")) {
									tm_end_tv.setText("");
								}
							} else {
								tm_end_tv.setText("");
							}

							// Three states follow: no start reading unlocks only the start input,
							// a start reading without an end unlocks only the end input, and with
							// both present everything is locked and the fee is fetched.
							if (tm_begin_tv.getText().toString()
									.equals("0")
									|| tm_begin_tv.getText().toString()
											.equals("")) {

								tm_begin_tv.setFocusable(true);
								tm_begin_tv.setEnabled(true);
								tm_begin_tv
										.setTextColor(getResources()
												.getColor(R.color.black));
								tm_begin_tv
										.setBackgroundResource(R.drawable.input_editbox);

								tm_begin_btn.setClickable(true);
								tm_begin_btn.setTextColor(getResources()
										.getColor(R.color.white));
								tm_begin_btn
										.setBackgroundResource(R.drawable.btn_style_blue);

								tm_end_tv.setEnabled(false);
								tm_end_tv.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_end_tv
										.setBackgroundResource(R.drawable.input_edit_normal);

								tm_end_btn.setClickable(false);
								tm_end_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_end_btn
										.setBackgroundResource(R.drawable.btn_style_gray);
							} else if (tm_end_tv.getText().toString()
									.equals("0")
									|| tm_end_tv.getText().toString()
											.equals("")) {

								// Start is stored but end is not, so only the end input and its
								// button are active.
								tm_begin_tv.setEnabled(false);
								tm_begin_tv
										.setTextColor(getResources()
												.getColor(R.color.gray));
								tm_begin_tv
										.setBackgroundResource(R.drawable.input_edit_normal);

								tm_begin_btn.setClickable(false);
								tm_begin_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_begin_btn
										.setBackgroundResource(R.drawable.btn_style_gray);

								tm_end_tv.setFocusable(true);
								tm_end_tv.setEnabled(true);
								tm_end_tv
										.setTextColor(getResources()
												.getColor(R.color.black));
								tm_end_tv
										.setBackgroundResource(R.drawable.input_editbox);

								tm_end_btn.setClickable(true);
								tm_end_btn.setTextColor(getResources()
										.getColor(R.color.white));
								tm_end_btn
										.setBackgroundResource(R.drawable.btn_style_blue);
							} else {

								// Both readings are stored, so neither can be edited from here.
								tm_begin_tv.setEnabled(false);
								tm_begin_tv
										.setTextColor(getResources()
												.getColor(R.color.gray));
								tm_begin_tv
										.setBackgroundResource(R.drawable.input_edit_normal);

								tm_begin_btn.setClickable(false);
								tm_begin_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_begin_btn
										.setBackgroundResource(R.drawable.btn_style_gray);

								tm_end_tv.setEnabled(false);
								tm_end_tv.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_end_tv
										.setBackgroundResource(R.drawable.input_edit_normal);

								tm_end_btn.setClickable(false);
								tm_end_btn.setTextColor(getResources()
										.getColor(R.color.gray));
								tm_end_btn
										.setBackgroundResource(R.drawable.btn_style_gray);

								if (StringUtil.isNum(tm_begin_tv.getText()
										.toString())
										&& StringUtil.isNum(tm_end_tv
												.getText().toString())) {
									// Example: start 950 and end 020 give 20 - 950 = -930, raised
									// to 70.0 below; cm_ed then shows "70.0" since String.valueOf
									// formats a double.
									double km = Double.parseDouble(tm_end_tv
											.getText().toString())
											- Double.parseDouble(tm_begin_tv
													.getText().toString());
									// the last three digits rolled over between the two readings
									if (km < 0) {
										km = km + 1000;
									}
									cm_ed.setText(String.valueOf(km));
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("on", order.getOn());
									// km is sent as a Double; the reply fills ce_ed in the
									// REQ_ORDER_PRICE case.
									params.put("km", km);
									Request exReq = RequestFactory
											.createRequest(RequestFactory.REQ_ORDER_PRICE,
													MainOrder_excute_temp_prices.this,
													MainOrder_excute_temp_prices.this,
													params);
									new NetThread(exReq,
											MainOrder_excute_temp_prices.this)
											.start();
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_ORDER_PRICE:
					jData = (JSONObject) resData.getResult();

					try {
						String rs = "";
						if (jData.has("rs")) {
							rs = jData.getString("rs");
						}
						// Only the "fe" field of "fs" is used; a reply without it leaves ce_ed as
						// it was.
						if ("01".equals(rs) && jData.has("fs")) {
							JSONObject jcb = jData.getJSONObject("fs");
							if (jcb.has("fe")) {
								ce_ed.setText(jcb.getString("fe"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case RequestFactory.REQ_ORDER_UPDATE_END:
					jData = (JSONObject) resData.getResult();
					try {
						String rs = "";
						if (jData.has("rs")) {
							rs = jData.getString("rs");
						}
						// Any code other than "01" shows nothing to the user.
						if ("01".equals(rs)) {

							Toast.makeText(MainOrder_excute_temp_prices.this, "修改成功",
									Toast.LENGTH_SHORT).show();


							if (StringUtil.isNum(tm_begin_tv.getText()
									.toString())
									&& StringUtil.isNum(tm_end_tv.getText()
											.toString())) {
								// btnId shows which button sent the save. The distance and fee are
								// recomputed here only after the end reading is saved, with the
								// same wrap past 999 as case 31.
								if (btnId == tm_end_btn.getId()) {
									double km = Double.parseDouble(tm_end_tv
											.getText().toString())
											- Double.parseDouble(tm_begin_tv
													.getText().toString());
									// the last three digits rolled over between the two readings
									if (km < 0) {
										km = km + 1000;
									}
									cm_ed.setText(String.valueOf(km));
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("on", order.getOn());
									params.put("km", km);
									Request exReq = RequestFactory
											.createRequest(RequestFactory.REQ_ORDER_PRICE,
													MainOrder_excute_temp_prices.this,
													MainOrder_excute_temp_prices.this,
													params);
									new NetThread(exReq,
											MainOrder_excute_temp_prices.this)
											.start();
								}

								// Reloads the stored readings, which runs the REQ_ORDER_GET_BEGIN
								// case again and updates the locks for the new state.
								initData();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

	};

}
