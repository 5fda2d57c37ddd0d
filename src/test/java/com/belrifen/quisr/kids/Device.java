package com.belrifen.quisr.kids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quizbackend.GameServer;

/**
 * The start: runs the app as a device would, under Robolectric, against the game server
 * stand-in. It starts SplashScreen, follows every activity that is started and performs the
 * steps of -Dtaps (comma-separated): an id name as in R.java taps that view, "back" presses
 * Back, "wait:N" lets N seconds of play pass. After each step it prints the activity shown and
 * its visible texts, those of an open dialog included.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

	final ArrayDeque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	android.widget.Toast lastToast;

	@Test
	public void run() throws Exception {
		Host.device();
		HttpServer server = GameServer.start(new File("stubs/gameserver/data.txt"), 0);
		System.setProperty("quisr.backend", GameServer.url(server));
		try {
			screens.push(Robolectric.buildActivity(SplashScreen.class).setup());
			show("start");
			for (int i = 0; i < 60 && follow() == 0; i++) {
				pass(100);
			}
			show("after the splash");
			for (String step : System.getProperty("taps", "").split(",")) {
				if (step.isEmpty()) continue;
				if (step.equals("back")) {
					back();
				} else if (step.startsWith("wait:")) {
					for (int i = 0; i < Integer.parseInt(step.substring(5)) * 10; i++) {
						pass(100);
						follow();
					}
				} else {
					tap(step);
				}
				pass(100);
				follow();
				settle();
				show(step);
			}
		} finally {
			while (!screens.isEmpty()) {
				screens.pop().pause().stop().destroy();
			}
			server.stop(0);
		}
	}

	/** Lets real and device time pass together, so game loops and animations both run. */
	static void pass(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the activity the shown one started, if any; returns how many were opened. */
	int follow() throws ReflectiveOperationException {
		Intent next = shadowOf(screens.peek().get()).getNextStartedActivity();
		if (next == null) return 0;
		Class<? extends Activity> screen;
		try {
			screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException | NullPointerException e) {
			System.out.println("-> opens outside the app: " + next.getData());
			return 0;
		}
		ActivityController<? extends Activity> old = screens.peek();
		if (old.get().isFinishing()) {
			screens.pop();
			old.pause().stop().destroy();
		} else {
			old.pause().stop();
		}
		screens.push(Robolectric.buildActivity(screen, next).setup());
		if (screens.peek().get() instanceof SinglePlayerView) Host.onePulse((SinglePlayerView) screens.peek().get());
		return 1 + follow();
	}

	void tap(String name) throws Exception {
		int id = R.id.class.getField(name).getInt(null);
		View view = null;
		for (Dialog d : dialogs()) {
			if (d.findViewById(id) != null) view = d.findViewById(id);
		}
		if (view == null) view = screens.peek().get().findViewById(id);
		if (view == null) {
			System.out.println("-> no " + name + " on this screen");
			return;
		}
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	void back() {
		List<Dialog> open = dialogs();
		Play.back(open.isEmpty() ? screens.peek().get() : open.get(open.size() - 1));
	}

	/** Closes a finished activity and shows the one below it. */
	void settle() {
		if (!screens.isEmpty() && screens.peek().get().isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) screens.peek().restart().start().resume();
		}
	}

	/** The open dialogs of the activity shown. */
	List<Dialog> dialogs() {
		List<Dialog> open = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == screens.peek().get()) open.add(d);
		}
		return open;
	}

	void show(String step) {
		if (screens.isEmpty()) {
			System.out.println("[" + step + "] the app is closed");
			return;
		}
		List<String> texts = new ArrayList<>();
		texts(screens.peek().get().getWindow().getDecorView(), texts);
		for (Dialog d : dialogs()) {
			texts.add("[dialog]");
			texts(d.getWindow().getDecorView(), texts);
		}
		android.widget.Toast toast = ShadowToast.getLatestToast();
		if (toast != null && toast != lastToast) {
			texts.add("[toast] " + ShadowToast.getTextOfLatestToast());
			lastToast = toast;
		}
		System.out.println("[" + step + "] " + screens.peek().get().getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	static void texts(View v, List<String> into) {
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			into.add(((TextView) v).getText().toString().replace('\n', '/'));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
