package com.belrifen.quisr.kids;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helpers: the bundled questions, preferences, and a game loop the test drives. */
class Play {

	static SharedPreferences prefs() {
		return PreferenceScreen.getAnwendungsEinstellungen(RuntimeEnvironment.getApplication());
	}

	/** The bundled English database, keeping only the questions given. */
	static void onlyQuestions(int... ids) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File db = app.getDatabasePath("Quisr70DataEN.jet");
		db.getParentFile().mkdirs();
		try (InputStream in = app.getAssets().open("Quisr70DataEN.jet"); OutputStream out = new FileOutputStream(db)) {
			in.transferTo(out);
		}
		String[] keep = new String[ids.length];
		for (int i = 0; i < ids.length; i++) keep[i] = Integer.toString(ids[i]);
		SQLiteDatabase q = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		q.delete("quisr_fragen_approved", "question_ID NOT IN (" + "?,".repeat(ids.length).replaceAll(",$", "") + ")", keep);
		q.close();
	}

	/** Single player, without the first-launch rank dialog, its own loop stopped. */
	static ActivityController<SinglePlayerView> single() throws Exception {
		Host.device();
		if (!prefs().contains("rankjump")) prefs().edit().putBoolean("rankjump", false).commit();
		ActivityController<SinglePlayerView> c = Robolectric.buildActivity(SinglePlayerView.class).setup();
		Host.onePulse(c.get());
		stopLoop(c.get());
		return c;
	}

	static void stopLoop(SinglePlayerView game) {
		Thread t = game.thread;
		game.thread = null;
		if (t != null) t.interrupt();
	}

	/** Ticks of a game loop (its handler), then what they started runs out. */
	static void tick(Handler loop, int n) {
		for (int i = 0; i < n; i++) loop.handleMessage(Message.obtain());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A private field's value, read as the test needs it. */
	static Object field(Object o, String name) throws ReflectiveOperationException {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The first column of the query's first row. */
	static int count(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	static boolean right(SinglePlayerView game, Button b) {
		return game.activeQuestion.antwort.contains("." + b.getText());
	}

	/** Taps an answer button showing a right (or a wrong) answer and lets its animation end. */
	static Button pick(SinglePlayerView game, boolean right) {
		for (Button b : game.antwortFeld) {
			if (b != null && b.isClickable() && b.getText().length() > 0 && right(game, b) == right
					&& !b.getText().toString().startsWith("+") && !b.getText().toString().equals("-time")) {
				b.performClick();
				idle();
				return b;
			}
		}
		throw new AssertionError("no " + (right ? "right" : "wrong") + " answer on the buttons");
	}

	/** Back, pressed and let go, on a screen or a dialog. */
	static void back(Window.Callback screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void close(ActivityController<? extends Activity> c) {
		c.pause().stop().destroy();
	}
}
