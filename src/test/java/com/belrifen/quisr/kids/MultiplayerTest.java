/*
 * Drives the multiplayer game screen under Robolectric with its loop thread stopped. Each test
 * fixes the mode and points in the preferences and keeps only the chosen questions in the bundled
 * database. It then advances the game by calling the loop's handler directly and by sending touch
 * events to the players' buttons. Helpers read the game state by reflection and tell from the
 * leading "." whether the answer last shown is right. Tests cover mode "2" scoring and knock-outs,
 * mode "1" picking, the two-player minimum and the end button.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	/**
	 * Index player - 1 picks a player's button, so players are numbered 1 to 4.
	 */
	static final int[] BUTTONS = { R.id.but_eins, R.id.but_zwei, R.id.but_drei, R.id.but_vier };

	ActivityController<GameView> c;
	GameView g;

	/** The game screen in a mode, no question sync, its own loop stopped. */
	void start(String modus, String points, int... questions) throws Exception {
		Host.device();
		Play.prefs().edit().putString("modusPref", modus).putString("pointPref", points)
				.putLong("questionLaunch_count", 1).commit();
		Play.onlyQuestions(questions);
		c = Robolectric.buildActivity(GameView.class).setup();
		g = c.get();
		// With the loop thread stopped, the game moves on only when tick hands its handler a
		// message.
		Thread t = g.thread;
		g.thread = null;
		t.interrupt();
	}

	@After
	public void close() {
		if (c != null) Play.close(c);
	}

	void tick(int n) {
		Play.tick(g.zwischenhandler, n);
	}

	/** A player's touch: down and up, as a finger gives them. */
	void touch(int player) {
		View b = g.findViewById(BUTTONS[player - 1]);
		long now = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 1, 1, 0));
		Play.idle();
	}

	void join(int... players) {
		for (int p : players) {
			// Seven ticks pass before each touch, and players join in the order given, so join(1,
			// 3) joins players 1 and 3 only.
			tick(7);
			touch(p);
		}
	}

	/** Ticks until the next answer is shown and open to taps (state 2). */
	boolean nextAnswer() throws ReflectiveOperationException {
		// Gives up after 100 ticks and returns false, so a game that never opens another answer
		// fails the assertTrue instead of looping forever.
		for (int i = 0; i < 100; i++) {
			tick(1);
			if (gamestate() == 2 && !g.locked) return true;
		}
		return false;
	}

	int gamestate() throws ReflectiveOperationException {
		return (Integer) Play.field(g, "gamestate");
	}

	boolean shownIsRight() {
		// Takes the last entry of secondround when that list has any; otherwise it takes the last
		// entry of viewed.
		String shown = g.secondround.isEmpty() ? g.viewed.get(g.viewed.size() - 1) : g.secondround.get(g.secondround.size() - 1);
		return shown.startsWith(".");
	}

	int outer(int id) {
		return shadowOf(((ImageView) g.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void reactorRightTapsScoreAndWinTheGame() throws Exception {
		start("2", "2", 6);
		assertEquals("Tap your button to join the game!", g.frageU.getText().toString());
		join(1, 2);
		assertEquals(R.drawable.blau_auszen, outer(R.id.einsauszen));
		assertEquals(R.drawable.gelb_auszen, outer(R.id.zweiauszen));
		g.findViewById(R.id.but_startgame_unten).performClick();
		assertEquals("Which of these are planets?", g.frageU.getText().toString());
		assertEquals(2, ((TableRow) g.findViewById(R.id.lightrow)).getChildCount());
		boolean twoOut = false;
		while (!g.addView.isShown()) {
			assertTrue(nextAnswer());
			// player 1 waits for player 2's wrong tap; the right answers come round again
			if (shownIsRight()) {
				if (twoOut) touch(1);
			} else if (!twoOut) {
				touch(2);
				twoOut = true;
				assertEquals(R.drawable.gelb_auszen_out, outer(R.id.zweiauszen));
				assertEquals(0, Integer.parseInt(g.spieler2points.getText().toString().trim()));
			}
		}
		assertEquals("2", g.spieler1points.getText().toString().trim());
		assertTrue(twoOut);
		// the winner's list: the players' rows, most points first
		tick(1);
		ListView list = g.addView.findViewById(R.id.playerList);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.INVISIBLE, g.addView.findViewById(R.id.layoutTable).getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 holds the highest score, 2, and its view shows it as "Points: 2".
		assertEquals(2, ((Player) list.getAdapter().getItem(0)).points);
		StatAdapterView row = (StatAdapterView) list.getAdapter().getView(0, null, list);
		TextView points = (TextView) ((TableRow) row.getChildAt(0)).getChildAt(1);
		assertEquals("Points: 2", points.getText().toString());
	}

	@Test
	public void reactorShowsTheRightAnswersWhenAllAreOut() throws Exception {
		start("2", "8", 6);
		join(1, 2);
		g.findViewById(R.id.but_startgame_oben).performClick();
		int out = 0;
		while (out < 2) {
			assertTrue(nextAnswer());
			// ++out knocks out player 1 on the first wrong answer and player 2 on the second. With
			// both out, four ticks bring state 11 and show the right answers.
			if (!shownIsRight()) touch(++out);
		}
		tick(4);
		assertEquals(11, gamestate());
		assertEquals(View.VISIBLE, g.rightAnswersU.getVisibility());
		String rights = g.rightAnswersU.getText().toString();
		assertTrue(rights, rights.contains("Mars") && rights.contains("Saturn"));
		// a tap on the display ends it: both are back in for the next question
		g.findViewById(R.id.rightanswers).performClick();
		tick(1);
		assertEquals(R.drawable.blau_auszen, outer(R.id.einsauszen));
		assertEquals(R.drawable.gelb_auszen, outer(R.id.zweiauszen));
	}

	@Test
	public void reactorShowsTheOnlyAnswerOfAQuestion() throws Exception {
		start("2", "2", 6);
		((SQLiteDatabase) Play.field(g, "myQdb")).delete("quisr_antworten_approved", "question_ID=? AND answer<>?", new String[] { "6", "Mars" });
		join(1, 2);
		g.findViewById(R.id.but_startgame_unten).performClick();
		assertTrue(nextAnswer());
		assertEquals(List.of(".Mars"), g.viewed);
	}

	/** The buzzing player picks answers; done, his touch checks them. */
	void buzzAndPick(int player, boolean allRight) {
		touch(player);
		TableLayout answers = g.findViewById(R.id.antwortBox);
		boolean wrongPicked = false;
		for (int i = 0; i < answers.getChildCount(); i++) {
			Button b = (Button) ((TableRow) answers.getChildAt(i)).getChildAt(0);
			boolean right = g.activeQuestion.antwort.contains("." + b.getText());
			// With allRight every right answer is clicked; otherwise the right ones are clicked
			// plus the first wrong button found.
			if (right || (!allRight && !wrongPicked)) {
				b.performClick();
				wrongPicked |= !right;
			}
		}
		tick(4);
		touch(player);
	}

	@Test
	public void buzzerScoresTheChooserOrTheOthers() throws Exception {
		start("1", "20", 6, 4);
		join(1, 3);
		g.findViewById(R.id.but_startgame_unten).performClick();
		boolean mammals = g.activeQuestion.frage.startsWith("Which of these animals");
		// Question 6 or question 4 may come first. The animals question has three right answers
		// and the other has two, and a fully right pick gives the picker that many points.
		int rights = mammals ? 3 : 2;
		buzzAndPick(3, true);
		assertEquals("" + rights, g.spieler3points.getText().toString().trim());
		assertEquals("0", g.spieler1points.getText().toString().trim());

		// a touch ends the result; the next question, and a wrong pick credits the others
		touch(1);
		tick(1);
		assertTrue(g.geraabt.isEmpty());
		int next = g.activeQuestion.frage.startsWith("Which of these animals") ? 3 : 2;
		// A pick that includes a wrong answer leaves player 3's points unchanged and gives player
		// 1 this question's count of right answers.
		buzzAndPick(3, false);
		assertEquals("" + rights, g.spieler3points.getText().toString().trim());
		assertEquals("" + next, g.spieler1points.getText().toString().trim());
	}

	@Test
	public void startNeedsTwoPlayersAndFourStartAtOnce() throws Exception {
		start("2", "8", 1, 2);
		join(1);
		g.findViewById(R.id.but_startgame_unten).performClick();
		assertEquals("At least two players are needed.", ShadowToast.getTextOfLatestToast());
		assertEquals("Tap your button to join the game!", g.frageU.getText().toString());
		// Three more players make four, and the question starts without the start button, which is
		// now hidden.
		join(2, 3, 4);
		assertEquals(View.INVISIBLE, g.findViewById(R.id.but_startgame_unten).getVisibility());
		assertTrue(g.frageU.getText().toString().endsWith("?"));
	}

	@Test
	public void theEndButtonClosesTheGame() throws Exception {
		start("2", "8", 1);
		// The end button sits in the result view and works even before any player has joined.
		g.addView.findViewById(R.id.but_end).performClick();
		assertTrue(g.isFinishing());
	}
}
