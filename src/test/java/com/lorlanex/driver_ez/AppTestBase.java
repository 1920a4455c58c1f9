package com.lorlanex.driver_ez;

import android.app.Activity;
import android.content.Intent;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.lorlanex.driver_ez.core.RequestFactory;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the dispatch stand-in with fresh state and lets the host run the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DispatchServer server;

	@Before
	public void startServer() throws Exception {
		// Robolectric on SDK 35: LocalActivityManager.startActivity needs the sdk-sandbox flags off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, get) -> false));
		RequestFactory.init(null, null, null);
		server = DispatchServer.start(5150);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds: replies come back on the app's own threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The next activity the given one started, created and resumed by the host. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + i);
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
