/*
 * Drives MainMenu's Order tab. openOrders logs in, switches to the tab and waits for the first
 * page of three orders. Tests then read the list through its adapter, where position 0 is the pull
 * header and the last position is the load-more footer. Screens opened for a result are started
 * through MainMenu, so their intents come from the menu, and returnResult feeds their results back
 * so the tab reloads. Screens opened only for display are fetched with next. The tests also check
 * the server records that confirm, cancel and add change.
 */
package com.lorlanex.driver_ez;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlanex.driver_ez.activity.Browser;
import com.lorlanex.driver_ez.activity.DateActivity;
import com.lorlanex.driver_ez.activity.MainMenu;
import com.lorlanex.driver_ez.activity.MainOrder;
import com.lorlanex.driver_ez.activity.MainOrder_add;
import com.lorlanex.driver_ez.activity.MainOrder_cancle;
import com.lorlanex.driver_ez.activity.MainOrder_detail;
import com.lorlanex.driver_ez.activity.MainOrder_prices;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.service.DriverUpdateServ;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainMenu's Order tab, its list and the screens it opens; the list's duplicate filter. */
public class OrderTest extends AppTestBase {

	/**
	 * Set by openOrders, which every test calls first; startedByMenu and returnResult read it.
	 */
	private MainMenu menu;

