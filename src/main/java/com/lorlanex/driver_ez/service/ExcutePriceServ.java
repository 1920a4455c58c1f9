/*
 * While a client that bound through MyBinder has called startTimer with an order, sends the
 * location for that order every ten seconds on the main looper. Each reply updates the order's
 * fare fields and is broadcast with the order. stopTimer or onDestroy ends the loop and drops the
 * order, and replies that arrive after that are ignored.
 */
package com.lorlanex.driver_ez.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorlanex.driver_ez.application.App;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 代驾计价服务：行驶中定时上传位置（请求18），广播更新后的订单
 */
public class ExcutePriceServ extends Service implements Request.ReceiveDataListener {
	private static final int PERIOD = 10000;//10秒
	private final IBinder binder = new MyBinder();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Null means no timer is running; response changes this same object in place instead of making
	 * a copy.
	 */
	private Order order;

	public class MyBinder extends Binder {
		public ExcutePriceServ getService() {
			return ExcutePriceServ.this;
		}
	}

	private Runnable task = new Runnable() {
		@Override
		public void run() {
			Location location = ((App) getApplication()).getMyLocation();
			if (location != null && order != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("on", order.getOn());
				params.put("gs", location.getLongitude() + "," + location.getLatitude());
				params.put("gt", "l");
				params.put("ss", "");
				new NetThread(RequestFactory.createRequest(RequestFactory.REQ_ROUTE, ExcutePriceServ.this, ExcutePriceServ.this, params), ExcutePriceServ.this).start();
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	/**
	 * 开始计时
	 */
	public void startTimer(Order order) {
		this.order = order;
		// Removing first stops a repeated startTimer from running two loops at once.
		handler.removeCallbacks(task);
		handler.post(task);
	}

	/**
	 * 停止计时
	 */
	public void stopTimer() {
		handler.removeCallbacks(task);
		order = null;
	}

	@Override
	public void response(Request request, Object data) {
		// Copied to a local so the method keeps working on one order even if stopTimer clears the
		// field meanwhile.
		Order order = this.order;
		if (order == null) {
			return;
		}
		boolean network = false;
		if (data != null && ((ResultData<?>) data).ismSuccess()) {
			try {
				JSONObject json = (JSONObject) ((ResultData<?>) data).getResult();
				// fs holds a JSON string, so it is parsed again; only keys that are present are
				// copied, km, wt, ct and fe into cm, cw, ch and ce.
				JSONObject fs = new JSONObject(json.getString("fs"));
				if (fs.has("km")) {
					order.setCm(fs.getString("km"));
				}
				if (fs.has("wt")) {
					order.setCw(fs.getString("wt"));
				}
				if (fs.has("ct")) {
					order.setCh(fs.getString("ct"));
				}
				if (fs.has("fe")) {
					order.setCe(fs.getString("fe"));
				}
				network = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent("com.driver.order");
		intent.setPackage(getPackageName());
		intent.putExtra("order", order);
		// Stays false when the reply failed or could not be parsed; the order is still broadcast
		// with its earlier values.
		intent.putExtra("network", network);
		sendBroadcast(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		stopTimer();
		super.onDestroy();
	}
}
