/*
 * Robolectric tests of the launch path: the splash screen opens the Init menu after its delay or
 * on a tap, back cancels it, and each menu button starts its screen. Because the splash starts the
 * menu on its own timing, waitForStart polls for a started intent in real time.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Polls every 50 ms until the activity has started another or millis have passed, returning
	 * null on timeout; getNextStartedActivity consumes the intent it returns.
	 */
	static Intent waitForStart(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return next;
	}

	@Test
	public void splashOpensTheMenuAfterItsTime() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Nothing may start in the first 2.5 seconds, and the menu must start within the next 4.
		assertNull(waitForStart(splash, 2500));
		Intent next = waitForStart(splash, 4000);
		assertEquals(Init.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aTapSkipsTheSplash() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// A single touch-down is enough to skip the delay; the menu then starts within a second.
		splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent next = waitForStart(splash, 1000);
		assertEquals(Init.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Back finishes the splash, and no activity starts even after waiting past its normal
		// delay.
		Play.back(splash);
		assertTrue(splash.isFinishing());
		assertNull(waitForStart(splash, 4500));
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		Init menu = Robolectric.buildActivity(Init.class).setup().get();
		// Buttons and the screens they start, paired by index; getNextStartedActivity consumes
		// each intent, so every iteration reads its own.
		int[] buttons = { R.id.but_start, R.id.but_start_multi, R.id.but_pref, R.id.mainTerminal };
		Class<?>[] screens = { SinglePlayerView.class, GameView.class, PreferenceScreen.class, MyQuisr.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
