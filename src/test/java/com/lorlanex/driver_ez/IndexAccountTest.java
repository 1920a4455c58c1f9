/*
 * Drives MainMenu's index, drivers map, account and more tabs under Robolectric. Each test
 * switches tabs through the bottom RadioGroup and reads the hosted screen back from MainMenu's
 * LocalActivityManager. A test edits the records held by server, triggers a load by a click, a
 * pull or a direct call, and waits for the screen to show the reply. It then checks the views and
 * the records the app wrote back. logIn runs before every test, so each test starts from a newly
 * built, logged-in MainMenu.
 */
package com.lorlanex.driver_ez;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.lorlanex.driver_ez.activity.Browser;
import com.lorlanex.driver_ez.activity.MainAccount;
import com.lorlanex.driver_ez.activity.MainAccountOrderMonthDetail;
import com.lorlanex.driver_ez.activity.MainIndex;
import com.lorlanex.driver_ez.activity.MainIndexMap;
import com.lorlanex.driver_ez.activity.MainMenu;
import com.lorlanex.driver_ez.activity.MainMore_feedBack;
import com.lorlanex.driver_ez.activity.MainOrder_detail;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.data.Order;
import com.lorlanex.driver_ez.data.OrderMonthList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The index, the drivers map, the account and the feedback, run from MainMenu's tabs. */
public class IndexAccountTest extends AppTestBase {

	private MainMenu menu;

	@Before
	public void logIn() {
		// The credentials come first; the server records the tests check are keyed by the same
		// number, 13800000001.
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		menu = Robolectric.buildActivity(MainMenu.class).setup().get();
	}

