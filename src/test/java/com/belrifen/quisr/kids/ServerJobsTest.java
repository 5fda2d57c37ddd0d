/*
 * Runs the question sync, highscore, news and question-file threads against a local game server
 * built from a data file. It checks what the threads write to SQLite and what they post to a
 * handler. Each test puts the server's URL into "quisr.backend" and removes it afterwards, so
 * JSONhandler uses that server instead of its default. Each thread is started and joined, then the
 * main looper is idled so that its messages reach the posted list.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quizbackend.GameServer;

/** Question sync, next highscore, news and the question file, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	HttpServer server;
	/**
	 * Holds the data bundle of each delivered message, in order of delivery.
	 */
	final List<Bundle> posted = new ArrayList<>();
	/**
	 * The handler sits on the main looper, so messages reach it only when the test idles that
	 * looper.
	 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			posted.add(msg.getData());
		}
	};

	@Before
	public void startServer() throws Exception {
		Host.device();
		server = GameServer.start(new File("stubs/gameserver/data.txt"), 0);
		System.setProperty("quisr.backend", GameServer.url(server));
	}

	@After
	public void stopServer() {
		server.stop(0);
		System.clearProperty("quisr.backend");
	}

	void runToEnd(Thread t) throws InterruptedException {
		t.start();
		// A thread still alive after 20 seconds fails the test instead of hanging it.
		t.join(20000);
		assertFalse(t.isAlive());
		Play.idle();
	}

	static void approved(SQLiteDatabase db, int id, String text) {
		db.execSQL("INSERT INTO quisr_fragen_approved (question_ID, fragentext, status) VALUES (?, ?, ?)", new Object[] { id, text, "approved" });
	}

	@Test
	public void theFirstMultiplayerLaunchSyncsNewerQuestionsIntoPlay() throws Exception {
		// With no ids given, every bundled approved question is deleted, so the local pool starts
		// empty.
		Play.onlyQuestions();
		ActivityController<GameView> c = Robolectric.buildActivity(GameView.class).setup();
		GameView g = c.get();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(g.getDatabasePath("Quisr70DataEN.jet").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Waits up to 200 times 50 ms, about 10 seconds, for the loader to finish; each idle lets
		// its messages run on the main looper.
		for (int i = 0; i < 200 && g.loadthread != null; i++) {
			Thread.sleep(50);
			Play.idle();
		}
		// ready was posted: the loader is let go
		assertNull(g.loadthread);
		// The server's data gives 11 approved questions; question 10 has six answers, three of
		// them right, and question 9 has a source named Nile.
		assertEquals(11, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved WHERE status=?", "approved"));
		assertEquals(3, Play.count(db, "SELECT count(*) FROM quisr_antworten_approved WHERE question_ID=? AND richtig=?", "10", "1"));
		assertEquals(6, Play.count(db, "SELECT count(*) FROM quisr_antworten_approved WHERE question_ID=?", "10"));
		assertEquals(1, Play.count(db, "SELECT count(*) FROM quisr_quellen WHERE question_ID=? AND name=?", "9", "Nile"));
		db.close();
		// the synced questions are played: the local pool had none before
		java.lang.reflect.Method next = GameView.class.getDeclaredMethod("getNextSQLiteQuestion");
		next.setAccessible(true);
		assertNotEquals("No question in pool", ((Question) next.invoke(g)).frage);
		Play.close(c);
	}

	@Test
	public void onlyQuestionsNewerThanTheLocalOnesAreFetched() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// The sync is built before the inserts because, on the empty in-memory database, its
		// constructor provides the tables they write to.
		loadMySqlQuestions sync = new loadMySqlQuestions(handler, db, "en", false, "", false);
		approved(db, 1, "local one");
		approved(db, 7, "local seven");
		runToEnd(sync);
		// Local ids 1 and 7 plus four fetched questions make six rows. Ids 2 to 6 stay absent, and
		// local seven keeps its text.
		assertEquals(6, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved"));
		assertEquals(0, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved WHERE question_ID BETWEEN ? AND ?", "2", "6"));
		assertEquals(1, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved WHERE fragentext=?", "local seven"));
		assertEquals(4, sync.getQuestions().size());
		// Right answers come back with the leading "." that JSONhandler adds.
		assertTrue(sync.getQuestions().get(0).antwort.contains(".11"));
		assertEquals(1, posted.size());
		assertEquals(1, posted.get(0).getInt("ready"));
	}

	@Test
	public void nothingIsFetchedWhenTheLocalCountIsNotBelow() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		loadMySqlQuestions sync = new loadMySqlQuestions(handler, db, "en", false, "", false);
		// Eleven local questions match the server's count, so nothing is fetched, yet ready is
		// still posted.
		for (int id = 1; id <= 11; id++) approved(db, id * 100, "local");
		runToEnd(sync);
		assertEquals(11, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved"));
		assertEquals(0, sync.getQuestions().size());
		assertEquals(1, posted.get(0).getInt("ready"));
	}

	@Test
	public void privateQuestionsAreReplacedWhenTheServersCountDiffers() throws Exception {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		loadMySqlQuestions sync = new loadMySqlQuestions(handler, db, "en", true, "ben", false);
		for (int id = 7001; id <= 7003; id++) {
			db.execSQL("INSERT INTO quisr_fragen (question_ID, fragentext, status) VALUES (?, ?, ?)", new Object[] { id, "old", "privat" });
			db.execSQL("INSERT INTO quisr_antworten VALUES (?, ?, ?)", new Object[] { id, "old answer", 1 });
		}
		runToEnd(sync);
		// All old private rows and their answers are gone, replaced by the server's two, such as
		// 5001 with Bello as its right answer.
		assertEquals(2, Play.count(db, "SELECT count(*) FROM quisr_fragen WHERE status=?", "privat"));
		assertEquals(0, Play.count(db, "SELECT count(*) FROM quisr_antworten WHERE question_ID>?", "7000"));
		assertEquals(1, Play.count(db, "SELECT count(*) FROM quisr_fragen WHERE question_ID=? AND fragentext=?", "5001", "What is the name of my dog?"));
		assertEquals(1, Play.count(db, "SELECT count(*) FROM quisr_antworten WHERE question_ID=? AND answer=? AND richtig=?", "5001", "Bello", "1"));

		// the same count as the server's: the own questions stay as they are
		db.execSQL("UPDATE quisr_fragen SET fragentext=? WHERE status=?", new Object[] { "kept", "privat" });
		runToEnd(new loadMySqlQuestions(handler, db, "en", true, "ben", false));
		assertEquals(2, Play.count(db, "SELECT count(*) FROM quisr_fragen WHERE fragentext=?", "kept"));
	}

	@Test
	public void theNextHigherScoreIsPosted() throws Exception {
		// For a score of 2000 the next higher score is carla's 2400, posted together with ranking
		// 3.
		runToEnd(new HighscoreThread(handler, 2000));
		assertEquals("carla", posted.get(0).getString("user"));
		assertEquals("2400", posted.get(0).getString("score"));
		assertEquals(3, posted.get(0).getInt("ranking"));
	}

	@Test
	public void noHigherScoreEndsTheAsking() throws Exception {
		// The score is above every stored score, so the thread posts nothing.
		runToEnd(new HighscoreThread(handler, 99999));
		assertTrue(posted.isEmpty());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theNewsArePosted() throws Exception {
		runToEnd(new NimbiThread(handler));
		ArrayList<BasicNameValuePair> nimbi = (ArrayList<BasicNameValuePair>) posted.get(0).getSerializable("nimbi");
		assertEquals(2, nimbi.size());
		assertEquals("New questions", nimbi.get(0).getName());
		assertTrue(nimbi.get(1).getValue().contains("5200"));
	}

	@Test
	public void aQuestionFileIsReadAndReadyAfterTheTenthLineOrAtItsEnd() throws Exception {
		// Lines take the form category;difficulty;question;answers..., and non-ASCII text must
		// survive as UTF-8 bytes.
		loadQuestions ten = new loadQuestions(new ByteArrayInputStream(
				"Art;easy;Question 1;right;;wrong\nArt;easy;Für Käse?;a;b\nArt;easy;Q3;a;b\nArt;easy;Q4;a;b\nArt;easy;Q5;a;b\nArt;easy;Q6;a;b\nArt;easy;Q7;a;b\nArt;easy;Q8;a;b\nArt;easy;Q9;a;b\nArt;easy;Q10;a;b\nArt;easy;Q11;a;b\n".getBytes(StandardCharsets.UTF_8)), handler);
		runToEnd(ten);
		assertEquals(11, ten.getQuestions().size());
		Question first = ten.getQuestions().get(0);
		assertEquals("Art", first.kategorie);
		assertEquals("easy", first.schwierigkeitsgrad);
		assertEquals("Question 1", first.frage);
		// the empty answer field is skipped
		assertEquals(List.of("right", "wrong"), first.antwort);
		assertEquals("Für Käse?", ten.getQuestions().get(1).frage);
		// With eleven lines, ready was posted once and not again at the end.
		assertEquals(1, posted.size());
		assertEquals(1, posted.get(0).getInt("ready"));

		loadQuestions nine = new loadQuestions(new ByteArrayInputStream("Art;easy;Q;a;b\n".repeat(9).getBytes()), handler);
		runToEnd(nine);
		assertEquals(9, nine.getQuestions().size());
		// fewer than ten: ready at the end
		assertEquals(2, posted.size());
	}

	@Test
	public void anUnreachableServerGivesNothing() throws Exception {
		// The server is stopped before any call, so each method returns its fallback (0, an empty
		// list or null) and nothing is written.
		server.stop(0);
		JSONhandler jason = new JSONhandler();
		SQLiteDatabase db = SQLiteDatabase.create(null);
		// Built only for its constructor, which gives the in-memory database the tables that store
		// writes to.
		new loadMySqlQuestions(handler, db, "en", false, "", false);
		assertEquals(0, jason.getJSONquestionCount("en"));
		assertEquals(0, jason.getJSONuserQuestionCount("en", "ben"));
		assertTrue(jason.getJSONquestions(db, "en", handler, "0").isEmpty());
		assertEquals(0, Play.count(db, "SELECT count(*) FROM quisr_fragen_approved"));
		assertNull(jason.getNextHighscore(100));
		assertEquals(0, jason.getUserRanking("anna"));
		assertTrue(jason.getNimbi().isEmpty());
	}
}
