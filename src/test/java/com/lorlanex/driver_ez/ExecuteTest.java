/*
 * Drives the order execution screens against DispatchServer. It covers the execute page step by
 * step, which buttons each status enables, the report form's amounts, refund rules and required
 * fields, the partner popup, and the route and track maps. Each test logs in and registers a
 * binder for ExcutePriceServ. It fetches an order with request 16 and builds the page from that
 * order. It then waits on the main looper for the server's replies before it checks views, toasts,
 * dialogs, started intents or the order the server stored.
 */
package com.lorlanex.driver_ez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lorlanex.driver_ez.activity.MainOrder_confirm;
import com.lorlanex.driver_ez.activity.MainOrder_detail_route;
import com.lorlanex.driver_ez.activity.MainOrder_excute;
import com.lorlanex.driver_ez.activity.MainOrder_excute_map;
import com.lorlanex.driver_ez.activity.MainOrder_excute_temp_prices;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.service.ExcutePriceServ;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.util.MyOverlay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Executing an order, its report form, partners and the maps. */
public class ExecuteTest extends AppTestBase {

	private Application app;

	@Before
	public void login() {
		app = RuntimeEnvironment.getApplication();
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		// 计价服务的绑定：宿主按系统的方式交出服务的 binder
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ExcutePriceServ.class),
				Robolectric.buildService(ExcutePriceServ.class).create().get().onBind(null));
	}

	/** The order as request 16 returns it. */
	private Order order(String on) throws Exception {
		// A one-slot array lets the lambda hand back the reply; if the reply never sets it,
		// waitFor fails after ten seconds instead of returning null.
		final Order[] got = new Order[1];
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("on", on);
		Request.ReceiveDataListener l = (r, d) -> got[0] = (Order) ((ResultData<?>) d).getResult();
		new NetThread(RequestFactory.createRequest(RequestFactory.REQ_ORDER_DETAIL, l, app, p), l).start();
		waitFor(() -> got[0] != null);
		return got[0];
	}

	/** Starts the execute page as MainOrder does: the order from request 16 in the tab's extras. */
	private MainOrder_excute excute(String on) throws Exception {
		Intent i = new Intent(app, MainOrder_excute.class).putExtra("tab", "order").putExtra("order", order(on));
		return Robolectric.buildActivity(MainOrder_excute.class, i).setup().get();
	}

	/**
	 * Both helpers cast to TextView, so they also read buttons and EditTexts by id.
	 */
	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks a button and waits until the status line shows the expected text. */
	private void step(final Activity a, int button, final String status) throws Exception {
		a.findViewById(button).performClick();
		// A click starts a network request, so the status line is polled rather than read right
		// after the click.
		waitFor(() -> status.equals(text(a, R.id.order_status)));
	}

	/** Presses a dialog button: its listener runs from the main looper. */
	private void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void executesAnOrderFromCallToReport() throws Exception {
		MainOrder_excute page = excute("1002");
		// The status text shows up only after the page's own request returns.
		waitFor(() -> "已接单，正在前往".equals(text(page, R.id.order_status)));

		// 呼叫客户：拨号后回到页面报 11
		page.findViewById(R.id.call_client_btn).performClick();
		// Confirming dials the client; the page reports the call only when the dial activity's
		// result arrives, which receiveResult simulates.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(page).getNextStartedActivity();
		// Action and number are joined so one assertion shows both.
		assertEquals(Intent.ACTION_CALL + " tel:13900000002", dial.getAction() + " " + dial.getDataString());
		shadowOf(page).receiveResult(dial, Activity.RESULT_OK, null);
		waitFor(() -> "已呼叫到达".equals(text(page, R.id.order_status)));
		assertEquals("呼叫客户成功", ShadowToast.getTextOfLatestToast());

		// 标记到达：城市为空被拒，填上后报 12
		page.findViewById(R.id.sign_arrive_btn).performClick();
		AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
		// A rejected press leaves the dialog open, so the same dialog is filled in and pressed
		// again.
		press(city, DialogInterface.BUTTON_POSITIVE);
		assertEquals("当前城市为必填项!", ShadowToast.getTextOfLatestToast());
		assertTrue(city.isShowing());
		((EditText) shadowOf(city).getView()).setText("北京");
		press(city, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> "已到达，等待开始".equals(text(page, R.id.order_status)));
		// The city typed in is what the server stored on the order as cy.
		assertEquals("北京", server.order("1002").getString("cy"));

		// 开始代驾：打开里程表页面
		step(page, R.id.begin_driver_btn, "已开始，行驶中");
		// Only the class of the odometer page is checked; the page is not built.
		assertEquals(MainOrder_excute_temp_prices.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// 结束代驾：没有里程表读数被拒，里程表页面存下读数后结束
		page.findViewById(R.id.end_driver_btn).performClick();
		waitFor(() -> "操作失败,请检查起始公里数和结束公里数是否都已经填写！".equals(ShadowToast.getTextOfLatestToast()));
		// The failed end left the server's status at 06.
		assertEquals("06", server.order("1002").getString("ss"));
		// Readings of 120 and 145 are written straight into the server's order, so the next end
		// succeeds and the order records jm 25.00, that is 145 − 120.
		server.order("1002").put("tm", "120").put("pm", "145");
		step(page, R.id.end_driver_btn, "已结束，等待报单");
		assertEquals("25.00", server.order("1002").getString("jm"));

		// 报单：账户（21）后打开报单页面
		page.findViewById(R.id.confirm_order_btn).performClick();
		// peek leaves the intent queued, so the following getNextStartedActivity still returns it.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent report = shadowOf(page).getNextStartedActivity();
		assertEquals(MainOrder_confirm.class.getName(), report.getComponent().getClassName());
		// The order passed on already carries status 07, and the account reply is passed along as
		// accountBase.
		assertEquals("07", ((Order) report.getSerializableExtra("order")).getSs());
		assertTrue(report.hasExtra("accountBase"));
	}

	@Test
	public void statusDecidesWhichStepsCanBeClicked() throws Exception {
		// 到达、开始、实时计费、结束、报单 是否可点；呼叫客户总可点
		String[][] cases = {{"1002", "10000"}, {"1003", "10000"}, {"1004", "01000"}, {"1005", "00110"}, {"1006", "00001"}};
		int[] buttons = {R.id.sign_arrive_btn, R.id.begin_driver_btn, R.id.show_driver_btn, R.id.end_driver_btn, R.id.confirm_order_btn};
		for (String[] c : cases) {
			MainOrder_excute page = excute(c[0]);
			String clickable = "";
			for (int b : buttons)
				clickable += page.findViewById(b).isClickable() ? "1" : "0";
			// The order number is the failure message, so a wrong row names its order.
			assertEquals(c[0], c[1], clickable);
			assertTrue(page.findViewById(R.id.call_client_btn).isClickable());
			// 单人模式不看同伴
			assertEquals(c[0].equals("1005") ? View.VISIBLE : View.GONE, page.findViewById(R.id.look_btn).getVisibility());
		}
		// 已报单：页面以结果 10 关闭
		MainOrder_excute done = excute("1007");
		assertTrue(done.isFinishing());
		assertEquals(10, shadowOf(done).getResultCode());
		// onCreate 里已关闭的页面不会恢复，直接销毁
		Intent i = new Intent(app, MainOrder_excute.class).putExtra("tab", "order").putExtra("order", order("1007"));
		// Create then destroy with no resume; the test passes as long as destroy does not throw.
		Robolectric.buildActivity(MainOrder_excute.class, i).create().destroy();
	}

	/** The report form as the execute page opens it, for order 1006 (07) whose client has a group account. */
	private MainOrder_confirm report() throws Exception {
		// mn is set on the stored order before the page fetches it, and the form then shows a
		// group balance.
		server.order("1006").put("mn", "M01");
		MainOrder_excute page = excute("1006");
		page.findViewById(R.id.confirm_order_btn).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		MainOrder_confirm form = next(page, MainOrder_confirm.class);
		// These three fields fill in from separate replies, so the wait lasts until all are
		// non-empty.
		waitFor(() -> text(form, R.id.jituanyue).length() > 0 && text(form, R.id.ue_tv).length() > 0
				&& text(form, R.id.pr_tv).length() > 0);
		return form;
	}

	@Test
	public void reportFormShowsAmountsAndSaves() throws Exception {
		MainOrder_confirm form = report();
		assertEquals("50.00", text(form, R.id.pr_tv)); // 已付（30）
		assertEquals("84.00", text(form, R.id.ee_ed)); // 25 公里的价格（28）
		assertEquals("84.00元", text(form, R.id.ce_tv));
		assertEquals("84.00", text(form, R.id.re_ed)); // 记账：全额
		assertEquals("16.80元", text(form, R.id.de_tv)); // 分成（29）
		assertEquals("0.00元", text(form, R.id.ue_tv));
		assertEquals("集团余额:300.00 元", text(form, R.id.jituanyue)); // 34

		((EditText) form.findViewById(R.id.ct_ed)).setText("轿车");
		((EditText) form.findViewById(R.id.cn_ed)).setText("京A12345");
		((EditText) form.findViewById(R.id.rn_ed)).setText("R1006");
		// Calls the save handler directly, with null for the clicked view.
		form.save(null);
		// The form finishes only after the server's reply, hence the wait.
		waitFor(form::isFinishing);
		assertEquals("报单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(10, shadowOf(form).getResultCode());
		JSONObject o = server.order("1006");
		// One joined string compares the stored status, fee type, refund and the three typed
		// fields, so a mismatch shows every value at once.
		assertEquals("08 01 84.00 轿车 京A12345 R1006", o.getString("ss") + " " + o.getString("ft") + " " + o.getString("re")
				+ " " + o.getString("ct") + " " + o.getString("cn") + " " + o.getString("rn"));
	}

	@Test
	public void paidAmountIsReadFromAPaymentWithoutPa() throws Exception {
		// With pa taken from the first payment, the form must still come to 50.00 paid.
		server.order("1006").getJSONArray("pay").getJSONObject(0).remove("pa");
		assertEquals("50.00", text(report(), R.id.pr_tv));
	}

	@Test
	public void refundFollowsTheFeeType() throws Exception {
		MainOrder_confirm form = report();
		Spinner ft = (Spinner) form.findViewById(R.id.ft_spin);
		String[] refunds = {"34.0", "0.00", "84.00"}; // 现付：84 减已付 50；集团余额 300 够付；记账：全额
		for (int i = 0; i < 3; i++) {
			// (i + 1) % 3 visits positions 1, 2 and then 0, so each selection differs from the
			// last one and the listener runs every time.
			ft.setSelection((i + 1) % 3);
			ShadowLooper.idleMainLooper();
			assertEquals(refunds[i], text(form, R.id.re_ed));
		}
		// 现付时新的价格（5 公里 39.00）也减去已付，不足为 0
		ft.setSelection(1);
		ShadowLooper.idleMainLooper();
		((EditText) form.findViewById(R.id.eh_ed)).setText("5");
		// New kilometres start a new price request, so the test waits for ee_ed before it reads
		// the refund.
		waitFor(() -> "39.00".equals(text(form, R.id.ee_ed)));
		assertEquals("0.00", text(form, R.id.re_ed));
	}

	@Test
	public void reportNeedsCarTypeCarNumberAndReceiptNumber() throws Exception {
		MainOrder_confirm form = report();
		int[] fields = {R.id.ct_ed, R.id.cn_ed, R.id.rn_ed};
		String[] asks = {"请填写车型！", "请填写车号！", "请填写单据号！"};
		// Each save stops at the first empty field; filling one field per round moves the prompt
		// to the next field, and save is not called again after the last one.
		for (int i = 0; i < 3; i++) {
			form.save(null);
			assertEquals(asks[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
			((EditText) form.findViewById(fields[i])).setText("x");
		}
		// Status 07 on the server shows that none of the blocked saves reached it.
		assertEquals("07", server.order("1006").getString("ss"));
	}

	/** The driver's position as DriverUpdateServ broadcasts it. */
	private void gps(double lng, double lat) {
		// An in-package broadcast reaches only this app's receivers; idling the looper delivers
		// it.
		Location l = new Location("gps");
		l.setLongitude(lng);
		l.setLatitude(lat);
		app.sendBroadcast(new Intent("com.new.gps").setPackage(app.getPackageName()).putExtra("location", l));
		ShadowLooper.idleMainLooper();
	}

	/** Opens the partner popup of the page and returns its list. */
	private ListView partners(MainOrder_excute page) throws Exception {
		page.findViewById(R.id.look_btn).performClick();
		// menuWindow is a private field read by reflection; it may still be null before the click
		// has been handled.
		waitFor(() -> ReflectionHelpers.getField(page, "menuWindow") != null
				&& ((PopupWindow) ReflectionHelpers.getField(page, "menuWindow")).isShowing());
		PopupWindow popup = ReflectionHelpers.getField(page, "menuWindow");
		return (ListView) popup.getContentView().findViewById(R.id.listView);
	}

	@Test
	public void partnersPopupCallsAPartnerAndCloses() throws Exception {
		MainOrder_excute page = excute("1005");
		gps(116.404, 39.915);
		ListView list = partners(page);
		// Two rows: one partner, then the closing row at the end.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李师傅(D002) 13800000002 呼叫", text(row, R.id.driver_name_tv) + " " + text(row, R.id.telephone_tv) + " "
				+ text(row, R.id.driver_call_btn));
		row.findViewById(R.id.driver_call_btn).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("电话: 13800000002", shadowOf(call).getMessage().toString());
		press(call, DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:13800000002", shadowOf(page).getNextStartedActivity().getDataString());
		// Confirming a call also dismisses the popup.
		assertFalse(((PopupWindow) ReflectionHelpers.getField(page, "menuWindow")).isShowing());

		// 最后一行“关闭”只关掉弹窗
		list = partners(page);
		View close = list.getAdapter().getView(1, null, list);
		assertEquals("关闭", text(close, R.id.driver_call_btn));
		close.findViewById(R.id.driver_call_btn).performClick();
		assertFalse(((PopupWindow) ReflectionHelpers.getField(page, "menuWindow")).isShowing());
		// The close row started no activity.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	private List<Overlay> overlays(Activity map) {
		// Both map pages use the same bmapsView id.
		return ((MapView) map.findViewById(R.id.bmapsView)).getOverlays();
	}

	@Test
	public void routeMapsShowStartRouteDestinationAndPartners() throws Exception {
		MainOrder_excute page = excute("1002");
		// 出发线路：从司机位置到出发地（西单商场 116.374,39.907）
		page.beginRoad(null);
		MainOrder_excute_map start = next(page, MainOrder_excute_map.class);
		assertEquals("出发线路", text(start, R.id.title));
		gps(116.404, 39.915);
		// The route is drawn only after a location arrives, so the test waits for a RouteOverlay
		// as the first overlay.
		waitFor(() -> !overlays(start).isEmpty() && overlays(start).get(0) instanceof RouteOverlay);
		// 两点间球面距离 2.709 公里，地图移到起点
		assertEquals(2709, ((RouteOverlay) overlays(start).get(0)).getRoute().getDistance());
		// 39915000 is the latitude 39.915 sent by gps, times one million.
		assertEquals(39915000, ((MapView) start.findViewById(R.id.bmapsView)).getMapCenter().getLatitudeE6());

		// 目的线路：出发地坐标到目的地名（望京SOHO 在地名表里 116.481,39.996），13.458 公里
		page.endRoad(null);
		MainOrder_excute_map end = next(page, MainOrder_excute_map.class);
		assertEquals("目的线路", text(end, R.id.title));
		waitFor(() -> !overlays(end).isEmpty() && overlays(end).get(0) instanceof RouteOverlay);
		assertEquals(13458, ((RouteOverlay) overlays(end).get(0)).getRoute().getDistance());
		// 地名表里没有的目的地：未找到
		server.order("1003").put("ea", "大兴机场");
		MainOrder_excute other = excute("1003");
		other.endRoad(null);
		MainOrder_excute_map none = next(other, MainOrder_excute_map.class);
		waitFor(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()));
		// Other overlays may be present; only a route must be missing.
		assertFalse(overlays(none).stream().anyMatch(o -> o instanceof RouteOverlay));

		// 同伴：订单 1005 的另一位司机标在地图上（没有页面以 OPERATE_PARTNER 打开它，按其代码读的 extra 启动）
		Intent i = new Intent(app, MainOrder_excute_map.class).putExtra("order", order("1005"))
				.putExtra("operate", MainOrder_excute.OPERATE_PARTNER);
		MainOrder_excute_map mates = Robolectric.buildActivity(MainOrder_excute_map.class, i).setup().get();
		gps(116.404, 39.915);
		waitFor(() -> !overlays(mates).isEmpty() && overlays(mates).get(0) instanceof MyOverlay
				&& !((MyOverlay) overlays(mates).get(0)).getAllItem().isEmpty());
		MyOverlay drawn = (MyOverlay) overlays(mates).get(0);
		GeoPoint mate = drawn.getAllItem().get(0).getPoint();
		// The partner lies at latitude 39.92 and longitude 116.41, shown here in E6 units.
		assertEquals("39920000,116410000", mate.getLatitudeE6() + "," + mate.getLongitudeE6());
		// 打开一次只问一次 26：回复后和新的定位都不再问、不再重画
		gps(116.404, 39.915);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertSame(drawn, overlays(mates).get(0));
	}

	@Test
	public void trackMapDrawsRouteFromFirstToLastPoint() throws Exception {
		// Three track points as a JSON array string, each gs in longitude,latitude order.
		String fs = "[{\"gs\":\"116.404,39.915\"},{\"gs\":\"116.420,39.930\"},{\"gs\":\"116.461,39.909\"}]";
		Intent i = new Intent(app, MainOrder_detail_route.class).putExtra("fs", fs);
		MainOrder_detail_route map = Robolectric.buildActivity(MainOrder_detail_route.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		RouteOverlay route = (RouteOverlay) overlays(map).get(0);
		// 中间点不参与：第一点到最后一点（国贸 116.461,39.909）的球面距离 4.907 公里
		assertEquals(2, route.getRoute().getNumSteps());
		assertEquals(39909000, route.getRoute().getStep(1).getPoint().getLatitudeE6());
		assertEquals(4907, route.getRoute().getDistance());
	}
}
