/*
 * Before each test, clears the request session and starts DispatchServer on port 5150, retrying
 * until the previous test's socket is free. After each test, stops it and any replacement socket.
 * cutReplies puts a socket on the same address that answers every request with a truncated reply.
 * waitFor drives the main looper while it polls, and next builds the activity a screen started.
 */
package com.lorlanex.driver_ez;

import android.app.Activity;
import android.content.Intent;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.lorlanex.driver_ez.core.RequestFactory;
import com.lorlanex.driver_ez.thread.NetThread;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: starts the dispatch stand-in with fresh state and lets the host run the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected DispatchServer server;
	private ServerSocket cut;

	@Before
	public void startServer() throws Exception {
		// Robolectric on SDK 35: LocalActivityManager.startActivity needs the sdk-sandbox flags off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, get) -> false));
		// Null session values keep tests apart; JUnit runs this before a subclass's own @Before,
		// which can then log in.
		RequestFactory.init(null, null, null);
		// the last test's server lets go of the port only once its accept thread has woken
		waitFor(() -> {
			try {
				server = DispatchServer.start(5150);
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	@After
	public void stopServer() throws IOException {
		server.stop();
		if (cut != null) cut.close();
	}

	/** Puts a server in the stand-in's place whose replies break off after a few bytes, as on a failing network: the app parses no result. */
	protected void cutReplies() throws Exception {
		server.stop();
		waitFor(() -> {
			try {
				cut = new ServerSocket();
				// Address reuse lets the bind succeed while the stopped server's port is still
				// lingering; the loop retries until it does.
				cut.setReuseAddress(true);
				cut.bind(new InetSocketAddress(NetThread.SERVER, 5150));
				return true;
			} catch (IOException e) {
				return false;
			}
		});
		Thread t = new Thread(() -> {
			while (!cut.isClosed()) {
				try (Socket s = cut.accept()) {
					// Reads one chunk of the request, writes a reply that breaks off inside the
					// JSON object, then the try closes the socket.
					s.getInputStream().read(new byte[4096]);
					s.getOutputStream().write("<K>{\"cmd\":".getBytes());
				} catch (IOException e) {
				}
			}
		});
		// A daemon thread cannot keep the JVM alive; the loop ends once stopServer closes cut and
		// accept throws.
		t.setDaemon(true);
		t.start();
	}

	/** Runs the main looper until the condition holds: replies come back on the app's own threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Checks the condition first, then polls every 20 ms for at most ten seconds, idling the
		// main looper so posted callbacks and broadcasts run.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The next activity the given one started, created and resumed by the host. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails, and shows the real intent or null, when nothing was started or the start is of
		// another class.
		if (i == null || !i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + i);
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
