/*
 * Runs the login screen, the tabbed home screen with its Exit screen, and the password change
 * screen under Robolectric against the test server. Network and GPS state are set on shadows
 * before an activity is built, input is typed straight into the EditTexts, and button handlers are
 * called with a null View. Results are read back as the latest toast or alert dialog, the next
 * started activity or service, or the driver record on the server. waitFor covers the results that
 * arrive only with a server reply.
 */
package com.lorlanex.driver_ez;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lorlanex.driver_ez.activity.Exit;
import com.lorlanex.driver_ez.activity.MainAccount;
import com.lorlanex.driver_ez.activity.MainIndex;
import com.lorlanex.driver_ez.activity.MainMenu;
import com.lorlanex.driver_ez.activity.MainMore;
import com.lorlanex.driver_ez.activity.MainOrder;
import com.lorlanex.driver_ez.activity.MainShare;
import com.lorlanex.driver_ez.activity.UserLogin;
import com.lorlanex.driver_ez.activity.UserUpdate;
import com.lorlanex.driver_ez.application.App;
import com.lorlanex.driver_ez.core.Request;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.core.ResultData;
import com.lorlanex.driver_ez.thread.NetThread;
import com.lorlanex.driver_ez.service.DriverUpdateServ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, the home screen and Exit, change password. */
public class SessionTest extends AppTestBase {

	private final App app = (App) RuntimeEnvironment.getApplication();