	/**
	 * Checking a bottom radio button is what switches MainMenu's hosted screen. The returned
	 * activity is whatever LocalActivityManager now has current, so each caller's cast assumes
	 * which screen that radio opens.
	 */
	private Activity tab(int radio) {
		((RadioGroup) menu.findViewById(R.id.main_bottom)).check(radio);
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A finger pulling down the list from y 100 to 100 + distance (pushing it up when negative), then lifting. */
	private void pull(ListView list, int distance) {
		long t = SystemClock.uptimeMillis();
		// For distance 300 the ys are 100, 250, 400 and 400. For -250 they are 100, -25, -150 and
		// -150. The last y repeats so the finger lifts where the last move ended.
		int[] ys = {100, 100 + distance / 2, 100 + distance, 100 + distance};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			// x stays at 50 and downTime stays t, while eventTime grows by 50 ms per step. Each
			// event goes back to the pool with recycle once it has been dispatched.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private JSONObject order(String on, String ti) throws Exception {
		// Re-parsing the text builds a separate object, so the put calls make a new order record
		// while server's 1008 stays unchanged.
		return new JSONObject(server.order("1008").toString()).put("on", on).put("ti", ti);
	}

	@Test
	public void indexShowsStatusAndSwitchesToOffWorkThenSpare() throws Exception {
		MainIndex index = (MainIndex) tab(R.id.img_index);
		Button spare = (Button) index.findViewById(R.id.space_btn);
		Button off = (Button) index.findViewById(R.id.offwork_btn);
		waitFor(() -> text(index, R.id.driver_status).equals("空闲"));
		assertFalse(spare.isClickable());
		assertTrue(off.isClickable());

		off.performClick();
		waitFor(() -> text(index, R.id.driver_status).equals("下班"));
		// The server's ss field shows the click reached the server, not just the label.
		assertEquals("下班", server.driver("13800000001").getString("ss"));
		assertTrue(spare.isClickable());
		assertFalse(off.isClickable());

		spare.performClick();
		waitFor(() -> text(index, R.id.driver_status).equals("空闲"));
		assertEquals("空闲", server.driver("13800000001").getString("ss"));
	}

	@Test
	public void offWorkWithNoResultClosesTheBusyDialog() throws Exception {
		MainIndex index = (MainIndex) tab(R.id.img_index);
		ListView list = (ListView) index.findViewById(R.id.list);
		// Both the status reply and the notices reply, with the third notice at row 3, must be in
		// before cutReplies, so only the off-work request is left without a result.
		waitFor(() -> text(index, R.id.driver_status).equals("空闲") && shadowOf(list).findIndexOfItemContainingText("安全驾驶提醒") == 3);
		cutReplies();
		index.findViewById(R.id.offwork_btn).performClick();
		// The busy dialog is up right after the click, and the wait then requires it to close
		// although no result comes back.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Rule: a status containing 任务 locks both buttons; 空闲 and 下班 lock their own; any other frees both. */
	@Test
	public void indexButtonsFollowTheStatus() throws Exception {
		MainIndex index = (MainIndex) tab(R.id.img_index);
		Button spare = (Button) index.findViewById(R.id.space_btn);
		Button off = (Button) index.findViewById(R.id.offwork_btn);
		waitFor(() -> text(index, R.id.driver_status).equals("空闲"));
		// Each row holds a status, then whether spare and off-work should be clickable. 任务中 gives
		// false,false, while 休息, which matches no named case, gives true,true.
		String[][] cases = {{"任务中", "false", "false"}, {"下班", "true", "false"}, {"空闲", "false", "true"}, {"休息", "true", "true"}};
		for (String[] c : cases) {
			server.driver("13800000001").put("ss", c[0]);
			// initStatus asks again after the record changes. Waiting on the label keeps the
			// button checks from reading the previous status.
			index.initStatus();
			waitFor(() -> text(index, R.id.driver_status).equals(c[0]));
			assertEquals(c[0], Boolean.parseBoolean(c[1]), spare.isClickable());
			assertEquals(c[0], Boolean.parseBoolean(c[2]), off.isClickable());
		}
	}

	/** The pull list's header is row 0, so the row showing a notice opens that notice (notices.get(i - 1)). */
	@Test
	public void noticesPullToRefreshAndARowOpensItsNoticeInBrowser() throws Exception {
		MainIndex index = (MainIndex) tab(R.id.img_index);
		ListView list = (ListView) index.findViewById(R.id.list);
		// Row 0 is the pull header, so the third notice at index 3 means three notices are listed,
		// with 端午节排班安排 first at 1.
		waitFor(() -> shadowOf(list).findIndexOfItemContainingText("安全驾驶提醒") == 3);
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("端午节排班安排"));

		server.state().getJSONArray("notices").put(new JSONObject().put("at", "通知").put("ti", "夜间加价说明")
				.put("cd", "2024-06-21").put("cr", "运营部").put("url", "http://example.com/n/4").put("ct", "22点后加价。"));
		pull(list, 300);
		// Two seconds of main-looper time let delayed work after the release run; the added notice
		// then lands after the other three, at row 4.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		waitFor(() -> shadowOf(list).findIndexOfItemContainingText("夜间加价说明") == 4);

		shadowOf(list).clickFirstItemContainingText("夜间加价说明");
		Browser browser = next(menu, Browser.class);
		assertEquals("夜间加价说明", text(browser, R.id.title));
		assertEquals("http://example.com/n/4", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void driversMapShowsTheOnlineDriversOfRequest5() throws Exception {
		MainIndex index = (MainIndex) tab(R.id.img_index);
		((ViewGroup) index.findViewById(R.id.driver_title).getParent()).getChildAt(1).performClick();
		MainIndexMap map = next(menu, MainIndexMap.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapsView);
		waitFor(() -> !mapView.getOverlays().isEmpty());

		List<OverlayItem> items = ((ItemizedOverlay<OverlayItem>) mapView.getOverlays().get(0)).getAllItem();
		assertEquals(1, items.size());
		assertEquals("李师傅", items.get(0).getTitle());
		assertEquals("任务中", items.get(0).getSnippet());
		// With a delta these compare as doubles, so each E6 value, e.g. 39920000 for 39.92
		// degrees, may be off by one unit.
		assertEquals(39920000, items.get(0).getPoint().getLatitudeE6(), 1);
		assertEquals(116410000, items.get(0).getPoint().getLongitudeE6(), 1);
	}

	@Test
	public void accountShowsSummaryAndMonthsAndAMonthsOrdersOpenTheirDetail() throws Exception {
		MainAccount account = (MainAccount) tab(R.id.img_account);
		ListView months = (ListView) account.findViewById(R.id.list);
		// Count 2 is the header plus the single month, 2024-05, at index 1.
		waitFor(() -> text(account, R.id.order_num).equals("订单数: 8") && months.getCount() == 2);
		assertEquals("收入: 86.40", text(account, R.id.income_money));
		assertEquals("积分: 120", text(account, R.id.integral));
		assertEquals(1, shadowOf(months).findIndexOfItemContainingText("2024-05"));

		shadowOf(months).clickFirstItemContainingText("2024-05");
		MainAccountOrderMonthDetail detail = next(menu, MainAccountOrderMonthDetail.class);
		ListView rows = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> shadowOf(rows).findIndexOfItemContainingText("1008") == 3);
		assertEquals(1, shadowOf(rows).findIndexOfItemContainingText("1006"));

		server.state().getJSONArray("orders").put(order("1009", "2024-05-30 12:00"));
		pull(rows, 600);
		// Six positions are the header, four orders and the footer; 1009 comes first at row 1 and
		// pushes 1008 to row 4.
		waitFor(() -> rows.getCount() == 6);
		assertEquals(1, shadowOf(rows).findIndexOfItemContainingText("1009"));
		assertEquals(4, shadowOf(rows).findIndexOfItemContainingText("1008"));

		ShadowLooper.idleMainLooper();
		int at = shadowOf(rows).findIndexOfItemContainingText("1007");
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible position.
		rows.getChildAt(at - rows.getFirstVisiblePosition()).findViewById(R.id.order_detail).performClick();
		// The order screen is started for a result, and its intent carries the Order and the
		// OrderMonthList as serializable extras.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MainOrder_detail.class.getName(), intent.getComponent().getClassName());
		assertEquals("1007", ((Order) intent.getSerializableExtra("order")).getOn());
		assertEquals("2024-05", ((OrderMonthList) intent.getSerializableExtra("orderMonth")).getYe());
		MainOrder_detail order = Robolectric.buildActivity(MainOrder_detail.class, intent).setup().get();
		waitFor(() -> text(order, R.id.order_no).equals("1007"));
		assertEquals("已报单，等待结算", text(order, R.id.order_status));
	}

	/** Rule: the first page (23) fills the list, later pages append, and a refresh starts again from page 1. */
	@Test
	public void monthDetailPagesAppendAndFirstPageReplaces() throws Exception {
		JSONArray orders = server.state().getJSONArray("orders");
		for (int d = 1; d <= 11; d++)
			orders.put(order(String.valueOf(2000 + d), String.format("2024-07-%02d 10:00", d)));
		OrderMonthList july = new OrderMonthList();
		july.setYe("2024-07");
		MainAccountOrderMonthDetail detail = Robolectric.buildActivity(MainAccountOrderMonthDetail.class,
				new Intent().putExtra("orderMonth", july)).setup().get();
		ListView rows = (ListView) detail.findViewById(R.id.list);
		// 头部和“更多”脚部之外的行数
		waitFor(() -> rows.getCount() - 2 == 10);
		// The first page holds ten rows, 2011 down to 2002, leaving 2001 for the next page.
		assertEquals(1, shadowOf(rows).findIndexOfItemContainingText("2011"));

		detail.findViewById(R.id.loadMoreButton).performClick();
		waitFor(() -> rows.getCount() - 2 == 11);
		// Load more appends only 2001, at row 11, and 2011 stays at row 1.
		assertEquals(1, shadowOf(rows).findIndexOfItemContainingText("2011"));
		assertEquals(11, shadowOf(rows).findIndexOfItemContainingText("2001"));

		detail.refresh(rows);
		// 回复到达之前推动列表
		pull(rows, -250);
		waitFor(() -> rows.getCount() - 2 == 10);
		// Ten rows without 2001 show the page-1 reply replaced the list instead of appending to
		// it.
		assertEquals(-1, shadowOf(rows).findIndexOfItemContainingText("2001"));
	}

	@Test
	public void feedbackIsSentThanksAndCloses() throws Exception {
		Activity more = tab(R.id.img_more);
		more.findViewById(R.id.feed_back_tv).performClick();
		MainMore_feedBack feedback = next(menu, MainMore_feedBack.class);
		EditText edit = (EditText) feedback.findViewById(R.id.tr_edit);
		edit.setText("导航偶尔不准");
		((ViewGroup) edit.getParent()).getChildAt(1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(feedback::isFinishing);

		assertEquals("谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The first feedback record holds the text under tr and the driver's number under pn.
		JSONObject sent = server.state().getJSONArray("feedback").getJSONObject(0);
		assertEquals("导航偶尔不准", sent.getString("tr"));
		assertEquals("13800000001", sent.getString("pn"));
	}
}