	/** Logs in, opens MainMenu, taps the Order tab and waits for the list's first page. */
	private MainOrder openOrders() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		menu.findViewById(R.id.img_order).performClick();
		MainOrder tab = (MainOrder) menu.getLocalActivityManager().getCurrentActivity();
		// Robolectric 不给 LocalActivityManager 启动的页面设置 parent
		shadowOf(tab).setParent(menu);
		waitFor(() -> ons(tab).size() == 3);
		return tab;
	}

	private static ListView list(MainOrder tab) {
		return (ListView) tab.findViewById(R.id.list);
	}

	/** The order on a row (the list's position 0 is the pull header). */
	private static Order order(MainOrder tab, int row) {
		return (Order) list(tab).getAdapter().getItem(row + 1);
	}

	private static List<String> ons(MainOrder tab) {
		List<String> ons = new ArrayList<String>();
		// Subtracting 2 drops the header and the footer, e.g. 5 adapter positions hold 3 orders.
		for (int i = 0; i < list(tab).getAdapter().getCount() - 2; i++)
			ons.add(order(tab, i).getOn());
		return ons;
	}

	/** The view the list shows for a row, as its adapter makes it. */
	private static View row(MainOrder tab, int row) {
		// This is a fresh view from the adapter rather than the one on screen, so clicks reach the
		// adapter's listeners without any layout.
		return list(tab).getAdapter().getView(row + 1, null, list(tab));
	}

	private static Button loadMoreButton(MainOrder tab) {
		// The footer is the last adapter position, and its button comes from a newly made view on
		// each call.
		int footer = list(tab).getAdapter().getCount() - 1;
		return (Button) list(tab).getAdapter().getView(footer, null, list(tab)).findViewById(R.id.loadMoreButton);
	}

	private void loadMore(MainOrder tab, int rows) throws Exception {
		loadMoreButton(tab).performClick();
		waitFor(() -> ons(tab).size() == rows);
	}

	private static void click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// This matches the text of any view in the window; get(0) throws when nothing matches.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A screen the tab started through getParent() finished: its result goes to MainMenu, which hands it to the tab. */
	private void returnResult(Intent started, Activity screen) {
		shadowOf(menu).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private Intent startedByMenu(Class<?> type) {
		// The tab starts such screens through MainMenu, so the menu's queue holds the intent; the
		// class check stops a wrong screen early.
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Pages of 3 (7 with pg 3, ps 1, 2, 3), load more from the footer, pull to refresh back to the first page. */
	@Test
	public void orderListLoadsPagesAndRefreshesOnPull() throws Exception {
		MainOrder tab = openOrders();
		assertEquals(Arrays.asList("1001", "1002", "1003"), ons(tab));
		assertEquals("已分派，待接单", ((TextView) row(tab, 0).findViewById(R.id.order_status)).getText().toString());

		loadMoreButton(tab).performClick();
		// The footer reads Loading... while the request is out and goes back to the more string
		// once the reply is in.
		assertEquals("Loading...", loadMoreButton(tab).getText().toString());
		waitFor(() -> ons(tab).size() == 6);
		assertEquals(tab.getString(R.string.more), loadMoreButton(tab).getText().toString());
		// The third page adds only 1007 and 1008, for 8 rows in all.
		loadMore(tab, 8);
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005", "1006", "1007", "1008"), ons(tab));

		// 下拉：列表先滚到顶，再拉过头部高度的三倍后松开，清空并重新请求第一页
		ListView l = list(tab);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 35}, {MotionEvent.ACTION_MOVE, 65},
				{MotionEvent.ACTION_MOVE, 95}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}})
			l.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 5, e[1], 0));
		// 回复到来前点一下列表：列表已得知数据清空，不抛异常
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// The list is cleared as soon as the pull is released, before the first page comes back.
		assertEquals(0, ons(tab).size());
		waitFor(() -> ons(tab).size() == 3);
		assertEquals(Arrays.asList("1001", "1002", "1003"), ons(tab));
	}

	/** Rule: an order already listed is kept and its copy on a later page dropped (a new order shifted the pages). */
	@Test
	public void ordersAlreadyListedAreDroppedFromLaterPages() throws Exception {
		MainOrder tab = openOrders();
		// Kept so the test can check that this same object, not the copy from the later page,
		// stays at row 2.
		Order listed = order(tab, 2);
		// dv holds this driver's number, so the new order joins the driver's list and shifts the
		// pages by one.
		server.state().getJSONArray("orders").put(new JSONObject().put("on", "1009").put("ss", "02").put("ti", "2024-06-21 10:00")
				.put("dv", new JSONArray().put("13800000001")));
		// With the pages shifted, page two repeats 1003; dropping it leaves 5 rows, not 6.
		loadMore(tab, 5);
		assertEquals(Arrays.asList("1001", "1002", "1003", "1004", "1005"), ons(tab));
		assertSame(listed, order(tab, 2));
	}

	/** Confirming 1001 (10): toast, the driver's status 任务中, the service's alert released, the list replaced. */
	@Test
	public void confirmStopsTheAlertSetsBusyAndReloads() throws Exception {
		// ShadowMediaPlayer needs media info for the wake sound's resource URI, here 1000 ms long
		// with no preparation delay, before the service can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lorlanex.driver_ez/" + R.raw.wake),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		MainOrder tab = openOrders();
		ServiceController<DriverUpdateServ> serv = Robolectric.buildService(DriverUpdateServ.class).create();
		waitFor(() -> ReflectionHelpers.getStaticField(DriverUpdateServ.class, "wake") != null);
		MediaPlayer wake = ReflectionHelpers.getStaticField(DriverUpdateServ.class, "wake");
		assertTrue(wake.isPlaying());

		row(tab, 0).findViewById(R.id.order_confirm).performClick();
		waitFor(() -> "订单确认成功".equals(ShadowToast.getTextOfLatestToast()));
		// Confirming releases the service's player, which leaves it in END, and clears the static
		// field.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(wake).getState());
		assertNull(ReflectionHelpers.getStaticField(DriverUpdateServ.class, "wake"));
		assertEquals("03", server.order("1001").getString("ss"));
		// The reload shows 1001 at row 0 with status 03, and its confirm button is then hidden.
		waitFor(() -> "03".equals(order(tab, 0).getSs()));
		assertEquals(Arrays.asList("1001", "1002", "1003"), ons(tab));
		assertEquals(View.GONE, row(tab, 0).findViewById(R.id.order_confirm).getVisibility());
		// 重新载入的是第一页，再载入更多接着第二页
		loadMore(tab, 6);
		waitFor(() -> "任务中".equals(server.driver("13800000001").getString("ss")));
		serv.destroy();
	}

	/** Cancelling 1001 with a reason (19), the result back through MainMenu, the list reloaded without it. */
	@Test
	public void cancelSendsTheReasonAndReloads() throws Exception {
		MainOrder tab = openOrders();
		row(tab, 0).findViewById(R.id.order_cancle).performClick();
		// The cancel screen is built from the intent MainMenu received, as the real start would.
		Intent started = startedByMenu(MainOrder_cancle.class);
		MainOrder_cancle cancle = Robolectric.buildActivity(MainOrder_cancle.class, started).setup().get();
		assertEquals("1001", text(cancle, R.id.order_no));
		((EditText) cancle.findViewById(R.id.reason_edit)).setText("客户改期");
		cancle.findViewById(R.id.cancle).performClick();
		waitFor(cancle::isFinishing);
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("10", server.order("1001").getString("ss"));
		assertEquals("客户改期", server.order("1001").getJSONObject("cx").getString("cr"));

		// The tab reloads only when the result comes back through MainMenu, and the new first page
		// then starts at 1002.
		returnResult(started, cancle);
		waitFor(() -> ons(tab).equals(Arrays.asList("1002", "1003", "1004")));
	}

	/** A new order with its time from DateActivity (6), the result back through MainMenu, the list reloaded with it. */
	@Test
	public void addTakesTheTimeFromDateActivityAndReloads() throws Exception {
		MainOrder tab = openOrders();
		click(tab, "新增");
		Intent started = startedByMenu(MainOrder_add.class);
		MainOrder_add add = Robolectric.buildActivity(MainOrder_add.class, started).setup().get();
		((EditText) add.findViewById(R.id.client_name)).setText("孙先生");
		((EditText) add.findViewById(R.id.client_mobile)).setText("13900000009");
		((EditText) add.findViewById(R.id.begin_address)).setText("西直门");
		((EditText) add.findViewById(R.id.address_arrive)).setText("首都机场T2");

		add.findViewById(R.id.book_time).performClick();
		// DateActivity is started by MainOrder_add itself, so its result is handed straight back
		// to add.
		Intent pick = shadowOf(add).getNextStartedActivity();
		DateActivity date = Robolectric.buildActivity(DateActivity.class, pick).setup().get();
		((DatePicker) date.findViewById(R.id.date)).updateDate(2024, 5, 21);
		((TimePicker) date.findViewById(R.id.time)).setCurrentHour(10);
		((TimePicker) date.findViewById(R.id.time)).setCurrentMinute(30);
		// DatePicker months count from 0, so updateDate(2024, 5, 21) with 10:30 is shown as
		// 2024-06-21 10:30.
		date.findViewById(R.id.save).performClick();
		shadowOf(add).receiveResult(pick, shadowOf(date).getResultCode(), shadowOf(date).getResultIntent());
		assertEquals("2024-06-21 10:30", text(add, R.id.book_time));

		add.findViewById(R.id.save).performClick();
		waitFor(add::isFinishing);
		assertEquals("订单添加成功", ShadowToast.getTextOfLatestToast());
		// The new order gets the next number, 1009, status 02 and the typed fields.
		JSONObject o = server.order("1009");
		assertEquals(Arrays.asList("孙先生", "13900000009", "2024-06-21 10:30", "西直门", "首都机场T2", "02"),
				Arrays.asList(o.getString("mr"), o.getString("mt"), o.getString("ti"), o.getString("sa"), o.getString("ea"), o.getString("ss")));

		returnResult(started, add);
		// 1009 heads the reloaded first page and pushes 1003 off it.
		waitFor(() -> ons(tab).equals(Arrays.asList("1009", "1001", "1002")));
		row(tab, 0).findViewById(R.id.order_detail).performClick();
		MainOrder_detail detail = next(tab, MainOrder_detail.class);
		waitFor(() -> text(detail, R.id.ea_tv).equals("首都机场T2"));
	}

	/** 1007's detail (16) and fee (28), its track in Browser; 1001 has no track: a toast. */
	@Test
	public void detailShowsTheOrderItsFeeAndTrack() throws Exception {
		MainOrder tab = openOrders();
		// Two load-mores bring 1007 into the list at row 6.
		loadMore(tab, 6);
		loadMore(tab, 8);
		row(tab, 6).findViewById(R.id.order_detail).performClick();
		MainOrder_detail detail = next(tab, MainOrder_detail.class);
		// Waiting for the fee line makes sure the replies behind the other labels are checked only
		// once loaded.
		waitFor(() -> text(detail, R.id.ce_tv).equals("63.00元"));
		assertEquals(Arrays.asList("1007", "已报单，等待结算", "陈先生", "现金", "北京南站", "国贸大厦", "63.00元"),
				Arrays.asList(text(detail, R.id.order_no), text(detail, R.id.order_status), text(detail, R.id.client_name),
						text(detail, R.id.py_tv), text(detail, R.id.sa_tv), text(detail, R.id.ea_tv), text(detail, R.id.ee_tv)));
		click(detail, "订单轨迹");
		Browser track = next(detail, Browser.class);
		assertEquals("订单轨迹", text(track, R.id.title));
		assertEquals("http://example.com/track?on=1007", shadowOf((WebView) track.findViewById(R.id.webView)).getLastLoadedUrl());

		// Row 0 is 1001, which has no track, so the track click shows a toast and starts nothing.
		row(tab, 0).findViewById(R.id.order_detail).performClick();
		MainOrder_detail first = next(tab, MainOrder_detail.class);
		waitFor(() -> text(first, R.id.ce_tv).equals("39.00元"));
		click(first, "订单轨迹");
		assertEquals("该订单暂无订单轨迹", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(first).getNextStartedActivity());
	}

	/** The pricing page opened from the detail loads the order's pl. */
	@Test
	public void pricingPageShowsTheOrdersPl() throws Exception {
		MainOrder tab = openOrders();
		row(tab, 1).findViewById(R.id.order_detail).performClick();
		MainOrder_detail detail = next(tab, MainOrder_detail.class);
		// The pricing click needs the order loaded, which a non-empty status label shows.
		waitFor(() -> text(detail, R.id.order_status).length() > 0);
		click(detail, "计价规则");
		MainOrder_prices prices = next(detail, MainOrder_prices.class);
		assertEquals("http://example.com/price?on=1002", shadowOf((WebView) prices.findViewById(R.id.prices_web)).getLastLoadedUrl());
	}
}
