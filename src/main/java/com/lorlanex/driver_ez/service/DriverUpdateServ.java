/*
 * Polls every five seconds on the main looper, from onCreate until onDestroy. Each tick takes the
 * application's latest location, broadcasts it with a satellite count, saves it in E6 form,
 * uploads it and looks up the city, then asks for the order list. The reply comes back through
 * response, which starts a looping alert when a listed order has status 02. The instance and both
 * players are static, so the static sound helpers work without a reference to the service.
 */
package com.lorlanex.driver_ez.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorlanex.driver_ez.R;
import com.lorlanex.driver_ez.application.App;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.thread.NetThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台服务：司机登录后运行，定时广播、保存并上传当前位置，检查待确认订单并提示
 */
public class DriverUpdateServ extends Service implements Request.ReceiveDataListener {
	private static final int PERIOD = 5000;//5秒
	/** 当前城市（由位置反查），标记到达时预填 */
	public static volatile String city;
	/**
	 * Set in onCreate and cleared in onDestroy; the sound code uses it as the Context and plays
	 * nothing while it is null.
	 */
	private static DriverUpdateServ serv;
	/**
	 * Null means no alert is playing; response only creates a player while it is null, so a
	 * pending order seen on every tick never stacks loops.
	 */
	private static MediaPlayer wake;//新订单提示，循环
	/**
	 * Non-null only while a clip plays; its completion listener releases and clears it, so a
	 * second mediaStart during playback is ignored.
	 */
	private static MediaPlayer effect;//结束代驾提示，一次
	private Handler handler = new Handler(Looper.getMainLooper());
	private Geocoder geocoder;

	/**
	 * Reposts itself at the end of every run, so the single post in onCreate keeps it going until
	 * onDestroy removes it; the order request is sent even while no location is known.
	 */
	private Runnable task = new Runnable() {
		@Override
		public void run() {
			Location location = ((App) getApplication()).getMyLocation();
			if (location != null) {
				sendLocation(location);
			}
			// 检查订单（第一页）
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("pg", "10");
			params.put("ps", "1");
			new NetThread(RequestFactory.createRequest(RequestFactory.REQ_GET_ORDER_LIST, DriverUpdateServ.this, DriverUpdateServ.this, params), DriverUpdateServ.this).start();
			handler.postDelayed(this, PERIOD);
		}
	};

	private void sendLocation(final Location location) {
		// 广播位置与卫星数
		Intent intent = new Intent("com.new.gps");
		intent.setPackage(getPackageName());
		intent.putExtra("location", location);
		sendBroadcast(intent);
		Intent countIntent = new Intent("com.new.gps.count");
		countIntent.setPackage(getPackageName());
		// 卫星数取自GPS定位的附加信息（定位服务给的位置不带）
		Location gps = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Zero when the GPS provider has no last location or that location carries no extras.
		countIntent.putExtra("count", gps != null && gps.getExtras() != null ? gps.getExtras().getInt("satellites", 0) : 0);
		sendBroadcast(countIntent);
		// 保存位置（E6）
		SharedPreferences.Editor p = getSharedPreferences("lorlanex", MODE_PRIVATE).edit();
		// Stored as degrees times one million, truncated to int; for example 40.5 is saved as
		// 40500000.
		p.putInt("latitude", (int) (location.getLatitude() * 1E6));
		p.putInt("longtitude", (int) (location.getLongitude() * 1E6));
		p.commit();
		// 上传位置
		Map<String, Object> params = new HashMap<String, Object>();
		// Longitude goes first, so 116.4 east and 39.9 north is sent as "116.4,39.9".
		params.put("gs", location.getLongitude() + "," + location.getLatitude());
		params.put("gt", location.getProvider());
		params.put("ss", "");
		new NetThread(RequestFactory.createRequest(RequestFactory.REQ_UPDATE_COORDINATE, this, this, params), this).start();
		// 反查城市（联网，放在线程中）
		if (Geocoder.isPresent()) {
			new Thread() {
				public void run() {
					try {
						// When the lookup throws or finds no locality, city keeps its previous
						// value.
						List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
							city = list.get(0).getLocality();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void response(Request request, Object data) {
		// Coordinate upload replies reach this same listener; only successful order list replies
		// go further.
		if (request.getRequestType() != RequestFactory.REQ_GET_ORDER_LIST || data == null || !((ResultData<?>) data).ismSuccess()) {
			return;
		}
		for (Order order : (List<Order>) ((ResultData<?>) data).getResult()) {
			if ("02".equals(order.getSs())) {//有订单等待司机确认
				// The check of serv and wake runs again on the main looper, so nothing plays if
				// the service was destroyed or an alert started before the post ran.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (serv != null && wake == null) {
							wake = MediaPlayer.create(serv, R.raw.wake);
							if (wake != null) {
								wake.setLooping(true);
								wake.start();
							}
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * 播放一次提示音
	 */
	public static void mediaStart() {
		// Ignored while the service is not running or while the previous clip is still playing.
		if (serv != null && effect == null) {
			effect = MediaPlayer.create(serv, R.raw.effect);
			if (effect != null) {
				effect.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
						effect = null;
					}
				});
				effect.start();
			}
		}
	}

	/**
	 * 停止新订单提示音
	 */
	public static void mediaStop() {
		if (wake != null) {
			wake.release();
			wake = null;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		serv = this;
		geocoder = new Geocoder(this);
		// Runs the first tick at once; the task itself schedules every later tick.
		handler.post(task);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(task);
		// Stops any running order alert so it does not outlive the service; a one-shot clip
		// releases itself when it finishes.
		mediaStop();
		serv = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
