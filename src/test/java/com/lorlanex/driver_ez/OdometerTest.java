/*
 * Runs MainOrder_excute_temp_prices on order 1004 without MainMenu, building it from an intent
 * whose Order holds only the order number. open waits until the readings reply has locked a save
 * button, so each test starts from the loaded state. Readings typed into the begin and end fields
 * are saved with their buttons and checked in the server's 1004 record: tm for the start reading,
 * pm for the end reading. The tests cover save order, the distance and fee after the odometer
 * wraps past 999, receiver registration across pause and resume, and the refusal of a two-digit
 * reading.
 */
package com.lorlanex.driver_ez;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.lorlanex.driver_ez.activity.MainOrder_excute_temp_prices;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.data.Order;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The odometer screen, its three-digit check and the wrap past 999. */
public class OdometerTest extends AppTestBase {

	@Before
	public void login() {
		RequestFactory.init("BSJ0001", "13800000001", "123456");
	}

	/** Opens the odometer screen on the order, as MainOrder_excute does, once its readings (31) are shown. */
	private MainOrder_excute_temp_prices open(String on) throws Exception {
		Order order = new Order();
		order.setOn(on);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainOrder_excute_temp_prices.class).putExtra("order", order);
		MainOrder_excute_temp_prices screen = Robolectric.buildActivity(MainOrder_excute_temp_prices.class, i).setup().get();
		// once the readings are in, at least one save button is locked
		waitFor(() -> !view(screen, R.id.tm_begin_btn).isClickable() || !view(screen, R.id.tm_end_btn).isClickable());
		return screen;
	}

	private static TextView view(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	private static String text(Activity a, int id) {
		return view(a, id).getText().toString();
	}

	@Test
	public void startAndEndReadingsAreSavedAndTheDistanceWrapsPast999() throws Exception {
		MainOrder_excute_temp_prices start = open("1004");
		// On the fresh order, tm 0, only the start reading can be typed.
		assertTrue(view(start, R.id.tm_begin_tv).isEnabled());
		assertFalse(view(start, R.id.tm_end_tv).isEnabled());
		view(start, R.id.tm_begin_tv).setText("950");
		view(start, R.id.tm_begin_btn).performClick();
		// Waiting for the server record first makes the second open read the saved 950.
		waitFor(() -> "950".equals(server.order("1004").getString("tm")));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

		// later, the driver opens the screen again for the end reading
		MainOrder_excute_temp_prices end = open("1004");
		assertEquals("950", text(end, R.id.tm_begin_tv));
		assertFalse(view(end, R.id.tm_begin_tv).isEnabled());
		assertTrue(view(end, R.id.tm_end_tv).isEnabled());
		view(end, R.id.tm_end_tv).setText("020");
		// Every value cm_ed takes is collected, so a negative distance that is shown and then
		// replaced is still caught.
		List<String> shown = new ArrayList<String>();
		view(end, R.id.cm_ed).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		view(end, R.id.tm_end_btn).performClick();
		// 950 -> 020 is 70 km past the wrap; 1004's rule: 39 for 10 km, then 3 a km
		waitFor(() -> "70.0".equals(text(end, R.id.cm_ed)) && "219.00".equals(text(end, R.id.ce_ed)));
		// the save's reload (31) locks the end reading and works the distance out once more
		waitFor(() -> !view(end, R.id.tm_end_tv).isEnabled());
		// the save's own reply (32) wraps too: no negative distance is ever shown or priced
		assertFalse(shown.toString(), shown.stream().anyMatch(s -> s.startsWith("-")));
		assertEquals("020", server.order("1004").getString("pm"));
		// Printed for the log only; nothing is asserted here.
		System.out.println("odometer: tm=" + server.order("1004").getString("tm") + " pm=" + server.order("1004").getString("pm")
				+ " km=" + text(end, R.id.cm_ed) + " fee=" + text(end, R.id.ce_ed));
	}

	/** The screen listens to the services' broadcasts only while it is shown. */
	@Test
	public void broadcastsAreHeardOnlyWhileShown() throws Exception {
		Order order = new Order();
		order.setOn("1004");
		ActivityController<MainOrder_excute_temp_prices> c = Robolectric.buildActivity(MainOrder_excute_temp_prices.class,
				new Intent(RuntimeEnvironment.getApplication(), MainOrder_excute_temp_prices.class).putExtra("order", order)).setup();
		waitFor(() -> !view(c.get(), R.id.tm_end_btn).isClickable());
		// The private receiver is read so registrations can be matched by identity.
		Object receiver = ReflectionHelpers.getField(c.get(), "broadcastReceiver");
		// One pause and resume must leave exactly one registration of this receiver, not one more
		// per resume.
		c.pause().resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.broadcastReceiver == receiver).count());
		c.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver == receiver));
	}

	@Test
	public void aReadingShorterThanThreeDigitsIsRefused() throws Exception {
		MainOrder_excute_temp_prices screen = open("1004");
		view(screen, R.id.tm_begin_tv).setText("95");
		view(screen, R.id.tm_begin_btn).performClick();
		// The alert shows at once on the click, before any request.
		assertEquals("请填写里程表后三位,位数不足请补零！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The sleep and the idle give any request the click sent time to reach the server; tm must
		// still hold its first value, 0.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals("0", server.order("1004").getString("tm"));
	}
}
