/*
 * Follows the app from its start: the App object's setup, the Welcome screen's timed hand-off to
 * the guide on the first start and to login after that, and the four-page guide whose last page
 * leads to login.
 */
package com.lorlanex.driver_ez;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;

import com.lorlanex.driver_ez.activity.UserLogin;
import com.lorlanex.driver_ez.activity.Welcome;
import com.lorlanex.driver_ez.activity.Whatsnew;
import com.lorlanex.driver_ez.application.App;
import com.lorlanex.driver_ez.application.CrashHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher and the guide. */
public class StartTest extends AppTestBase {

	/** Starts the app from its launcher, as the README's start command does, and prints the screen it reaches. */
	@Test
	public void welcomeLeadsToGuideOnFirstStartThenToLogin() {
		// Building the application has already started the location client and installed
		// CrashHandler as the default uncaught exception handler.
		App app = (App) RuntimeEnvironment.getApplication();
		assertTrue(app.mLocationClient.isStarted());
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		System.out.println("screen: " + welcome.getClass().getSimpleName());
		// At 2 s Welcome has started nothing, and by 3 s it has opened the guide and finished, so
		// the delay lies between 2 and 3 s.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Whatsnew guide = next(welcome, Whatsnew.class);
		assertTrue(welcome.isFinishing());
		System.out.println("screen: " + guide.getClass().getSimpleName());

		// A second start in the same test skips the guide and goes straight to login, so the first
		// start is remembered.
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNotNull(next(again, UserLogin.class));
	}

	@Test
	public void guideShowsFourPagesAndItsLastButtonOpensLogin() {
		Whatsnew guide = Robolectric.buildActivity(Whatsnew.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.whatsnew_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// After moving to page 3, the view page3 has a white background and page0 a gray one.
		pager.setCurrentItem(3);
		assertEquals(Color.WHITE, ((ColorDrawable) guide.findViewById(R.id.page3).getBackground()).getColor());
		assertEquals(Color.GRAY, ((ColorDrawable) guide.findViewById(R.id.page0).getBackground()).getColor());
		pager.findViewById(R.id.startBtn).performClick();
		assertNotNull(next(guide, UserLogin.class));
		assertTrue(guide.isFinishing());
	}
}
