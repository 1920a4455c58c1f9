/*
 * Runs the location service, the order timer, the live meter screen and MyMapLocation under
 * Robolectric. Each test feeds a GPS fix through the shadow LocationManager and lets the main
 * looper run so the app's location client sees it. It then checks what came out: broadcasts,
 * SharedPreferences, the driver and order records on the test server, or text on screen. Effects
 * that show up on the server are awaited with waitFor rather than asserted straight after idling.
 */
package com.lorlanex.driver_ez;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.lorlanex.driver_ez.activity.MainOrder_excute;
import com.lorlanex.driver_ez.activity.MainOrder_excute_price;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.service.DriverUpdateServ;
import com.lorlanex.driver_ez.service.ExcutePriceServ;
import com.lorlanex.driver_ez.util.MyMapLocation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service, the execute timer (ExcutePriceServ) and the live meter. */
public class ServiceTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test so that requests made by the app carry this driver's credentials.
	 */
	@Before
	public void login() {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		// city is static and outlives a test, so it is cleared here; otherwise a value left by an
		// earlier test would satisfy the city != null wait in the first test at once.
		DriverUpdateServ.city = null;
	}

	/** A GPS fix with its satellite count; the app's location client picks it up within its 5 s scan span. */
	private void fix(double lat, double lng, int satellites) {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before simulating so the fix reaches GPS listeners. The
		// satellite count rides in the Location extras under "satellites", which is the number the
		// tests later see broadcast and shown.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", satellites);
		l.setExtras(extras);
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	/** The last broadcast with this action, or null. */
	private Intent broadcast(String action) {
		// The shadow's list is copied before reversing, so the recorded history is left as it was.
		// After the reverse, the first match is the newest broadcast with that action.
		List<Intent> sent = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
		Collections.reverse(sent);
		for (Intent i : sent) {
			if (action.equals(i.getAction())) return i;
		}
		return null;
	}

	/**
	 * An id that is missing or not a TextView fails with an exception rather than giving an empty
	 * string.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void backgroundServiceSharesSavesAndUploadsPositionFindsCityAndAlertsForWaitingOrder() throws Exception {
		// The create listener collects every MediaPlayer the app makes. Every data source gets a
		// default MediaInfo, without which the shadow player rejects it.
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The fix comes before the service is created, so a position is already there when the
		// service starts.
		fix(39.875, 116.375, 7);

		ServiceController<DriverUpdateServ> c = Robolectric.buildService(DriverUpdateServ.class).create();
		Address beijing = new Address(Locale.CHINA);
		beijing.setLocality("北京市");
		// The service's private geocoder field is reached by reflection, and its shadow is primed
		// to answer every reverse lookup with one Beijing address, which is the only place
		// DriverUpdateServ.city can get its value here. The 5 s idle that follows gives the
		// location callback a scan span with the geocoder primed.
		shadowOf((Geocoder) ReflectionHelpers.getField(c.get(), "geocoder")).setFromLocation(Collections.singletonList(beijing));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		Location sent = broadcast("com.new.gps").getParcelableExtra("location");
		assertEquals(39.875, sent.getLatitude(), 0);
		assertEquals(7, broadcast("com.new.gps.count").getIntExtra("count", -1));
		SharedPreferences sp = app.getSharedPreferences("lorlanex", Context.MODE_PRIVATE);
		// Coordinates are stored as integers in millionths of a degree: 39.875 × 1,000,000 =
		// 39,875,000 and 116.375 × 1,000,000 = 116,375,000.
		assertEquals(39875000, sp.getInt("latitude", 0));
		assertEquals(116375000, sp.getInt("longtitude", 0));
		// The driver's gs field on the server holds longitude first, then latitude, joined by a
		// comma.
		waitFor(() -> "116.375,39.875".equals(server.driver("13800000001").getString("gs")) && DriverUpdateServ.city != null);
		assertEquals("北京市", DriverUpdateServ.city);

		// order 1001 waits for the driver (02): the alert loops until it is stopped
		waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
		// A looping player keeps the alert sounding until stopped. mediaStop is static, so it
		// reaches the player without a service reference, and END is the shadow's state after the
		// player is released.
		assertTrue(players.get(0).isLooping());
		DriverUpdateServ.mediaStop();
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		System.out.println("gs=" + server.driver("13800000001").getString("gs") + " city=" + DriverUpdateServ.city + " alerts=" + players.size());
		// Destroying the controller ends the service so its work does not run on into the next
		// test.
		c.destroy();
	}

	@Test
	public void timerOfTheDrivenOrderReportsPositionsAndBroadcastsTheOrderUntilBack() throws Exception {
		fix(39.875, 116.375, 7);
		ExcutePriceServ serv = Robolectric.buildService(ExcutePriceServ.class).create().get();
		// The service is created directly and its binder is registered with the shadow
		// application, so when MainOrder_excute binds to ExcutePriceServ it gets this very
		// instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExcutePriceServ.class), serv.onBind(null));
		Order driving = new Order();
		driving.setOn("1005");
		driving.setSs("06");
		driving.setOt("双人模式");
		MainOrder_excute excute = Robolectric.buildActivity(MainOrder_excute.class,
				new Intent(app, MainOrder_excute.class).putExtra("order", driving)).setup().get();
		// The activity starts the timer for the order, and the first com.driver.order broadcast
		// shows the timer is running.
		waitFor(() -> broadcast("com.driver.order") != null);

		// Moving 0.1 degree north at the same longitude covers about 11.12 km of great-circle
		// distance (0.1 × about 111.2 km per degree of latitude), which is the distance the wait
		// below expects in the order's cm field. The 10 s idle lets the timer take further
		// readings.
		fix(39.975, 116.375, 7);
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		waitFor(() -> "11.12".equals(((Order) broadcast("com.driver.order").getSerializableExtra("order")).getCm()));
		Intent i = broadcast("com.driver.order");
		Order o = (Order) i.getSerializableExtra("order");
		assertTrue(i.getBooleanExtra("network", false));
		assertEquals("1005", o.getOn());
		assertEquals("63.48", o.getCe());
		assertEquals("116.375,39.975", server.driver("13800000001").getString("gs"));
		System.out.println("km=" + o.getCm() + " fee=" + o.getCe() + " wait=" + o.getCw() + " drive=" + o.getCh());

		// back(null) must stop the timer. The count of tk reports is taken after a short real-time
		// sleep for any request still in flight, and it must not grow across 30 s of looper time
		// plus another sleep.
		excute.back(null);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		int reports = server.order("1005").getJSONArray("tk").length();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Thread.sleep(300);
		assertEquals(reports, server.order("1005").getJSONArray("tk").length());
	}

	@Test
	public void liveMeterShowsClockPositionSatellitesNetworkDistanceAndFeeFromTheServices() throws Exception {
		fix(39.875, 116.375, 9);
		Order driving = new Order();
		driving.setOn("1005");
		ActivityController<MainOrder_excute_price> page = Robolectric.buildActivity(MainOrder_excute_price.class,
				new Intent(app, MainOrder_excute_price.class).putExtra("order", driving)).setup();
		MainOrder_excute_price meter = page.get();
		assertEquals("0.00", text(meter, R.id.cm_tv));

		ServiceController<DriverUpdateServ> c = Robolectric.buildService(DriverUpdateServ.class).create();
		ExcutePriceServ timer = Robolectric.buildService(ExcutePriceServ.class).create().get();
		// The meter was opened before either service existed and showed only 0.00. Its fields fill
		// in once both services run and the timer is started for the same order number.
		timer.startTimer(driving);
		waitFor(() -> "正常".equals(text(meter, R.id.network_status)) && !text(meter, R.id.time_tv).isEmpty());
		assertTrue(text(meter, R.id.time_tv).matches("\\d\\d:\\d\\d:\\d\\d"));
		// The position is shown with six decimals and latitude first, the reverse of the order in
		// the server's gs field.
		assertEquals("39.875000,116.375000(b)", text(meter, R.id.gps_tv));
		assertEquals("9颗", text(meter, R.id.gps_count_tv));
		assertEquals("0.00", text(meter, R.id.cm_tv));
		// At 0 km and with no minutes counted, the fee already reads 59.00, so the fee starts from
		// a non-zero amount.
		assertEquals("59.00", text(meter, R.id.ce_tv));
		assertEquals("0分", text(meter, R.id.cw_tv));
		assertEquals("0分", text(meter, R.id.ch_tv));
		System.out.println("meter: " + text(meter, R.id.time_tv) + " " + text(meter, R.id.gps_tv) + " " + text(meter, R.id.gps_count_tv)
				+ " " + text(meter, R.id.network_status) + " " + text(meter, R.id.cm_tv) + "km " + text(meter, R.id.ce_tv) + "元");
		// 页面关闭，时钟线程随之结束
		Thread clock = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getEnclosingClass() == MainOrder_excute_price.class).findFirst().get();
		// The clock is found before closing as the one thread whose class is nested in
		// MainOrder_excute_price; findFirst().get() throws if none is running. Destroying the page
		// must end that thread within the 3 s join.
		page.pause().stop().destroy();
		clock.join(3000);
		assertFalse(clock.isAlive());
		// Stopping the timer and destroying the service leave no periodic work running into later
		// tests.
		timer.stopTimer();
		c.destroy();
	}

	@Test
	public void myMapLocationPostsAndDrawsTheBaiduFix() {
		MapView map = new MapView(app);
		List<Object> posted = new ArrayList<>();
		// The handler records msg.obj of every message MyMapLocation posts, which is how the
		// Location of a fix is read back.
		MyMapLocation location = new MyMapLocation(map, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(msg.obj);
			}
		}, app);
		location.getGpsTime = 0; // 4 秒以上没有 GPS 定位：用百度定位
		// The Baidu listener is called directly with a BDLocation at 39.9, 116.4. After idling,
		// the posted object is a Location with that latitude, and one overlay has been added to
		// the map.
		location.blistener.onReceiveLocation(new BDLocation(39.9, 116.4));
		ShadowLooper.idleMainLooper();
		assertEquals(39.9, ((Location) posted.get(0)).getLatitude(), 1e-9);
		assertEquals(1, map.getOverlays().size());
	}
}