	/**
	 * The GPS provider flag is set before the activity is built, and each call builds a fresh
	 * UserLogin, so a test can reach or avoid the GPS alert.
	 */
	private UserLogin openLogin(boolean gps) {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		return Robolectric.buildActivity(UserLogin.class).setup().get();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Always opens with GPS on, so only the network, name and password checks decide the outcome.
	 */
	private UserLogin loginAs(String name, String password) {
		UserLogin login = openLogin(true);
		type(login, R.id.login_user_edit, name);
		type(login, R.id.login_passwd_edit, password);
		return login;
	}

	private void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginChecksNetworkGpsNameAndPasswordBeforeAsking() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is reported disconnected and WiFi absent, so the app sees no connection at all.
		// The toast appears straight from login(null), before any request.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		UserLogin login = loginAs("13800000001", "123456");
		login.login(null);
		assertEquals("当前网络不给力哦！", ShadowToast.getTextOfLatestToast());
		// WiFi is restored before the later cases; otherwise each of them would stop at the
		// network toast.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		// This screen has a name but an empty password, yet the GPS alert dialog appears rather
		// than the password toast, so GPS is checked before the password.
		UserLogin noGps = openLogin(false);
		type(noGps, R.id.login_user_edit, "13800000001");
		noGps.login(null);
		assertEquals("请开启GPS！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Each local refusal stops before any request is sent, so no activity is started, as the
		// last assert shows.
		login = loginAs("", "123456");
		login.login(null);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login = loginAs("13800000001", "");
		login.login(null);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void loginOpensHomeStartsServiceSendsPositionAndRemembers() throws Exception {
		// The position comes from the network provider and is idled in for 5 s before logging in.
		// It later shows up on the server as gs, longitude first.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.95);
		here.setLongitude(116.45);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

		UserLogin login = loginAs("13800000001", "123456");
		((CheckBox) login.findViewById(R.id.rememberPwd)).setChecked(true);
		// Remember-password is ticked before login(null), which is why the fresh login screen
		// opened below is prefilled with both the name and the password.
		login.login(null);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// A successful login opens MainMenu, finishes the login screen and starts
		// DriverUpdateServ.
		next(login, MainMenu.class);
		assertTrue(login.isFinishing());
		assertEquals(DriverUpdateServ.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		waitFor(() -> "116.45,39.95".equals(server.driver("13800000001").getString("gs")));

		UserLogin again = openLogin(true);
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_user_edit)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_passwd_edit)).getText().toString());
	}

	@Test
	public void loginRefusalsShowTheirReason() throws Exception {
		// Each refusal comes from the server's reply and is shown as a toast: a wrong password for
		// a known driver, driver 13800000003 blocked by its company, and a name that does not
		// exist.
		loginAs("13800000001", "654321").login(null);
		waitForToast("您的密码不正确！");
		loginAs("13800000003", "333333").login(null);
		waitForToast("您已经被所属公司屏蔽，无法登录！");
		loginAs("13900000000", "1").login(null);
		waitForToast("该用户名不存在！");
	}

	@Test
	public void newerVersionOnServerOffersDownload() throws Exception {
		// With the server's ve set to 2.0, the login screen offers an update as soon as it opens,
		// before any login. The positive button opens the download link with ACTION_VIEW.
		server.state().getJSONObject("msg").put("ve", "2.0");
		UserLogin login = openLogin(true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认更新最新版本2.0？", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://example.com/driver.apk", download.getData().toString());
	}

	@Test
	public void threePartServerVersionOffersDownload() throws Exception {
		// A three-part version string is also compared and found newer, so the comparison does not
		// need exactly two parts.
		server.state().getJSONObject("msg").put("ve", "1.0.1");
		openLogin(true);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("确认更新最新版本1.0.1？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void loginWithNoResultClosesTheBusyDialog() throws Exception {
		// With replies cut, the busy dialog is showing right after login(null). It must still be
		// dismissed once the request ends without a result, so a lost reply does not leave the
		// screen blocked.
		cutReplies();
		UserLogin login = loginAs("13800000001", "123456");
		login.login(null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void homeHostsFiveTabsAndExitLogsOff() throws Exception {
		// The session is set up directly, and the driver is marked online so that logging off can
		// be seen as ol turning false. A login screen is opened first so that the Exit screen can
		// be shown to finish it too.
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		server.driver("13800000001").put("ol", true);
		UserLogin login = openLogin(true);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// MainMenu hosts its tabs as embedded activities through LocalActivityManager. MainIndex
		// is current at start, and checking each radio id swaps in the matching screen.
		assertTrue(menu.getLocalActivityManager().getCurrentActivity() instanceof MainIndex);
		RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.main_bottom);
		int[] ids = {R.id.img_order, R.id.img_account, R.id.img_share, R.id.img_more};
		Class<?>[] screens = {MainOrder.class, MainAccount.class, MainShare.class, MainMore.class};
		for (int i = 0; i < ids.length; i++) {
			tabs.check(ids[i]);
			assertEquals(screens[i], menu.getLocalActivityManager().getCurrentActivity().getClass());
		}
		MainMore more = (MainMore) menu.getLocalActivityManager().getCurrentActivity();
		// Giving MainMore the menu as its parent lets its back press go through the menu, which is
		// where the Exit screen is then started.
		shadowOf(more).setParent(menu);

		more.onBackPressed();
		Exit cancel = next(menu, Exit.class);
		// exitbutton1 cancels: only the Exit screen finishes and the menu stays open.
		cancel.exitbutton1(null);
		assertTrue(cancel.isFinishing());
		assertFalse(menu.isFinishing());

		more.onBackPressed();
		Exit exit = next(menu, Exit.class);
		// exitbutton0 logs off: the menu and the earlier login screen both finish,
		// DriverUpdateServ is stopped, and the server marks the driver offline.
		exit.exitbutton0(null);
		assertTrue(menu.isFinishing());
		assertTrue(login.isFinishing());
		assertEquals(DriverUpdateServ.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		waitFor(() -> !server.driver("13800000001").getBoolean("ol"));
	}

	@Test
	public void changePasswordChecksLocallyFirst() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		UserUpdate update = Robolectric.buildActivity(UserUpdate.class).setup().get();
		assertEquals("13800000001", ((EditText) update.findViewById(R.id.login_user_edit)).getText().toString());
		// Each row holds the original password, the new one, the repeated new one and the expected
		// dialog message. The rows cover an empty original, a new password equal to the original,
		// an empty new password and a repeat that does not match.
		String[][] cases = {
				{"", "1", "1", "请输入原始密码后再修改！"},
				{"123456", "123456", "123456", "请输入与原始不同密码！"},
				{"123456", "", "", "请输入新密码后再修改！"},
				{"123456", "654321", "654322", "两次输入密码不一致！"}};
		for (String[] c : cases) {
			type(update, R.id.org_passwd_edit, c[0]);
			type(update, R.id.new_passwd_edit, c[1]);
			type(update, R.id.reply_passwd_edit, c[2]);
			update.update(null);
			assertEquals(c[3], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		// The server password is unchanged, so none of the four cases sent a request.
		assertEquals("123456", server.driver("13800000001").getString("pd"));
	}

	@Test
	public void changePasswordAtServerThenLaterRequestsUseIt() throws Exception {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
		UserUpdate update = Robolectric.buildActivity(UserUpdate.class).setup().get();
		// A wrong original password passes the local checks and is refused by the server with a
		// toast. The same screen is then retried with the right original, keeping the new and
		// repeated fields.
		type(update, R.id.org_passwd_edit, "000000");
		type(update, R.id.new_passwd_edit, "654321");
		type(update, R.id.reply_passwd_edit, "654321");
		update.update(null);
		waitForToast("修改失败，原密码错误！");

		type(update, R.id.org_passwd_edit, "123456");
		update.update(null);
		waitForToast("修改成功");
		// Success finishes the screen, and the server now stores the new password.
		assertTrue(update.isFinishing());
		assertEquals("654321", server.driver("13800000001").getString("pd"));

		// a later request passes with the new password, though the preferences keep the old one
		app.getSharedPreferences("lorlanex", Context.MODE_PRIVATE).edit().putString("password", "123456").commit();
		// The status request's listener queues its ResultData. poll waits up to 10 s, and a
		// timeout returns null, which fails the test with a NullPointerException on ismSuccess.
		BlockingQueue<ResultData<?>> replies = new LinkedBlockingQueue<>();
		Request status = RequestFactory.createRequest(RequestFactory.REQ_DRIVER_STATUS, (r, d) -> replies.add((ResultData<?>) d), app, new HashMap<>());
		new NetThread(status, status.getReceiveListener()).start();
		assertTrue(replies.poll(10, TimeUnit.SECONDS).ismSuccess());
	}
}
