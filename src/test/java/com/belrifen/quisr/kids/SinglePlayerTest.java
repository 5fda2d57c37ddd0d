/*
 * Robolectric tests that drive the single-player quiz by picking answers, advancing the game
 * handler by ticks and tapping the screen. As the assertions show, gamestate 1 is play with answer
 * buttons shown, 2 is the reveal of right answers, 0 is the step that loads the next question, and
 * 99 is the end-of-round stats dialog. Shared preferences seed and record the jokers, lupen, rank
 * and switches. The fields c and g hold the current activity, which close() finishes after each
 * test. Purchases go through the billing controller and are confirmed only by PaidReport.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.robotmedia.billing.PaidReport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {

	/**
	 * Controller of the activity under test; a test that closes it itself sets it to null so
	 * close() does not close it a second time.
	 */
	ActivityController<SinglePlayerView> c;
	SinglePlayerView g;

	/**
	 * Play.single builds the activity, so a test must seed preferences or choose questions before
	 * calling this.
	 */
	void start() throws Exception {
		c = Play.single();
		g = c.get();
	}

	@After
	public void close() {
		if (c != null) Play.close(c);
	}

	static int lightOf(View light) {
		// Resource id the view's background drawable was created from, used to tell which light
		// image it shows.
		return shadowOf(light.getBackground()).getCreatedFromResId();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(android.app.Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Time runs out; the reveal screen's tap then ends the round in the stats dialog. */
	void endRound() {
		// One tick short of the time's-up notice; three ticks reach the reveal, the tap then opens
		// the stats dialog, and one more tick follows.
		g.ticker = 139;
		Play.tick(g.zwischenhandler, 3);
		g.findViewById(R.id.spielscreen).performClick();
		Play.tick(g.zwischenhandler, 1);
	}

	@Test
	public void aQuestionIsAnsweredRightAndWrong() throws Exception {
		Play.onlyQuestions(4);
		start();
		assertEquals("Which of these animals are mammals?", text(g, R.id.fragenBox));
		TableRow lights = g.findViewById(R.id.lightrow);
		// Question 4 shows three lights; the first right pick turns the light at index 2 green.
		assertEquals(3, lights.getChildCount());
		assertEquals(R.drawable.light, lightOf(lights.getChildAt(2)));

		Button right = Play.pick(g, true);
		// A right pick adds the full 100 question points, and the chosen button does not read
		// "+100".
		assertEquals("100", text(g, R.id.myPoints));
		assertEquals(R.drawable.light_green, lightOf(lights.getChildAt(2)));
		assertNotEquals("+100", right.getText().toString());

		Play.pick(g, false);
		// A wrong pick costs 10 points (100 to 90) and turns the same light red, while the light
		// count stays at three.
		assertEquals("90", text(g, R.id.myPoints));
		assertEquals(R.drawable.light_red, lightOf(lights.getChildAt(2)));
		assertEquals(3, lights.getChildCount());

		// the third pick ends the question: the reveal lists the right answers not found
		Play.pick(g, false);
		// The reveal needs one tick to appear. State 2 lists two right answers, one per line; the
		// tap moves to state 0, and the next tick shows the next question's answer buttons in
		// state 1.
		Play.tick(g.zwischenhandler, 1);
		assertEquals(2, g.gamestate);
		assertEquals(View.VISIBLE, g.findViewById(R.id.richtigBox).getVisibility());
		assertEquals(2, text(g, R.id.richtigBox).split("\n").length);
		g.findViewById(R.id.spielscreen).performClick();
		assertEquals(0, g.gamestate);
		Play.tick(g.zwischenhandler, 1);
		assertEquals(1, g.gamestate);
		assertEquals(View.VISIBLE, g.findViewById(R.id.antwort1).getVisibility());
	}

	@Test
	public void pointsDecayToTenAndNeverGoBelowZero() throws Exception {
		Play.onlyQuestions(1);
		start();
		// Question points decay with the ticks to 12 after 44 of them and stay at 10 after ten
		// more.
		Play.tick(g.zwischenhandler, 44);
		assertEquals(12, g.questionPoints);
		Play.tick(g.zwischenhandler, 10);
		assertEquals(10, g.questionPoints);
		// A wrong pick with a total of 0 leaves the shown points at 0 rather than negative.
		Play.pick(g, false);
		assertEquals("0", text(g, R.id.myPoints));
	}

	@Test
	public void rightQuestionsInARowRaiseMultiplierAndLevel() throws Exception {
		Play.prefs().edit().putInt("rang", 4).commit();
		Play.onlyQuestions(1, 2, 3, 5, 7, 8);
		start();
		// Expected multiplier and level after each right question: the multiplier rises every
		// second question from the 3rd, and the level after the 3rd, 6th and 9th. Question points
		// equal multiplier*100 + level*50, e.g. after the 5th right question 3*100 + 1*50 = 350.
		int[] multi = { 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
		int[] level = { 0, 0, 1, 1, 1, 2, 2, 2, 3, 3 };
		for (int i = 0; i < 10; i++) {
			Play.pick(g, true);
			// A right pick skips the reveal: the game goes straight to state 0, and one tick loads
			// the next question with the new values.
			assertEquals(0, g.gamestate);
			Play.tick(g.zwischenhandler, 1);
			assertEquals("after " + (i + 1), multi[i], g.multiplikator);
			assertEquals("after " + (i + 1), level[i], g.level);
			assertEquals(multi[i] * 100 + level[i] * 50, g.questionPoints);
		}
		assertEquals("x5", text(g, R.id.multiplikator));
		assertEquals(": 3", text(g, R.id.lupenLevel));
		// a wrong pick ends the streak
		Play.pick(g, false);
		// After a wrong pick, the reveal, tap and tick lead to a new question with the multiplier
		// at 1 and the in-a-row count back at 0.
		Play.tick(g.zwischenhandler, 1);
		g.findViewById(R.id.spielscreen).performClick();
		Play.tick(g.zwischenhandler, 1);
		assertEquals(1, g.multiplikator);
		assertEquals(0, g.inaRow);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void moreThanFourAnswersPutARightOneOnTheButtons() throws Exception {
		start();
		// orderAnswers is private, so it is reached by reflection.
		Method order = SinglePlayerView.class.getDeclaredMethod("orderAnswers", ArrayList.class);
		order.setAccessible(true);
		// The order is checked twenty times because it may differ between calls. Each result must
		// put the dot-prefixed entry among the first four and keep all six entries distinct.
		for (int i = 0; i < 20; i++) {
			ArrayList<String> a = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", ".f"));
			ArrayList<String> o = (ArrayList<String>) order.invoke(g, a);
			assertTrue(o.subList(0, 4).contains(".f"));
			assertEquals(6, new HashSet<>(o).size());
		}
		ArrayList<String> already = new ArrayList<>(Arrays.asList("a", ".b", "c", "d", ".e"));
		// A list whose first four already hold a dot-prefixed entry comes back in the same order,
		// and a list with no dot-prefixed entry gives null.
		assertEquals(Arrays.asList("a", ".b", "c", "d", ".e"), order.invoke(g, already));
		assertNull(order.invoke(g, new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"))));
	}

	@Test
	public void shownQuestionsStartOverAtEightyPercent() throws Exception {
		Play.onlyQuestions(1, 2, 3, 5, 7);
		start();
		// getNextSQLiteQuestion is private and called directly, so each call draws one question
		// without going through the handler.
		Method next = SinglePlayerView.class.getDeclaredMethod("getNextSQLiteQuestion");
		next.setAccessible(true);
		Set<String> seen = new HashSet<>();
		// The question shown at start counts as the first; showed() reads how many rows the
		// showed_fragen table holds after each draw.
		seen.add(g.activeQuestion.frage);
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1, showed());
			seen.add(((Question) next.invoke(g)).frage);
		}
		// four of five shown: all different, and the record starts over
		assertEquals(4, seen.size());
		// With five questions, drawing the fourth (80 percent) empties the record instead of
		// raising it to four.
		assertEquals(0, showed());
	}

	int showed() {
		// Opens the game's question database file read-only, separately from the activity, and
		// closes it after counting.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(g.getDatabasePath("Quisr70DataEN.jet").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		int n = Play.count(db, "SELECT count(*) FROM showed_fragen");
		db.close();
		return n;
	}

	@Test
	public void jokersRefillTimeDropWrongAnswersAndSkip() throws Exception {
		// Seeds two freeze jokers, one answer joker and no question joker; a zero count hides that
		// joker's button container.
		Play.prefs().edit().putInt("freezeJoker", 2).putInt("answerJoker", 1).putInt("questionJoker", 0).commit();
		Play.onlyQuestions(1, 2);
		start();
		assertEquals("2", text(g, R.id.jokerfreeze_anzahl));
		assertEquals(View.INVISIBLE, g.findViewById(R.id.jokerquestionCon).getVisibility());

		// Freezing resets the ticker from 80 to 0 and spends one stored joker, which its counter
		// shows.
		g.ticker = 80;
		g.findViewById(R.id.jokerfreeze).performClick();
		assertEquals(0, g.ticker);
		assertEquals(1, Play.prefs().getInt("freezeJoker", 0));
		assertEquals("1", text(g, R.id.jokerfreeze_anzahl));

		// The answer joker makes exactly two of the four buttons unclickable, each holding a wrong
		// answer; with its only joker spent, its container hides.
		g.findViewById(R.id.jokeranswer).performClick();
		int dropped = 0;
		for (int i = 0; i < 4; i++) {
			if (!g.antwortFeld[i].isClickable()) {
				assertFalse(Play.right(g, g.antwortFeld[i]));
				dropped++;
			}
		}
		assertEquals(2, dropped);
		assertEquals(View.INVISIBLE, g.findViewById(R.id.jokeranswerCon).getVisibility());

		// With no question joker, a toast refuses it. The count is read from preferences at click
		// time, so storing 1 afterwards lets the next click skip to a different question via state
		// 0 and spend it.
		g.findViewById(R.id.jokerquestion).performClick();
		assertEquals("not available", ShadowToast.getTextOfLatestToast());
		Play.prefs().edit().putInt("questionJoker", 1).commit();
		String before = g.activeQuestion.frage;
		g.findViewById(R.id.jokerquestion).performClick();
		assertEquals(0, g.gamestate);
		Play.tick(g.zwischenhandler, 1);
		assertNotEquals(before, g.activeQuestion.frage);
		assertEquals(0, Play.prefs().getInt("questionJoker", 9));
	}

	@Test
	public void theFreezeJokerStopsTimeAndRewardAfterAReveal() throws Exception {
		Play.prefs().edit().putInt("freezeJoker", 1).commit();
		Play.onlyQuestions(1, 2);
		start();
		// a reveal of 25 ticks, then 5 ticks into the next question
		Play.pick(g, false);
		Play.tick(g.zwischenhandler, 25);
		assertEquals(2, g.gamestate);
		g.findViewById(R.id.spielscreen).performClick();
		Play.tick(g.zwischenhandler, 6);

		// While frozen for FREEZE_TIME ticks, the ticker stays at 0, the question points keep
		// their value and the ice overlay shows. Two ticks later the ticker is 1, the points are 2
		// lower and the overlay is hidden.
		g.findViewById(R.id.jokerfreeze).performClick();
		int reward = g.questionPoints;
		Play.tick(g.zwischenhandler, SinglePlayerView.FREEZE_TIME);
		assertEquals(0, g.ticker);
		assertEquals(reward, g.questionPoints);
		assertEquals(View.VISIBLE, g.icy.getVisibility());
		Play.tick(g.zwischenhandler, 2);
		assertEquals(1, g.ticker);
		assertEquals(reward - 2, g.questionPoints);
		assertEquals(View.INVISIBLE, g.icy.getVisibility());
	}

	@Test
	public void timeRunsOutIntoTheStatsDialog() throws Exception {
		Play.onlyQuestions(1);
		start();
		// One tick from 139 raises TIME'S UP, and two more reach the reveal of question 1's
		// answer. The tap then sets state 99 and shows the stats dialog with 0 points.
		g.ticker = 139;
		Play.tick(g.zwischenhandler, 1);
		assertEquals("TIME'S UP", text(g, R.id.infoBox));
		Play.tick(g.zwischenhandler, 2);
		assertEquals(2, g.gamestate);
		assertEquals("8", text(g, R.id.richtigBox));
		g.findViewById(R.id.spielscreen).performClick();
		assertEquals(99, g.gamestate);
		assertTrue(g.alert.isShowing());
		assertEquals("0 points", text(g.addView, R.id.txt_points));
	}

	@Test
	public void newRoundStartsOverAndEndCloses() throws Exception {
		Play.prefs().edit().putInt("lupen", 4).commit();
		Play.onlyQuestions(1, 2);
		start();
		// Level 2 is set before the round ends, so the stored lupen go from 4 to 6.
		g.level = 2;
		Play.pick(g, true);
		endRound();
		// the level reached is added to the lupen
		assertEquals(6, Play.prefs().getInt("lupen", 0));
		assertEquals(": 6", text(g.addView, R.id.lupenGesamt));
		assertEquals("New round", g.but_next.getText().toString());
		// New round closes the dialog and zeroes points and level, and one tick brings play back
		// to state 1; End instead finishes the activity.
		g.but_next.performClick();
		assertFalse(g.alert.isShowing());
		assertEquals("0", text(g, R.id.myPoints));
		assertEquals(0, g.level);
		Play.tick(g.zwischenhandler, 1);
		assertEquals(1, g.gamestate);

		endRound();
		g.but_end.performClick();
		assertTrue(g.isFinishing());
	}

	@Test
	public void theStatsDialogLinksToTheStore() throws Exception {
		start();
		endRound();
		// The update entry in the stats dialog starts an ACTION_VIEW intent for the app's store
		// listing.
		g.addView.findViewById(R.id.updateTable).performClick();
		Intent store = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.belrifen.quisr.kids", store.getDataString());
	}

	@Test
	public void theFirstLaunchShowsTheRank() throws Exception {
		// The rankjump flag makes the launch open a rank dialog and pause the game; cancelling
		// resumes play and clears the flag.
		Play.prefs().edit().putBoolean("rankjump", true).commit();
		start();
		Dialog rank = ShadowDialog.getLatestDialog();
		assertTrue(rank.isShowing());
		assertEquals("Footprint finder", text(rank.getWindow().getDecorView(), R.id.txt_rank));
		assertTrue(g.paused);
		rank.findViewById(R.id.but_cancel).performClick();
		assertFalse(g.paused);
		assertFalse(Play.prefs().getBoolean("rankjump", true));
	}

	/** Points past the rank's threshold raise a criminal; the final question decides. */
	void meetTheCriminal() throws Exception {
		Play.onlyQuestions(1, 2);
		start();
		// 1501 points with state 0 make the next tick bring up the criminal dialog and its image;
		// cancelling the dialog unpauses the game.
		g.points = 1501;
		g.gamestate = 0;
		Play.tick(g.zwischenhandler, 1);
		Dialog found = ShadowDialog.getLatestDialog();
		assertTrue(found.isShowing());
		assertEquals("Sneaky Sam", text(found.getWindow().getDecorView(), R.id.txt_rank));
		assertEquals(View.VISIBLE, g.findViewById(R.id.criminalIV).getVisibility());
		found.findViewById(R.id.but_cancel).performClick();
		assertFalse(g.paused);
	}

	@Test
	public void aCaughtCriminalRaisesTheRank() throws Exception {
		meetTheCriminal();
		// A right answer to the criminal's question raises the stored rank to 1 and sets rankjump.
		// It also opens the stats dialog at once with "New rank!".
		Play.pick(g, true);
		assertEquals(1, Play.prefs().getInt("rang", 0));
		assertTrue(Play.prefs().getBoolean("rankjump", false));
		assertTrue(g.alert.isShowing());
		assertEquals("New rank!", text(g.addView, R.id.txt_aktuellerRang));
	}

	@Test
	public void anEscapedCriminalLeavesTheRank() throws Exception {
		meetTheCriminal();
		// A wrong answer shows the escape toast; the round then passes through the reveal to the
		// stats dialog, with the rank left at 0.
		Play.pick(g, false);
		assertEquals("The criminal escaped!", ShadowToast.getTextOfLatestToast());
		Play.tick(g.zwischenhandler, 1);
		g.findViewById(R.id.spielscreen).performClick();
		assertTrue(g.alert.isShowing());
		assertEquals(0, Play.prefs().getInt("rang", 0));
		assertEquals("Your rank", text(g.addView, R.id.txt_aktuellerRang));
	}

	@Test
	public void tipsComeBeforePlay() throws Exception {
		Play.prefs().edit().putBoolean("checkboxTips", true).commit();
		start();
		// With tips enabled, the tip dialog shows first and no play thread exists yet.
		assertTrue(g.tippDialog.isShowing());
		assertNull(g.thread);
		String first = text(g.tippDialog.getWindow().getDecorView(), R.id.tippHeader);
		int shown = g.tipShown;
		// The next-tip button changes both the tip index and the header text.
		g.tippDialog.findViewById(R.id.but_next_tipp).performClick();
		assertNotEquals(shown, g.tipShown);
		assertNotEquals(first, text(g.tippDialog.getWindow().getDecorView(), R.id.tippHeader));
		((CheckBox) g.tippDialog.findViewById(R.id.checkBoxTips)).setChecked(false);
		// Unchecking the box writes false to checkboxTips at once. The play button then dismisses
		// the dialog and starts the loop thread, which stopLoop ends so it does not outlive the
		// test.
		assertFalse(Play.prefs().getBoolean("checkboxTips", true));
		g.tippDialog.findViewById(R.id.but_play).performClick();
		Play.idle();
		assertFalse(g.tippDialog.isShowing());
		assertTrue(g.thread.isAlive());
		Play.stopLoop(g);
	}

	@Test
	public void tipsAndTheRankAtTheFirstLaunchRunOneLoop() throws Exception {
		Host.device();
		Play.prefs().edit().putBoolean("checkboxTips", true).putBoolean("rankjump", true).commit();
		// With both flags set, the loop is already running after setup, and pressing play in the
		// tip dialog keeps that same thread rather than starting another.
		c = Robolectric.buildActivity(SinglePlayerView.class).setup();
		g = c.get();
		PlayThread first = g.thread;
		assertTrue(first.isAlive());
		g.tippDialog.findViewById(R.id.but_play).performClick();
		Play.idle();
		assertSame(first, g.thread);
		Play.stopLoop(g);
	}

	@Test
	public void thePausedLoopTicksAgainAfterThePause() throws Exception {
		// A one-element array, so the anonymous handler can increment the count.
		int[] ticks = { 0 };
		PlayThread loop = new PlayThread(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ticks[0]++;
			}
		});
		loop.setRunning(true);
		loop.start();
		// The first one-second wait lets ticks sent before the pause reach the handler, so the
		// baseline is taken only after it; the second wait must add none.
		loop.pause();
		Thread.sleep(1000);
		Play.idle();
		int paused = ticks[0];
		Thread.sleep(1000);
		Play.idle();
		assertEquals(paused, ticks[0]);
		// After stoppause the loop ticks again within a second.
		loop.stoppause();
		Thread.sleep(1000);
		Play.idle();
		loop.interrupt();
		assertTrue(ticks[0] > paused);
	}

	@Test
	public void jokersAreBoughtWithLupen() throws Exception {
		// Five lupen: the freeze joker costs 2 (5 to 3) and the answer joker 3 (3 to 0). With none
		// left, the question joker is refused and not granted.
		Play.prefs().edit().putInt("lupen", 5).commit();
		start();
		endRound();
		g.addView.findViewById(R.id.jokerfreeze).performClick();
		assertEquals("Freeze joker bought", ShadowToast.getTextOfLatestToast());
		assertEquals(3, Play.prefs().getInt("lupen", 0));
		assertEquals(1, Play.prefs().getInt("freezeJoker", 0));
		assertEquals("1", text(g.addView, R.id.jokerfreeze_anzahl));
		g.addView.findViewById(R.id.jokeranswer).performClick();
		assertEquals(0, Play.prefs().getInt("lupen", 9));
		assertEquals(1, Play.prefs().getInt("answerJoker", 0));
		g.addView.findViewById(R.id.jokerquestion).performClick();
		assertEquals("Not enough magnifiers", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Play.prefs().getInt("questionJoker", 0));
	}

	@Test
	public void lupenAreCreditedOnlyWhenPaid() throws Exception {
		start();
		endRound();
		// The buy buttons only request a purchase. The billing controller answers every request as
		// unavailable, so nothing is credited until PaidReport reports a paid item.
		g.addView.findViewById(R.id.buy5).performClick();
		g.addView.findViewById(R.id.buy20).performClick();
		assertEquals(0, Play.prefs().getInt("lupen", 0));
		// Each paid report adds its amount, taking the lupen from 0 to 20, then 70, then 170, and
		// the dialog's total follows.
		PaidReport.purchased("5lupen");
		assertEquals(20, Play.prefs().getInt("lupen", 0));
		PaidReport.purchased("10lupen");
		assertEquals(70, Play.prefs().getInt("lupen", 0));
		PaidReport.purchased("20lupen");
		assertEquals(170, Play.prefs().getInt("lupen", 0));
		assertEquals(": 170", text(g.addView, R.id.lupenGesamt));
	}

	/** Two taps: the switch goes off and on again, stored and shown. */
	void flips(int button, String key, int off, int on) {
		// After each tap, checks both the stored flag and the button's background drawable.
		View b = g.findViewById(button);
		b.performClick();
		assertFalse(Play.prefs().getBoolean(key, true));
		assertEquals(off, shadowOf(b.getBackground()).getCreatedFromResId());
		b.performClick();
		assertTrue(Play.prefs().getBoolean(key, false));
		assertEquals(on, shadowOf(b.getBackground()).getCreatedFromResId());
	}

	@Test
	public void soundSwitchedOnInPlayPlaysUntilSwitchedOff() throws Exception {
		Play.prefs().edit().putBoolean("checkboxSound", false).commit();
		Play.onlyQuestions(4);
		start();
		// Switching sound on during play starts the music. Right and wrong picks then play their
		// effects in the sound pool, reached by reflection.
		g.findViewById(R.id.but_sound).performClick();
		MediaPlayer music = g.musik;
		assertTrue(music.isPlaying());
		Play.pick(g, true);
		Play.pick(g, false);
		Object sounds = Play.field(g, "mSoundManager");
		ShadowSoundPool pool = shadowOf((SoundPool) Play.field(sounds, "mSoundPool"));
		assertTrue(pool.wasResourcePlayed(R.raw.right));
		assertTrue(pool.wasResourcePlayed(R.raw.wrong));
		// Closing the activity ends the music player; c is cleared so close() does not close it
		// again.
		Play.close(c);
		c = null;
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void soundAndEffectsSwitch() throws Exception {
		start();
		MediaPlayer music = g.musik;
		flips(R.id.but_sound, "checkboxSound", R.drawable.soundoff, R.drawable.soundon);
		// Switching sound off puts the music player in its END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		flips(R.id.but_fx, "checkboxEffects", R.drawable.fxoff, R.drawable.fxon);
	}
}
