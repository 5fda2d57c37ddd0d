/*
 * Runs a quiz for up to four players who share one device, each owning one corner button, in one
 * of two modes chosen in the preferences. onCreate opens the question database for the system
 * language, reads the settings and starts PlayThread, whose messages reach zwischenhandler. Each
 * message increments ticker and, unless paused, calls schlagRaabUpdate (mode '1') or reactorUpdate
 * (mode '2'), which move the shared gamestate on once ticker passes a threshold scaled by
 * ZEITFAKTOR. The touch listeners, checkPlayerClick and the answer click listeners change the same
 * gamestate, ticker and locked fields, so the game moves on both ticks and touches.
 * getNextSQLiteQuestion marks each correct answer with a leading dot, which the display methods
 * strip and the scoring methods test, and a player reaching MAX_points triggers showWinner, which
 * stops the game and fills a ranking dialog.
 */
package com.belrifen.quisr.kids;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class GameView extends Activity implements View.OnClickListener {
	/**
	 * Ticks zwischenhandler waits after showWinner before it fills the ranking list; with 0 the
	 * list is filled on the first tick on which adTimer has been raised above 0.
	 */
	static final int AD_TIME = 0;
	/**
	 * The durations here count handler messages (ticker steps) and are multiplied by ZEITFAKTOR
	 * before each comparison; for example QUESTION_TIME 12 at the slow factor 1.6 needs ticker >=
	 * 19.2, which is first reached at 20.
	 */
	private static final int RIGHT_TIME = 2;
	private static final int WRONG_TIME = 2;
	private static final int QUESTION_TIME = 12;
	private static final int ANSWER_PAUSE = 1;
	private static final int ANSWER_TIME = 6;
	/**
	 * Ticks per correct answer that a solution stays on screen: a question with 3 right answers at
	 * normal speed waits 3 * 12 = 36 ticks in reactor state 11 or Raab state 10.
	 */
	private static final int RIGHT_ANSWERS = 12;
	/**
	 * Raab mode: ticks a question waits for someone to buzz before state 3 fetches the next one.
	 */
	private static final int RAAB_QUESTION = 18;
	/**
	 * Raab mode: ticks per correct answer the buzzing player gets to make a selection; 2 right
	 * answers at fast speed give 10 * 2 * 0.6 = 12 ticks.
	 */
	private static final int RAAB_TIME = 10;
	static final int TIPS = 3;

	/**
	 * Static, so it keeps its value across activity instances; onCreate overwrites it only for
	 * speedPref '1', '2' or '3', and any other first character leaves the earlier value in place.
	 */
	private static float ZEITFAKTOR = 1f;
	private static float ZF_SLOW = 1.6f;
	private static float ZF_NORMAL = 1f;
	private static float ZF_FAST = 0.6f;

	// SPIELER CLASS
	private Player[] Spieler = new Player[4];
	private int farbe = 0;

	// ALLE SPIELZUSTAENDE STEHEN HIER
	// 0: Spiel startet, 1: Frage wird angezeigt, 2: Antwort wird zufaellig
	// angezeigt,..
	private int gamestate = 0;
	// ZAEHLER FUER VERSCHIEDENSTE ZEITEN WARTEN BEIM RAFFEN
	private int ticker = 0;

	// SPIELER PUNKTE
	private int player1points = 0;
	/**
	 * Each playerNpoints mirrors Spieler[N-1].points; correctAnswered raises both together, while
	 * checkRaabAnswers updates only the Player objects.
	 */
	private int player2points = 0;
	private int player3points = 0;
	private int player4points = 0;
	// Kategoriennamen
	ArrayList<String> categories = new ArrayList<String>();
	// Listen der Antworten (angezeigt, beantwortet etc.)
	ArrayList<String> viewed = new ArrayList<String>();
	/**
	 * viewed holds the answers shown in this round with the current one last, answered those
	 * buzzed correctly, and secondround those shown again once the pool is empty; reactorUpdate
	 * moves answer strings between activeQuestion.antwort and these lists and pours them all back
	 * in state 3.
	 */
	ArrayList<String> answered = new ArrayList<String>();
	ArrayList<String> secondround = new ArrayList<String>();
	/**
	 * Raab mode: the answer texts the buzzing player has selected; raabClickListener toggles
	 * entries, Raab state 3 clears it and checkRaabAnswers compares it with the answer buttons.
	 */
	ArrayList<String> geraabt = new ArrayList<String>();
	/**
	 * Both lists receive the player number (1 to 4) in activateButton; the size of chosenColors
	 * caps the number of players at four, and activeButtons is what the other methods test to see
	 * whether a player has joined.
	 */
	ArrayList<Integer> chosenColors = new ArrayList<Integer>();
	private ArrayList<Integer> activeButtons = new ArrayList<Integer>();
	/**
	 * The answer buttons built by showAnswers in display order; checkRaabAnswers colours them and
	 * reads their text back.
	 */
	ArrayList<Button> antwortViews = new ArrayList<Button>();

	private SoundManager mSoundManager;
	/**
	 * The plain frage and antwort animations are used on the bottom views, the verkehrt variants
	 * on the top ones.
	 */
	Animation frageani, antwortausani, frageaniverkehrt, antwortausaniverkehrt,
			antwortani, antwortaniverkehrt, outer_rot, inner_rot;
	Context mContext;

	/**
	 * Screen size in pixels; showAnswers uses half the height as the distance the question text
	 * and the lights bar slide.
	 */
	private DisplayMetrics dm;
	/**
	 * O views sit at the top edge and are used with the reversed animations, U views sit at the
	 * bottom; both show the same text.
	 */
	public TextView frageO, frageU, antwortO, antwortU, stateView;
	public TextView rightAnswersO, rightAnswersU;

	// Start-Knopf
	Button but_startGameO, but_startGameU;
	// wurden die Fragen geladen?
	private boolean playing = false;
	/**
	 * Score labels of the four players; activateButton turns the first two by 180 degrees.
	 */
	public TextView spieler1points;
	public TextView spieler2points;
	public TextView spieler3points;
	public TextView spieler4points;
	/**
	 * Labels shown on a button before its player joins; activateButton and startButtonPressed hide
	 * them.
	 */
	public TextView spieler1tapper;
	public TextView spieler2tapper;
	public TextView spieler3tapper;
	public TextView spieler4tapper;

	/**
	 * Pulse played on a player's button container for a correct answer or a Raab buzz, only when
	 * effectsOn.
	 */
	Animation right;
	public Typeface tf_droid;
	/**
	 * Three stacked ring images per player button; the outer one is replaced by a dimmed "_out"
	 * drawable when the player is out or another player has buzzed.
	 */
	ImageView but1_out, but1_in, but1_innest;
	ImageView but2_out, but2_in, but2_innest;
	ImageView but3_out, but3_in, but3_innest;
	ImageView but4_out, but4_in, but4_innest;
	// TableLayout der Buttons
	TableLayout spalteLinks, spalteRechts, lights;
	// Relative Layout der Antwortfelder
	RelativeLayout answersCon, rightAnswersCon;
	TableRow lightRow;
	TableLayout answersTable;

	/**
	 * Counts the questions that getNextSQLiteQuestion has fully loaded.
	 */
	public int fragen_anzahl = 0;

	/**
	 * While true, checkPlayerClick ignores buzzes; it is set on every accepted click and released
	 * by the state machine once the next answer is visible or the next tick in state 0 arrives.
	 */
	public boolean locked = true;

	// Spielstart-Zeit
	long startzeit = 0;

	public boolean rightanswered = false;

	/**
	 * Raab mode: the Player who buzzed; deactivateOthers, checkRaabAnswers and the touch listeners
	 * compare it by reference with the Spieler entries.
	 */
	private Player whoClicked;

	/**
	 * The current question; in reactor mode its antwort list is the pool of not yet shown answers,
	 * which shrinks as answers are drawn.
	 */
	Question activeQuestion;
	SharedPreferences einstellungen;

	/**
	 * Points needed to win, replaced in onCreate by the pointPref setting.
	 */
	private int MAX_points = 8;
	View but1con, but2con, but3con, but4con;
	/**
	 * Ranking dialog that hosts addView; it is not cancelable, so only but_end closes it.
	 */
	private Dialog stat;
	private boolean effectsOn;
	private boolean soundOn;
	MediaPlayer musik;
	View tapper1con, tapper2con, tapper3con, tapper4con;
	View addView;
	ProgressDialog loadingDialog;
	Button but_end;

	/**
	 * Chooses the store link that rateClickListener opens.
	 */
	private boolean AMAZON = false;
	AlertDialog alertDialog;
	private boolean DB_UPDATE = false;
	Dialog tippDialog;
	private SQLiteDatabase myQdb;
	/**
	 * Its first character picks the mode: '1' runs schlagRaabUpdate, '2' reactorUpdate; onCreate
	 * defaults it to "2".
	 */
	private String spielModus;
	/**
	 * Volatile because these references are read and cleared from the UI thread while the threads
	 * run; a null value means no thread is active.
	 */
	volatile loadMySqlQuestions loadthread;
	volatile PlayThread thread;
	boolean privatQuestions;
	/**
	 * Zero-duration rotations with fillAfter: once attached, each keeps its view turned 180
	 * degrees (or by its angle) so the label reads correctly from the other end of the device.
	 */
	RotateAnimation ranim2 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranim3 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranim4 = new RotateAnimation(0, 30, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranim5 = new RotateAnimation(0, -28, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranimtapper1 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranimtapper2 = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranimstart = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	RotateAnimation ranimRightAnswers = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	/**
	 * The showed tables record question IDs already asked; IF NOT EXISTS keeps that history across
	 * launches, and getNextSQLiteQuestion drops and recreates a table once most questions have
	 * been used.
	 */
	final String CREATE_TABLE_SHOWEDFRAGEN = "CREATE TABLE IF NOT EXISTS showed_fragen (question_ID INTEGER PRIMARY KEY,showed INTEGER DEFAULT 1);";
	final String CREATE_TABLE_SHOWEDPRIVATEFRAGEN = "CREATE TABLE IF NOT EXISTS showed_private_fragen (question_ID INTEGER PRIMARY KEY,showed INTEGER DEFAULT 1);";
	/**
	 * currentAnt is the index in the answer pool (or in viewed) of the answer reactor mode shows
	 * next.
	 */
	int currentQ = 4, currentAnt = 0;
	/**
	 * Set by showWinner; while true, zwischenhandler counts adTimer instead of running the game
	 * update.
	 */
	public boolean waitForAd = false;
	public int adTimer = 0;
	/**
	 * Once true, zwischenhandler stops calling the mode updates; only showWinner sets it.
	 */
	boolean paused = false;
	boolean tMobile = false;
	/**
	 * Number of correct answers listed in reactor state 11; counted on its first tick and used to
	 * set how long the list stays up.
	 */
	private int rights;

	/**
	 * Handler fuer den Spieltakt: zaehlt den Ticker hoch und aktualisiert den
	 * gewaehlten Spielmodus.
	 */
	final Handler zwischenhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Update state
			if (PRO) {
				// With PRO set, adTimer is forced to 1 on each tick, so with AD_TIME 0 the ranking
				// is filled on the first tick after showWinner: adTimer becomes 2, which is above
				// 0.
				adTimer = 1;
			}

			// ticker is raised before the mode update runs, so a state entered with ticker 0 sees
			// 1 on its first update; reactor state 11 depends on this to build its text exactly
			// once.
			ticker++;

			if (waitForAd) {
				adTimer++;
				if (adTimer > AD_TIME) {
					waitForAd = false;
					adTimer = 0;
					// Stats
					ArrayList<Player> myPlayers = new ArrayList<Player>();
					// Slots of players who never joined stay null and are left out;
					// Collections.sort then orders the rest by Player's own comparison.
					for (int i = 0; i < 4; i++) {
						if (Spieler[i] != null) {
							myPlayers.add(Spieler[i]);
						}
					}
					// Sort the list
					Collections.sort(myPlayers);
					// Set it to list
					ListView statList = (ListView) addView
							.findViewById(R.id.playerList);
					// The ranking adapter is built from the base context and shown in the dialog's
					// playerList view.
					StatAdapter myStatAdapter = new StatAdapter(
							getBaseContext(), myPlayers);
					statList.setAdapter(myStatAdapter);
					statList.setVisibility(View.VISIBLE);
					// Returning here skips the game update; paused stays true, so no later tick
					// resumes play.
					return;
				}
			} else {
				// Mode characters other than '1' and '2' run no update, so the game would not
				// advance.
				if (!paused) {
					// Check what mode we should use
					switch (spielModus.charAt(0)) {
					case '1':
						schlagRaabUpdate();
						break;
					case '2':
						reactorUpdate();
						break;
					}
				}
			}
		}
	};

	/**
	 * Handler, der nach dem Laden der Fragen den Lade-Thread beendet.
	 */
	final Handler loadedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// playing makes the stop run only for the first message, so later messages from the
			// loader do nothing.
			if (!playing) {
				playing = true;
				if (loadthread != null) {
					loadthread.setRunning(false);
					// The reference is copied, the field cleared, then the thread interrupted;
					// clearing first lets code that checks the field for null see at once that no
					// loader runs.
					Thread stopped = loadthread;
					loadthread = null;
					stopped.interrupt();
				}
			}
		}
	};
	boolean tipsOn;
	public int tipShown = 0;
	boolean PRO = true;
	/**
	 * Holds the Locale that onResume applies when the languagePref setting overrides the system
	 * language.
	 */
	private Locale locale = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android rejects the
		// no-title request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateFullscreenStatus(true);
		setContentView(R.layout.game);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		dm = new DisplayMetrics();
		// Fills dm with the display size in pixels for showAnswers.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// check Language
		String locale = getResources().getConfiguration().locale
				.getISO3Language();
		Log.i("LANGUAGE: ", "" + locale);
		String dataB = null;
		// getISO3Language returns three-letter codes, so prefix tests are used, e.g. "deu" starts
		// with "de"; languages not matched use the English database file.
		if (locale.startsWith("de")) {
			dataB = "Quisr70DataDE.jet";
		} else if (locale.startsWith("fr")) {
			dataB = "Quisr70DataFR.jet";
		} else if (locale.startsWith("sp")) {
			dataB = "Quisr70DataES.jet";
		} else {
			dataB = "Quisr70DataEN.jet";
		}

		SQLiteDatabase mySecureDB = this.openOrCreateDatabase("secure",
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		// The copy target is the app's own database directory, where openOrCreateDatabase later
		// finds the file by name.
		String DB_DESTINATION = getDatabasePath(dataB).getPath();
		SQLiteDatabase test = null;
		try {
			// Opening read-only acts as an existence probe: if the file is missing or unreadable,
			// SQLiteException sends control into the copy from the assets.
			test = SQLiteDatabase.openDatabase(DB_DESTINATION, null,
					SQLiteDatabase.OPEN_READONLY);
			test.close();
		} catch (SQLiteException se) {
			// Datenbank fehlt noch: aus den Assets kopieren
			try {
				InputStream is = getAssets().open(dataB);
				OutputStream os = new FileOutputStream(DB_DESTINATION);
				byte[] buffer = new byte[1024];
				int length;
				// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
			} catch (IOException e) {
				// A failed copy throws an Error, which ends onCreate; the activity cannot run
				// without the question file.
				throw new Error("Unable to copy database");
			}
		}

		// Opened read-write because the showed tables are created, filled and dropped in this
		// file.
		myQdb = this.openOrCreateDatabase(dataB,
				SQLiteDatabase.CREATE_IF_NECESSARY, null);
		myQdb.setVersion(1);
		myQdb.setLocale(Locale.getDefault());
		myQdb.setLockingEnabled(false);
		// Both history tables are created up front so the count and lookup queries in
		// getNextSQLiteQuestion never hit a missing table.
		myQdb.execSQL(CREATE_TABLE_SHOWEDFRAGEN);
		myQdb.execSQL(CREATE_TABLE_SHOWEDPRIVATEFRAGEN);

		mySecureDB.close();

		einstellungen = PreferenceScreen.getAnwendungsEinstellungen(this);
		// Stored as a string; only its first character is read later.
		spielModus = einstellungen.getString("modusPref", "2");

		effectsOn = einstellungen.getBoolean("checkboxEffects", true);
		soundOn = einstellungen.getBoolean("checkboxSound", true);

		String zf = einstellungen.getString("speedPref", "2");
		// Integer.parseInt throws NumberFormatException if pointPref holds a non-numeric string.
		MAX_points = Integer.parseInt(einstellungen
				.getString("pointPref", "8"));
		tipsOn = einstellungen.getBoolean("checkboxTips", true);

		switch (zf.charAt(0)) {

		// Schnecke
		case '1':
			ZEITFAKTOR = ZF_SLOW;
			break;

		// Normal
		case '2':
			ZEITFAKTOR = ZF_NORMAL;
			break;

		// Schnell
		case '3':
			ZEITFAKTOR = ZF_FAST;
			break;
		}
		// Set Categories
		if (einstellungen.getBoolean("checkboxHistory", true)) {
			// Each category whose checkbox is enabled (all default to enabled) adds its localized
			// name to categories.
			categories.add(getResources().getString(R.string.pref_history));
		}
		if (einstellungen.getBoolean("checkboxGeo", true)) {
			categories.add(getResources().getString(R.string.pref_geo));
		}
		if (einstellungen.getBoolean("checkboxBio", true)) {
			categories.add(getResources().getString(R.string.pref_bio));
		}
		if (einstellungen.getBoolean("checkboxArt", true)) {
			categories.add(getResources().getString(R.string.pref_art));
		}
		if (einstellungen.getBoolean("checkboxSport", true)) {
			categories.add(getResources().getString(R.string.pref_sport));
		}
		if (einstellungen.getBoolean("checkboxEntertainment", true)) {
			categories.add(getResources()
					.getString(R.string.pref_entertainment));
		}
		if (einstellungen.getBoolean("checkboxScience", true)) {
			categories
					.add(getResources().getString(R.string.pref_science));
		}
		if (einstellungen.getBoolean("checkboxMisc", true)) {
			categories.add(getResources().getString(
					R.string.pref_miscellaneous));
		}
		// private Questions?
		privatQuestions = einstellungen.getBoolean("checkboxPrivat", false);
		// Username handed to the loader thread together with the private-questions flag.
		String quser = einstellungen.getString("user", "");
		// Load Questions (on first launch, every fifth launch or for private questions)
		SharedPreferences.Editor editor = einstellungen.edit();
		long launch = einstellungen.getLong("questionLaunch_count", 0);
		// The counter is raised on every launch and questions load on launch 1 and on every
		// multiple of 5 (5, 10, 15, ...); with private questions enabled they load on every
		// launch.
		long launch_count = launch + 1;
		editor.putLong("questionLaunch_count", launch_count);
		if (launch_count == 1 || launch_count % 5 == 0
				|| privatQuestions == true) {
			Log.i(this.toString(), "LOCALE: " + locale);
			if (locale.startsWith("de")) {
				// The three-letter system language is mapped to the two-letter code passed to the
				// loader: "ces" becomes "cz" and anything unmatched "en".
				loadthread = new loadMySqlQuestions(loadedHandler, myQdb, "de",
						privatQuestions, quser, DB_UPDATE);
			} else if (locale.startsWith("fr")) {
				loadthread = new loadMySqlQuestions(loadedHandler, myQdb, "fr",
						privatQuestions, quser, DB_UPDATE);
			} else if (locale.startsWith("sp")) {
				loadthread = new loadMySqlQuestions(loadedHandler, myQdb, "es",
						privatQuestions, quser, DB_UPDATE);
			} else if (locale.startsWith("ces")) {
				loadthread = new loadMySqlQuestions(loadedHandler, myQdb, "cz",
						privatQuestions, quser, DB_UPDATE);
			} else {
				loadthread = new loadMySqlQuestions(loadedHandler, myQdb, "en",
						privatQuestions, quser, DB_UPDATE);
			}
			// setRunning(true) comes before start so the loader's run loop sees the flag set from
			// its first check.
			loadthread.setRunning(true);
			loadthread.start();
		}
		// Committed whether or not a load started, so the launch count advances on every launch.
		editor.commit();
		// Raised above its siblings so the answer boxes are drawn over the board.
		answersCon = (RelativeLayout) findViewById(R.id.antwortBoxen);
		answersCon.bringToFront();
		spalteRechts = (TableLayout) findViewById(R.id.antwortBoxRechteSpalte);
		spalteLinks = (TableLayout) findViewById(R.id.antwortBoxLinkeSpalte);

		antwortO = (TextView) findViewById(R.id.antwortOben);
		antwortO.setTypeface(tf_droid);
		frageO = (TextView) findViewById(R.id.fragenBoxOben);
		frageO.setTypeface(tf_droid);

		antwortU = (TextView) findViewById(R.id.anwortUnten);
		antwortU.setTypeface(tf_droid);
		frageU = (TextView) findViewById(R.id.fragenBoxUnten);
		frageU.setTypeface(tf_droid);

		spieler1points = (TextView) findViewById(R.id.points01);
		spieler1tapper = (TextView) findViewById(R.id.tapText1);
		tapper1con = findViewById(R.id.tapper_eins);
		spieler2points = (TextView) findViewById(R.id.points02);
		spieler2tapper = (TextView) findViewById(R.id.tapText2);
		tapper2con = findViewById(R.id.tapper_zwei);
		spieler3points = (TextView) findViewById(R.id.points03);
		spieler3tapper = (TextView) findViewById(R.id.tapText3);
		tapper3con = findViewById(R.id.tapper_drei);
		spieler4points = (TextView) findViewById(R.id.points04);
		spieler4tapper = (TextView) findViewById(R.id.tapText4);
		tapper4con = findViewById(R.id.tapper_vier);

		// Orbitron is used for the scores and the start buttons.
		Typeface tf_orbi = Typeface.createFromAsset(getAssets(),
				"fonts/Orbitron-Medium.ttf");
		spieler1points.setTypeface(tf_orbi);
		spieler2points.setTypeface(tf_orbi);
		spieler3points.setTypeface(tf_orbi);
		spieler4points.setTypeface(tf_orbi);

		antwortO.setBackgroundColor(Color.TRANSPARENT);
		antwortU.setBackgroundColor(Color.TRANSPARENT);

		but1con = findViewById(R.id.but_eins);
		but2con = findViewById(R.id.but_zwei);
		but3con = findViewById(R.id.but_drei);
		but4con = findViewById(R.id.but_vier);

		// Each corner container gets its own listener, which passes that player's views and number
		// into the shared click logic.
		but1con.setOnTouchListener(new Player1TouchListener());
		but2con.setOnTouchListener(new Player2TouchListener());
		but3con.setOnTouchListener(new Player3TouchListener());
		but4con.setOnTouchListener(new Player4TouchListener());

		rightAnswersO = (TextView) findViewById(R.id.richtigeAntwortOben);
		rightAnswersU = (TextView) findViewById(R.id.richtigeAntwortUnten);
		rightAnswersO.setTypeface(tf_droid);
		rightAnswersU.setTypeface(tf_droid);
		rightAnswersCon = (RelativeLayout) findViewById(R.id.rightanswers);
		lightRow = (TableRow) findViewById(R.id.lightrow);
		rightAnswersCon.bringToFront();

		answersTable = (TableLayout) findViewById(R.id.antwortBox);

		// Scores start as "0" in all four labels.
		spieler1points.setText(player1points + "");
		spieler2points.setText(player2points + "");
		spieler3points.setText(player3points + "");
		spieler4points.setText(player4points + "");

		but_startGameO = (Button) findViewById(R.id.but_startgame_oben);
		but_startGameU = (Button) findViewById(R.id.but_startgame_unten);
		but_startGameO.setTypeface(tf_orbi);
		but_startGameU.setTypeface(tf_orbi);
		lights = (TableLayout) findViewById(R.id.lightbox);

		// Clears the round lists before the first question is shown.
		viewed.clear();
		secondround.clear();

		stateView = (TextView) findViewById(R.id.state);

		// Zero duration with fillAfter turns the top two tap labels by 180 degrees at once and
		// keeps them turned.
		ranimtapper1.setFillAfter(true);
		ranimtapper1.setDuration(0);
		spieler1tapper.setAnimation(ranimtapper1);

		ranimtapper2.setFillAfter(true);
		ranimtapper2.setDuration(0);
		spieler2tapper.setAnimation(ranimtapper2);

		ranimstart.setFillAfter(true);
		ranimstart.setDuration(0);
		but_startGameO.setAnimation(ranimstart);
		
		// Configured here but started only in reactor state 11, on rightAnswersO, so the top list
		// of correct answers reads the right way round.
		ranimRightAnswers.setFillAfter(true);
		ranimRightAnswers.setDuration(0);

		antwortani = AnimationUtils.loadAnimation(this, R.anim.antwort);
		antwortaniverkehrt = AnimationUtils.loadAnimation(this,
				R.anim.antwort_verkehrt);

		frageani = AnimationUtils.loadAnimation(this, R.anim.frage);
		frageaniverkehrt = AnimationUtils.loadAnimation(this,
				R.anim.frage_verkehrt);

		right = AnimationUtils.loadAnimation(this, R.anim.right);

		// Ring images start with no animation attached; stopRotation clears them again between
		// rounds.
		but1_out = (ImageView) findViewById(R.id.einsauszen);
		but1_out.clearAnimation();
		but1_in = (ImageView) findViewById(R.id.einsmitte);
		but1_in.clearAnimation();
		but2_out = (ImageView) findViewById(R.id.zweiauszen);
		but2_out.clearAnimation();
		but2_in = (ImageView) findViewById(R.id.zweimitte);
		but2_in.clearAnimation();
		but3_out = (ImageView) findViewById(R.id.dreiauszen);
		but3_out.clearAnimation();
		but3_in = (ImageView) findViewById(R.id.dreimitte);
		but3_in.clearAnimation();
		but4_out = (ImageView) findViewById(R.id.vierauszen);
		but4_out.clearAnimation();
		but4_in = (ImageView) findViewById(R.id.viermitte);
		but4_in.clearAnimation();
		but1_innest = (ImageView) findViewById(R.id.einsinnen);
		but2_innest = (ImageView) findViewById(R.id.zweiinnen);
		but3_innest = (ImageView) findViewById(R.id.dreiinnen);
		but4_innest = (ImageView) findViewById(R.id.vierinnen);

		// SoundManager
		mSoundManager = new SoundManager();
		// The SoundManager must be initialised with a context before loadSounds registers the
		// sound IDs.
		mSoundManager.initSounds(getBaseContext());
		loadSounds();

		// Inflated once and reused as the content of the ranking dialog.
		addView = LayoutInflater.from(this).inflate(R.layout.nextlevel, null);

		but_end = (Button) addView.findViewById(R.id.but_end);
		stat = new Dialog(this);

		stat.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so Back does not close it; only but_end leaves.
		stat.setCancelable(false);

		but_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog, stops both threads the same way onPause does and ends the
				// activity.
				stat.cancel();
				if (thread != null) {
					Thread stopped = thread;
					thread = null;
					stopped.interrupt();
				}
				if (loadthread != null) {
					Thread stopped = loadthread;
					loadthread = null;
					stopped.interrupt();
				}
				finish();
			}
		});
		// A question is loaded before the play thread starts because the first ticks in Raab state
		// 0 call setAntwortFelder, which reads activeQuestion.fontsize.
		activeQuestion = getNextSQLiteQuestion();
		// Until players have joined, both question boxes show the colour-choice prompt.
		frageU.setText(R.string.farbwahl);
		frageO.setText(R.string.farbwahl);
		frageU.setVisibility(View.VISIBLE);
		frageO.setVisibility(View.VISIBLE);
		frageO.bringToFront();
		frageU.bringToFront();
		frageO.startAnimation(frageaniverkehrt);
		frageU.startAnimation(frageani);
		rightAnswersCon.bringToFront();

		// Start Thread
		thread = new PlayThread(zwischenhandler);
		// setRunning(true) precedes start; the thread's messages drive every timed step of the
		// game.
		thread.setRunning(true);
		thread.start();

		// Start time in milliseconds since the epoch.
		startzeit = System.currentTimeMillis();
		mContext = this;

	}

	@Override
	public void onStop() {
		// Only the superclass runs; threads and music are stopped in onPause.
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(this.toString(), "onResume()");
		// "sys" means follow the system language; any other value is a language code to force.
		String lang = einstellungen.getString("languagePref", "sys");
		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		// The configuration is rewritten only when a language is forced and differs from the
		// current one, for example "fr" on a device set to German.
		if (!"sys".equals(lang) && !config.locale.getLanguage().equals(lang)) {
			locale = new Locale(lang);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		}
		// onPause clears the thread field, so after a pause a new PlayThread is started; on the
		// first resume after onCreate the field is set and nothing is started twice.
		if (thread == null) {
			Log.d(this.toString(), "Set Running");
			// Start Thread
			thread = new PlayThread(zwischenhandler);
			thread.setRunning(true);
			thread.start();
		}
		// Reopens the same language-specific file as onCreate when the handle has been closed.
		if (!myQdb.isOpen()) {
			String locale = getResources().getConfiguration().locale
					.getISO3Language();
			String dataB = null;
			if (locale.startsWith("de")) {
				dataB = "Quisr70DataDE.jet";
			} else if (locale.startsWith("fr")) {
				dataB = "Quisr70DataFR.jet";
			} else if (locale.startsWith("sp")) {
				dataB = "Quisr70DataES.jet";
			} else {
				dataB = "Quisr70DataEN.jet";
			}
			myQdb = this.openOrCreateDatabase(dataB,
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			myQdb.setVersion(1);
			myQdb.setLocale(Locale.getDefault());
			myQdb.setLockingEnabled(false);
		}
		// soundOn is read only in onCreate, so this start and the release in onPause always agree
		// on whether musik exists.
		if (soundOn) {
			musik = MediaPlayer.create(this, R.raw.bg_music);
			musik.setLooping(true);
			musik.start(); // no need to call prepare(); create() does that
							// for you
		}

	}

	public String getRandomAd() {
		// nextInt(4) yields 0 to 3, so i is 1 to 4 and the resource looked up is, say,
		// "buy_quisr3".
		int i = new Random().nextInt(4) + 1; // because numbers start with 1,
												// zero isn't included
		return getResources().getString(
				getResources().getIdentifier("buy_quisr" + i, "string",
						getPackageName()));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops both threads like onPause and finishes the activity; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (thread != null) {
				Thread stopped = thread;
				thread = null;
				stopped.interrupt();
			}
			if (loadthread != null) {
				Thread stopped = loadthread;
				loadthread = null;
				stopped.interrupt();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(this.toString(), this.toString() + "FINISH IT");

		if (soundOn) {
			// Releases the player created in onResume; a new one is created on the next resume.
			musik.release();
		}

		// Stops both threads with the copy, clear, interrupt pattern so onResume sees thread as
		// null and starts a fresh one.
		if (thread != null) {
			Thread stopped = thread;
			thread = null;
			stopped.interrupt();
		}
		if (loadthread != null) {
			Thread stopped = loadthread;
			loadthread = null;
			stopped.interrupt();
		}
	}

	/**
	 * 
	 * Lade alle Sounds.
	 */
	private void loadSounds() {
		// Sound IDs used by playSound elsewhere: 2 for correct answers and joins, 3 for wrong
		// answers, 4 when a new question is loaded.
		mSoundManager.addSound(1, R.raw.accepted);
		mSoundManager.addSound(2, R.raw.right);
		mSoundManager.addSound(3, R.raw.wrong);
		mSoundManager.addSound(4, R.raw.question);
		mSoundManager.addSound(5, R.raw.activated);
		mSoundManager.addSound(6, R.raw.indentify);
	}

	/**
	 * Stoppe das Drehen der Buttons (Animation).
	 */
	private void stopRotation() {
		// Stoppe die Animation
		but1_out.clearAnimation();
		// Only the outer and middle rings are cleared; the innermost images keep any animation.
		but2_out.clearAnimation();
		but3_out.clearAnimation();
		but4_out.clearAnimation();
		but1_in.clearAnimation();
		but2_in.clearAnimation();
		but3_in.clearAnimation();
		but4_in.clearAnimation();
	}

	// Wird aufgerufen, wenn jemand die Maximalpunktzahl hat->Gewonnen!
	private void showWinner() {
		// paused stops further game updates and waitForAd makes the next tick fill the ranking
		// list shown in this dialog.
		paused = true;
		waitForAd = true;
		stat.setContentView(addView);
		stat.show();

		// The table in the dialog layout is hidden, so only the ranking list appears.
		TableLayout tb = (TableLayout) addView.findViewById(R.id.layoutTable);
		tb.setVisibility(View.INVISIBLE);
	}

	private void correctAnswered(int playerNumber, TextView playerPoints) {
		int points = 0;
		// State 10 shows the result; reactorUpdate moves on after RIGHT_TIME ticks.
		gamestate = 10;
		ticker = 0;
		if (soundOn) {
			mSoundManager.playSound(2);
		}
		// One grey light exists per correct answer; each correct buzz removes the first and
		// appends a green one, so with 3 lights [grey, grey, grey] becomes [grey, grey, green].
		lightRow.removeViewAt(0);
		ImageView rightLight = new ImageView(getBaseContext());
		rightLight.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.light_green));
		lightRow.addView(rightLight, TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		// Green text marks the answer as correct on both sides.
		antwortO.setTextColor(Color.GREEN);
		antwortU.setTextColor(Color.GREEN);
		antwortO.invalidate();
		antwortU.invalidate();

		antwortO.clearAnimation();
		antwortO.startAnimation(this.antwortaniverkehrt);

		// The local counter and the Player's points are raised together; points holds the new
		// total.
		switch (playerNumber) {
		case 1:
			if (effectsOn) {
				but1con.clearAnimation();
				but1con.startAnimation(right);
			}
			points = ++player1points;
			Spieler[0].points = points;
			break;
		case 2:
			if (effectsOn) {
				but2con.clearAnimation();
				but2con.startAnimation(right);
			}
			points = ++player2points;
			Spieler[1].points = points;
			break;
		case 3:
			if (effectsOn) {
				but3con.clearAnimation();
				but3con.startAnimation(right);
			}
			points = ++player3points;
			Spieler[2].points = points;
			break;
		case 4:
			if (effectsOn) {
				but4con.clearAnimation();
				but4con.startAnimation(right);
			}
			points = ++player4points;
			Spieler[3].points = points;
			break;
		}
		// A total of exactly 1 in either top label is prefixed with a space; every other total is
		// written as is.
		if (points == 1
				&& (playerPoints == spieler1points || playerPoints == spieler2points)) {
			playerPoints.setText(" " + points);
		} else if (points > 9
				&& (playerPoints == spieler1points || playerPoints == spieler2points)) {
			playerPoints.setText("" + points);
		} else {
			playerPoints.setText(points + "");
		}
		// The judged answer is the last one shown: from viewed while secondround is empty,
		// otherwise from secondround; it moves to answered so it is not shown again this round.
		if (secondround.size() == 0) {
			answered.add(viewed.get(viewed.size() - 1));
			viewed.remove(viewed.size() - 1);
		} else {
			answered.add(secondround.get(secondround.size() - 1));
			secondround.remove(secondround.size() - 1);
		}
		// Reaching the target shows the ranking and sets state 20, which neither update method
		// handles, so play stops.
		if (points >= MAX_points) {
			// Highscore
			showWinner();
			// END
			gamestate = 20;
		}
	}

	private void wrongAnswered(int playerNumber, ImageView outerCircle,
			ImageView middleCircle, ImageView innerCircle) {
		// State 13 pauses for WRONG_TIME ticks before reactorUpdate shows the next answer.
		gamestate = 13;
		ticker = 0;
		if (soundOn) {
			mSoundManager.playSound(3);
		}

		antwortO.setTextColor(Color.RED);
		antwortO.clearAnimation();
		antwortO.startAnimation(this.antwortaniverkehrt);
		antwortU.setTextColor(Color.RED);
		antwortO.invalidate();
		antwortU.invalidate();

		// The player is marked out for the rest of the round; reactor state 3 lets everyone back
		// in, and the outer ring switches to the dimmed drawable of that player's colour.
		switch (playerNumber) {

		case 1:
			Spieler[0].out = true;

			outerCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.blau_auszen_out));
			break;
		case 2:
			Spieler[1].out = true;
			outerCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.gelb_auszen_out));
			break;
		case 3:
			Spieler[2].out = true;
			outerCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.gruen_auszen_out));
			break;
		case 4:
			Spieler[3].out = true;
			outerCircle.setImageDrawable(getResources().getDrawable(
					R.drawable.pink_auszen_out));
			break;

		}
	}

	/**
	 * Ein Spieler hat seinen Button gedrückt. Feststellen welcher genau. Je
	 * nach Gamestate soll etwas sinnvolles geschehen.
	 * 
	 * 
	 * @param playerNumber
	 */
	private void checkPlayerClick(TextView playerPoints, ImageView outerCircle,
			ImageView middleCircle, ImageView innerCircle, int playerNumber,
			TextView tapper) {
		// Any exception thrown inside is caught and dropped, so a failing click leaves state as it
		// was at the point of failure.
		try {
			// In state 0 a tap joins the player, once per player, and locked makes further taps
			// wait until the next tick in state 0 unlocks it.
			if (gamestate == 0 && !locked) {
				if (!activeButtons.contains(playerNumber)) {
					locked = true;

					Log.i(this.toString(), "PRO: " + PRO);

					if (chosenColors.size() < 4) {
						activateButton(playerPoints, outerCircle, middleCircle,
								innerCircle, playerNumber, tapper, farbe);

						// The fourth player to join starts the game at once, with the same steps
						// as startButtonPressed.
						if (chosenColors.size() == 4) {
							but_startGameU.clearAnimation();
							but_startGameO.clearAnimation();
							but_startGameO.setVisibility(View.INVISIBLE);

							but_startGameU.setVisibility(View.INVISIBLE);
							answersCon.clearAnimation();
							answersCon.setVisibility(View.INVISIBLE);

							antwortO.setBackgroundColor(Color.TRANSPARENT);
							antwortU.setBackgroundColor(Color.TRANSPARENT);

							activeQuestion = getNextSQLiteQuestion();
							frageU.setText(activeQuestion.frage);
							frageO.setText(activeQuestion.frage);
							frageU.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
							frageO.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
							frageO.startAnimation(frageaniverkehrt);
							frageU.startAnimation(frageani);
							gamestate = 1;
							lights.setVisibility(View.VISIBLE);
							setBackButtons();

						}
					} else {
						Toast.makeText(getBaseContext(),
								R.string.liteSpieler, Toast.LENGTH_LONG).show();
					}

				}
			} else if (gamestate == 2) {
				// Only a player who is still in may buzz, and only while locked is false; the buzz
				// locks and resets ticker so the result phase starts from 0.
				if (!Spieler[playerNumber - 1].out && !locked) {
					ticker = 0;
					locked = true;
					// Prüfe ob die Antwort richtig ist
					if (viewed.size() > 0 && (secondround.size() == 0)) {
						if (answerCorrect(viewed.get(viewed.size() - 1))) {
							correctAnswered(playerNumber, playerPoints);
						} else {
							wrongAnswered(playerNumber, outerCircle, middleCircle,
									innerCircle);
						}
					} // Wenn die Antwort vom secondround kommt, nimm von
						// hinten (Rutsche)
					else {
						if (answerCorrect(secondround.get(secondround.size() - 1))) {
							correctAnswered(playerNumber, playerPoints);
						} else {
							wrongAnswered(playerNumber, outerCircle, middleCircle,
									innerCircle);
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Restores each joined player's three ring images from its Player, undoing the dimming of
	 * deactivateOthers and wrongAnswered.
	 */
	public void setBackButtons() {
		if (activeButtons.contains(1)) {
			but1_out.setImageDrawable(Spieler[0].but_out);
			but1_in.setImageDrawable(Spieler[0].but_middle);
			but1_innest.setImageDrawable(Spieler[0].but_in);
		}
		if (activeButtons.contains(2)) {
			but2_out.setImageDrawable(Spieler[1].but_out);
			but2_in.setImageDrawable(Spieler[1].but_middle);
			but2_innest.setImageDrawable(Spieler[1].but_in);
		}
		if (activeButtons.contains(3)) {
			but3_out.setImageDrawable(Spieler[2].but_out);
			but3_in.setImageDrawable(Spieler[2].but_middle);
			but3_innest.setImageDrawable(Spieler[2].but_in);
		}
		if (activeButtons.contains(4)) {
			but4_out.setImageDrawable(Spieler[3].but_out);
			but4_in.setImageDrawable(Spieler[3].but_middle);
			but4_innest.setImageDrawable(Spieler[3].but_in);
		}
	}

	public void bringButtonsToFront() {
		but1con.bringToFront();
		but2con.bringToFront();
		but3con.bringToFront();
		but4con.bringToFront();

	}

	/**
	 * Der Spielstart-Knopf ist gedrückt worden. Das Spiel fuer alle Spieler
	 * beginnen.
	 */
	public void startButtonPressed(View v) {
		// At least two joined players are needed; fewer only shows a message.
		if (activeButtons.size() < 2) {
			Toast.makeText(getBaseContext(), R.string.minSpieler,
					Toast.LENGTH_LONG).show();

		} else {

			but_startGameU.clearAnimation();
			but_startGameO.clearAnimation();
			but_startGameO.setVisibility(View.INVISIBLE);

			but_startGameU.setVisibility(View.INVISIBLE);

			antwortO.setBackgroundColor(Color.TRANSPARENT);
			antwortU.setBackgroundColor(Color.TRANSPARENT);
			answersCon.clearAnimation();
			answersCon.setVisibility(View.INVISIBLE);
			// Gehe in den ersten Modus ueber...
			activeQuestion = getNextSQLiteQuestion();
			// Shows the first question on both sides and enters state 1, where each mode waits for
			// a buzz or the question timer.
			frageU.setText(activeQuestion.frage);
			frageO.setText(activeQuestion.frage);
			frageU.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
			frageO.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
			frageO.startAnimation(frageaniverkehrt);
			frageU.startAnimation(frageani);
			gamestate = 1;
			lights.setVisibility(View.VISIBLE);

			// Hides every tap label, including those of players who have not joined.
			spieler1tapper.clearAnimation();
			spieler1tapper.setVisibility(View.INVISIBLE);
			spieler2tapper.clearAnimation();
			spieler2tapper.setVisibility(View.INVISIBLE);
			spieler3tapper.setVisibility(View.INVISIBLE);
			spieler4tapper.setVisibility(View.INVISIBLE);

			setBackButtons();

		}
	}

	public void activateButton(TextView spielerpoints, ImageView outerCircle,
			ImageView middleCircle, ImageView innerCircle, int playerNumber,
			TextView tapper, int color) {
		// Records the player in both lists, creates its Player with the colour's outer ring and
		// makes its score label visible; a fifth attempt only shows a message.
		if (chosenColors.size() < 4) {
			chosenColors.add(playerNumber);
			activeButtons.add(playerNumber);

			Drawable playerout = null;
			Drawable playermiddle = null;
			Drawable playerinnen = null;

			// The tap label disappears once the player has joined.
			tapper.clearAnimation();
			tapper.setVisibility(View.INVISIBLE);

			switch (playerNumber) {
			case 1:
				if (soundOn) {
					mSoundManager.playSound(2);
				}
				playerout = getResources().getDrawable(R.drawable.blau_auszen);
				Spieler[playerNumber - 1] = new Player(playerNumber, playerout,
						playermiddle, playerinnen, spieler1points);
				break;
			case 2:
				if (soundOn) {
					mSoundManager.playSound(2);
				}
				playerout = getResources().getDrawable(R.drawable.gelb_auszen);
				Spieler[playerNumber - 1] = new Player(playerNumber, playerout,
						playermiddle, playerinnen, spieler2points);

				break;
			case 3:
				if (soundOn) {
					mSoundManager.playSound(2);
				}
				playerout = getResources().getDrawable(R.drawable.gruen_auszen);
				Spieler[playerNumber - 1] = new Player(playerNumber, playerout,
						playermiddle, playerinnen, spieler3points);
				break;
			case 4:
				if (soundOn) {
					mSoundManager.playSound(2);
				}
				playerout = getResources().getDrawable(R.drawable.pink_auszen);
				Spieler[playerNumber - 1] = new Player(playerNumber, playerout,
						playermiddle, playerinnen, spieler4points);
				break;

			}
			// The outer ring shows the player's colour.
			outerCircle.setImageDrawable(Spieler[playerNumber - 1].but_out);
			// The top two labels get zero-duration 180 degree rotations so their scores read the
			// right way from the top of the device.
			if (spielerpoints == spieler1points) {
				ranim2.setFillAfter(true);
				ranim2.setDuration(0);
				spieler1points.setAnimation(ranim2);
				spieler1points.setVisibility(View.VISIBLE);

			} else if (spielerpoints == spieler2points) {
				ranim3.setFillAfter(true);
				ranim3.setDuration(0);
				spieler2points.setAnimation(ranim3);
				spieler2points.setVisibility(View.VISIBLE);
			} else if (spielerpoints == spieler3points) {
				ranim4.setFillAfter(true);
				ranim4.setDuration(0);
				spieler3points.setVisibility(View.VISIBLE);
			} else if (spielerpoints == spieler4points) {
				ranim5.setFillAfter(true);
				ranim5.setDuration(0);
				spieler4points.setVisibility(View.VISIBLE);
			} else {
				spielerpoints.setVisibility(View.VISIBLE);
			}
			// Presetting ticker to the answer time lets the next tick pass the state 0 threshold
			// at once: at normal speed ticker is 6, the next tick makes it 7 and 7 >= 6.
			ticker = (int) (ANSWER_TIME * ZEITFAKTOR);
		} else {
			Toast.makeText(getBaseContext(), R.string.liteSpieler,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deaktiviere die anderen Buttons (sie verloschen) da der Spieler seine
	 * Wahr der Farbe etc. hat.
	 */
	private void deactivateOthers() {
		// Dims the outer ring of every joined player except the one who buzzed, comparing Player
		// objects by reference.
		if (activeButtons.contains(1)) {
			if (Spieler[0] != this.whoClicked) {
				but1_out.setImageDrawable(getResources().getDrawable(
						R.drawable.blau_auszen_out));
			}
		}
		if (activeButtons.contains(2)) {
			if (Spieler[1] != this.whoClicked) {
				but2_out.setImageDrawable(getResources().getDrawable(
						R.drawable.gelb_auszen_out));
			}
		}
		if (activeButtons.contains(3)) {
			if (Spieler[2] != this.whoClicked) {
				but3_out.setImageDrawable(getResources().getDrawable(
						R.drawable.gruen_auszen_out));
			}
		}
		if (activeButtons.contains(4)) {
			if (Spieler[3] != this.whoClicked) {
				but4_out.setImageDrawable(getResources().getDrawable(
						R.drawable.pink_auszen_out));
			}
		}
	}

	private boolean answerCorrect(String antwort) {
		// Correct answers are stored with a leading "."; ".Paris" counts as correct, "Paris" does
		// not.
		if (antwort.startsWith(".")) {
			return true;
		} else {
			return false;
		}
	}

	private boolean answerCorrectRaab(String antwort) {
		// The buttons show text without the dot, so correctness is found by looking for "." plus
		// the text in the question's list.
		if (activeQuestion.antwort.contains("." + antwort)) {
			return true;
		} else {
			return false;
		}
	}

	private boolean containsRightAnswers(ArrayList<String> kuebel) {
		// True as soon as any entry carries the correct mark; an empty list gives false.
		for (int i = 0; i < kuebel.size(); i++) {
			if (answerCorrect(kuebel.get(i))) {
				return true;
			}
		}
		return false;
	}

	private int getInternQuestionCount() {
		Cursor countAll;
		// Counts the pool the questions are drawn from: approved questions, or the user's private
		// ones.
		if (privatQuestions == false) {
			countAll = myQdb.rawQuery(
					"SELECT count(question_ID) FROM quisr_fragen_approved",
					null);
		} else {
			countAll = myQdb
					.rawQuery(
							"SELECT count(question_ID) FROM quisr_fragen where status='privat'",
							null);

		}
		// A COUNT query always returns one row, so moveToFirst finds it even for an empty table.
		countAll.moveToFirst();
		int x = Integer.parseInt(countAll.getString(0));
		countAll.close();
		return x;
	}

	private int getShowedQuestionCount() {
		Cursor countShowed;
		// The natural join on question_ID counts only history entries whose question still exists
		// in the pool.
		if (privatQuestions) {
			countShowed = myQdb
					.rawQuery(
							"SELECT count(question_ID) FROM showed_private_fragen NATURAL JOIN quisr_fragen",
							null);
		} else {
			countShowed = myQdb
					.rawQuery(
							"SELECT count(question_ID) FROM showed_fragen NATURAL JOIN quisr_fragen_approved",
							null);
		}
		countShowed.moveToFirst();
		int x = Integer.parseInt(countShowed.getString(0));
		countShowed.close();
		return x;
	}

	private Question getNextSQLiteQuestion() {
		// Draws random IDs until one is found that is not in the history table; the 80 percent
		// reset further down keeps unused IDs available.
		boolean showed = true;
		int questionID = 0;
		
		while (showed) {
			// new question
			try {
				Cursor questionNumberCursor;
				String query;
				// if privatQuestions question_ID from the privats otherwise
				// from the approved questions
				if (privatQuestions) {
					query = "SELECT question_ID FROM quisr_fragen WHERE status='privat' ORDER BY RANDOM() LIMIT 1";
				} else {
					query = "SELECT question_ID FROM quisr_fragen_approved ORDER BY RANDOM() LIMIT 1";
				}
				questionNumberCursor = myQdb.rawQuery(query, null);
				// An empty pool, or any exception while drawing, returns a placeholder whose four
				// hint answers carry no correct mark.
				if (!questionNumberCursor.moveToFirst()) {
					questionNumberCursor.close();
					Question noQuestion = new Question();
					noQuestion.frage = "No question in pool";
					noQuestion.antwort
							.add("Select another category");
					noQuestion.antwort
							.add("Post your own question on myQuisr");
					noQuestion.antwort
							.add("Check your internet connection");
					noQuestion.antwort
							.add("Check your username in the Preferences");
					return noQuestion;
				}
				questionID = Integer.parseInt(questionNumberCursor
						.getString(0));
				questionNumberCursor.close();
			} catch (Exception e) {
				Question noQuestion = new Question();
				noQuestion.frage = "No question in pool";
				noQuestion.antwort
						.add("Select another category");
				noQuestion.antwort.add("Post your own question on myQuisr");
				noQuestion.antwort.add("Check your internet connection");
				noQuestion.antwort
						.add("Check your username in the Preferences");
				return noQuestion;
			}
			Log.i(this.toString(), "DATABASE QUERY: " + questionID);

			Cursor showedCursor;
			if (privatQuestions) {
				showedCursor = myQdb.rawQuery(
						"SELECT * FROM showed_private_fragen WHERE question_ID="
								+ questionID, null);
			} else {
				showedCursor = myQdb.rawQuery(
						"SELECT * FROM showed_fragen WHERE question_ID="
								+ questionID, null);

			}
			// A history row means the question was already asked, so the loop draws again.
			if (showedCursor.moveToFirst()) {
				showed = true;
			} else {
				showed = false;
			}
			showedCursor.close();
		}
		// if privatQuestions question_ID from the privats otherwise from the
		// approved questions
		Cursor frage;
		if (privatQuestions) {
			frage = myQdb.rawQuery("SELECT * FROM quisr_fragen WHERE question_ID="
					+ questionID, null);
		} else {
			frage = myQdb
					.rawQuery(
							"SELECT * FROM quisr_fragen_approved WHERE question_ID="
									+ questionID, null);
		}

		frage.moveToFirst();
		// set question details text and fontsize
		Question question = new Question();
		// Columns 1 to 3 of the question row hold the text, the category and the difficulty.
		question.frage = frage.getString(1);
		question.kategorie = frage.getString(2);
		question.schwierigkeitsgrad = frage.getString(3);
		frage.close();
		// Long questions get smaller text: a 60-character question uses size 18, a 40-character
		// one size 22.
		if (question.frage.length() > 50) {
			question.frageSize = 18;
		} else {
			question.frageSize = 22;
		}
		// question done

		// now set it's answers details text and fontsize
		Cursor antwort;
		// if privatQuestions question_ID from the privats answers otherwise
		// from the approved answers
		if (privatQuestions) {
			antwort = myQdb
					.rawQuery(
							"SELECT * FROM quisr_antworten WHERE question_ID="
									+ questionID, null);
		} else {
			antwort = myQdb
					.rawQuery(
							"SELECT * FROM quisr_antworten_approved WHERE question_ID="
									+ questionID, null);
		}
		// A question with no answers is skipped by drawing another through a recursive call.
		if (!antwort.moveToFirst()) {
			antwort.close();
			// Generate new question
			question = getNextSQLiteQuestion();
		} else {

			// Answer font size is 24 unless any answer is longer than 20 characters, which drops
			// it to 20 for the whole question.
			question.fontsize = 24;
			while (!antwort.isAfterLast()) {
				Log.i(this.toString(), "Antwort: " + antwort.getString(1));
				// A positive value in column 2 marks the answer correct, which is stored as a
				// leading ".".
				if (antwort.getInt(2) > 0) {
					question.antwort.add("." + antwort.getString(1));
				} else {
					question.antwort.add(antwort.getString(1));
				}
				if (antwort.getString(1).length() > 20) {
					question.fontsize = 20;
				}
				antwort.moveToNext();
			}
			antwort.close();
			// create new entry to showed_fragen
			ContentValues q = new ContentValues();
			// Records the question as asked in the history table that belongs to the current pool.
			q.put("question_ID", questionID + "");
			if (privatQuestions) {
				myQdb.insert("showed_private_fragen", null, q);
			} else {
				myQdb.insert("showed_fragen", null, q);
			}
			// Once the asked count reaches 80 percent of the pool the history is dropped and
			// recreated: with 50 questions the reset happens when 40 have been asked.
			int s = getShowedQuestionCount();
			int p = getInternQuestionCount();
			if (s >= p * 0.8) {
				Log.i(this.toString(), "showed_fragen geleert (S" + s + "|P"
						+ p + ")");
				if (privatQuestions) {
					myQdb.execSQL("DROP TABLE showed_private_fragen;");
					myQdb.execSQL(CREATE_TABLE_SHOWEDPRIVATEFRAGEN);
				} else {
					myQdb.execSQL("DROP TABLE showed_fragen;");
					myQdb.execSQL(CREATE_TABLE_SHOWEDFRAGEN);
				}
			}
			Log.i(this.toString(), "Verhaeltnis (S" + s + "|P" + p + ")");
			// vermoege von maximal sechs Moeglichkeiten die Antworten zu
			// bestreiten
			if (question.antwort.size() > 6) {
				// At most two answers are removed from the end: 8 answers become 6, while 9 become
				// 7.
				question.antwort.remove(question.antwort.size() - 1);
				if (question.antwort.size() > 6) {
					question.antwort.remove(question.antwort.size() - 1);
				}
			}
			// The grey lights are set from the number of correct answers after trimming and before
			// the shuffle.
			setRightLights(getAllRights(question.antwort));

			// Antworten rund rubbeln :)
			Collections.shuffle(question.antwort);

			if (soundOn) {
				mSoundManager.playSound(4);
			}
			// Fragen-Zaehler erhoehen
			fragen_anzahl++;
		}
		// Returns the loaded question, or the one from the recursive call when this ID had no
		// answers.
		return question;
	}

	private void setRightLights(int x) {
		// Replaces the lights row with x grey lights, one per correct answer.
		lightRow.removeAllViews();
		for (int i = 0; i < x; i++) {
			ImageView rightLight = new ImageView(this);
			rightLight.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.light));
			lightRow.addView(rightLight);
		}
	}

	private int getAllRights(ArrayList<String> antworten) {
		// Counts correct answers: [".A", "B", ".C"] gives 2.
		int x = 0;
		for (int i = 0; i < antworten.size(); i++) {
			if (answerCorrect(antworten.get(i))) {
				x++;
			}
		}
		return x;
	}

	/**
	 * 
	 * @param kuebel
	 *            Die ArrayList, die GezogenWerden soll.
	 * @return Die Ziffer, wo die Antwort in der ArrayList (also eigentlich der
	 *         Antworten-Pool) versteckt ist.
	 */
	private int getNextAnswer(ArrayList<String> kuebel) {
		// Returns a random index from 0 to size - 1; Random.nextInt throws
		// IllegalArgumentException for an empty list, so callers need a non-empty list.
		return new Random().nextInt(kuebel.size());
	}

	/**
	 * To Fullscreen or not to Fullscreen? this is the question...
	 * 
	 * @param bUseFullscreen
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen) {
		// Adds one window flag and clears the opposite one, so exactly one of fullscreen and
		// forced non-fullscreen is set.
		if (bUseFullscreen) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Animate the Question and show the Answers for the User that is up to
	 * select his answer.
	 * 
	 * @param direction
	 */
	private void showAnswers(char direction) {
		// Removes the previous question's rows and buttons before building new ones.
		answersTable.removeAllViews();
		spalteRechts.removeAllViews();
		spalteLinks.removeAllViews();
		antwortViews.clear();

		// Move the text
		if (direction == 'u') {
			// delete the frageU
			frageU.clearAnimation();
			// For 'u' the bottom question is hidden and the top question slides down while the
			// lights bar slides down by half the screen height minus 20 pixels.
			frageU.setVisibility(View.INVISIBLE);
			frageU.invalidate();
			// create and start frageO animation
			Animation balken = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, dm.heightPixels / 2 - 20);
			// Example: with 800 pixels height and a 60-pixel question box the text moves by -400 +
			// 60 + 10 = -330 pixels.
			Animation text = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, -dm.heightPixels / 2
							+ frageO.getHeight() + 10);
			// One-second slides; fillAfter keeps the views at their new place after the animation
			// ends.
			text.setDuration(1000);
			text.setFillAfter(true);
			frageO.bringToFront();
			frageO.startAnimation(text);
			balken.setDuration(1000);
			balken.setFillAfter(true);
			rightAnswersCon.bringToFront();
			rightAnswersCon.clearAnimation();
			rightAnswersCon.startAnimation(balken);
		} else {
			// delete frageO
			frageO.clearAnimation();
			frageO.setVisibility(View.INVISIBLE);
			frageO.invalidate();
			// For 'o' the mirror-image moves apply, and the bottom question is also rotated by 180
			// degrees so it reads from the top side.
			Animation balken = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, -dm.heightPixels / 2 + 20);
			Animation text = new TranslateAnimation(
					TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE,
					0, TranslateAnimation.RELATIVE_TO_SELF, 0,
					TranslateAnimation.ABSOLUTE, dm.heightPixels / 2
							- frageO.getHeight() - 10);
			RotateAnimation rquestion = new RotateAnimation(0, 180,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			text.setDuration(1000);
			AnimationSet textUani = new AnimationSet(true);
			textUani.addAnimation(rquestion);
			textUani.addAnimation(text);
			textUani.setFillAfter(true);
			frageU.bringToFront();
			frageU.startAnimation(textUani);
			balken.setDuration(1000);
			balken.setFillAfter(true);
			rightAnswersCon.bringToFront();
			rightAnswersCon.clearAnimation();
			rightAnswersCon.startAnimation(balken);
		}
		// Set the answers
		for (int i = 0; i < activeQuestion.antwort.size(); i++) {
			// Each answer gets its own row and button, showing the text without its correct mark.
			TableRow row = new TableRow(GameView.this);
			Button answerButton = new Button(GameView.this);
			answerButton.setText(answerWithoutPoint(activeQuestion.antwort
					.get(i)));
			answerButton.setTextAppearance(GameView.this,
					R.style.AnswerText);
			// Semi-transparent black is the unselected look that raabClickListener restores when a
			// selection is undone.
			answerButton.setBackgroundColor(Color.argb(155, 0, 0, 0));
			// Every answer button toggles its selection through raabClickListener.
			answerButton.setOnClickListener(new raabClickListener());
			antwortViews.add(answerButton);
			row.addView(answerButton);
			// For the top players each row is turned 180 degrees at once so they can read it.
			if (direction == 'o') {
				RotateAnimation rot = new RotateAnimation(0, 180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rot.setDuration(0);
				rot.setFillAfter(true);
				row.startAnimation(rot);
			}
			row.setPadding(5, 5, 5, 5);
			answersTable.addView(row);
		}
		// The answer table and both button columns are raised above the board.
		answersTable.setVisibility(View.VISIBLE);
		answersTable.bringToFront();
		// show and bring the buttons to the front
		spalteRechts.setVisibility(View.VISIBLE);
		spalteLinks.setVisibility(View.VISIBLE);
		spalteRechts.bringToFront();
		spalteLinks.bringToFront();
		// The buzzing side's two button containers are raised so they can still be pressed over
		// the answer table.
		if (direction == 'o') {
			RotateAnimation rot = new RotateAnimation(0, 180,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rot.setDuration(0);
			rot.setFillAfter(true);
			but1con.bringToFront();
			but2con.bringToFront();
		} else {
			but3con.bringToFront();
			but4con.bringToFront();
		}
	}

	/**
	 * Prueft die ausgewaehlten Antworten und vergibt die Punkte.
	 * 
	 * @param answeredFrom
	 *            O oder U??
	 */
	private void checkRaabAnswers(String answeredFrom) {
		// Check which answers are correct
		boolean somethingswrong = false;

		// Each answer is judged by whether it was selected and whether it is correct; a wrong
		// selection or a missed correct answer sets somethingswrong.
		for (int i = 0; i < antwortViews.size(); i++) {
			// Falls in der Geraabt liste vorhanden
			if (this.geraabt.contains(antwortViews.get(i).getText())) {
				// A selected answer gets green text if correct and red text if not.
				if (answerCorrectRaab((String) antwortViews.get(i).getText())) {
					antwortViews.get(i).setTextColor(Color.GREEN);
				} else {
					antwortViews.get(i).setTextColor(Color.RED);
					somethingswrong = true;
				}
			} // Wenn Richtig aber nicht geraabt -> gruen
			else {
				// A correct answer that was not selected gets a green background and still counts
				// as a mistake.
				if (answerCorrectRaab((String) antwortViews.get(i).getText())) {
					antwortViews.get(i).setBackgroundColor(Color.GREEN);
					somethingswrong = true;
				}
			}
			// For the top side each button gets a 180 degree rotation again after its colours
			// change.
			if (answeredFrom.equals("o")) {
				antwortViews.get(i).clearAnimation();
				RotateAnimation rot = new RotateAnimation(0, 180,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rot.setDuration(0);
				rot.setFillAfter(true);
				antwortViews.get(i).startAnimation(rot);
			}
		}
		// UPDATE the Points
		if (somethingswrong) {
			// After any mistake every other joined player gains the question's number of correct
			// answers; with 3 right answers each opponent gets 3 points.
			if (soundOn) {
				mSoundManager.playSound(3);
			}
			for (int i = 0; i < 4; i++) {
				if (Spieler[i] != null && Spieler[i] != this.whoClicked) {
					Spieler[i].points += getAllRights(activeQuestion.antwort);
					// Top labels (i < 2) get a leading space for a total of exactly 1, and totals
					// above 9 get ranim2 attached again.
					if (Spieler[i].points == 1 && i < 2) {
						Spieler[i].playerpointsTV.setText(" "
								+ Spieler[i].points);
					} else if (Spieler[i].points > 9 && i < 2) {
						Spieler[i].playerpointsTV.setText("" + Spieler[i].points);
						Spieler[i].playerpointsTV.clearAnimation();
						Spieler[i].playerpointsTV.setAnimation(ranim2);
					} else {
						Spieler[i].playerpointsTV.setText("" + Spieler[i].points);
					}
				}
			}
		} else {
			// A perfect selection gives the buzzing player one point per correct answer.
			if (soundOn) {
				mSoundManager.playSound(2);
			}
			this.whoClicked.points += getAllRights(activeQuestion.antwort);
			if (this.whoClicked.points == 1
					&& (this.whoClicked.playerpointsTV == spieler1points || this.whoClicked.playerpointsTV == spieler2points)) {
				this.whoClicked.playerpointsTV.setText(" "
						+ this.whoClicked.points);
			} else {
				this.whoClicked.playerpointsTV.setText(""
						+ this.whoClicked.points);
			}
		}

		// May be some Player has won the Game ;)
		for (int i = 0; i < 4; i++) {
			// Several players can pass the target at once; each one calls showWinner.
			if (Spieler[i] != null) {
				if (Spieler[i].points >= MAX_points) {
					showWinner();
					gamestate = 20;
				}
			}
		}
	}

	// Die Logik fuer den Schlag den Raab Modus
	private void schlagRaabUpdate() {
		// Raab mode states: 0 colour choice, 1 question waiting for a buzz, 2 answer selection, 3
		// load the next question, 10 show the result.
		switch (gamestate) {
		case 0:
			// Switch Gamestage
			if (ticker >= (ANSWER_TIME * ZEITFAKTOR)) {
				// After the answer time in state 0, taps are unlocked and the answer box shows the
				// colour text.
				ticker = 0;
				locked = false;
				answersCon.setVisibility(View.VISIBLE);
				setAntwortFelder("FARBE " + farbe);

				antwortO.startAnimation(antwortaniverkehrt);
			}
			break;
		// Frage anzeigen, bis ein Spieler drueckt oder die Zeit ablaeuft
		case 1:
			// Nobody buzzed in time, so state 3 loads a new question.
			if (ticker >= RAAB_QUESTION * ZEITFAKTOR) {
				ticker = 0;
				rightanswered = false;
				locked = false;
				gamestate = 3;
			}
			break;
		// Ein Spieler waehlt seine Antworten aus
		case 2:
			// Selection time grows with the number of correct answers; 2 right answers at normal
			// speed give 20 ticks.
			if (ticker >= RAAB_TIME * getAllRights(activeQuestion.antwort)
					* ZEITFAKTOR) {
				ticker = 0;
				// Check answers
				if (this.whoClicked != Spieler[0] && this.whoClicked != Spieler[1]) {
					checkRaabAnswers("u");
				} else {
					checkRaabAnswers("o");
				}
				// State 10 keeps the coloured result visible until its timer runs out or a touch
				// skips it.
				gamestate = 10;
			}
			break;
		// Neue Frage anzeigen
		case 3:
			// hole neue Frage
			activeQuestion = getNextSQLiteQuestion();
			// The previous selection is cleared so it is not judged against the new question.
			geraabt.clear();
			// natuerlich auch neue Antworten
			frageU.clearAnimation();
			frageO.clearAnimation();
			answersTable.clearAnimation();
			// The answer table and button columns from the last selection are hidden before the
			// new question appears.
			answersTable.setVisibility(View.INVISIBLE);

			spalteRechts.clearAnimation();
			spalteRechts.setVisibility(View.INVISIBLE);

			spalteLinks.clearAnimation();
			spalteLinks.setVisibility(View.INVISIBLE);
			rightAnswersCon.clearAnimation();
			frageU.setText(activeQuestion.frage);
			frageO.setText(activeQuestion.frage);
			frageU.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
			frageO.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
			frageU.setVisibility(View.VISIBLE);
			frageO.setVisibility(View.VISIBLE);
			frageO.startAnimation(frageaniverkehrt);
			frageU.startAnimation(frageani);
			rightAnswersCon.bringToFront();
			// Undoes the dimming from deactivateOthers before the next buzz.
			setBackButtons();
			gamestate = 1;
			break;
		// Ergebnis anzeigen, dann zur naechsten Frage
		case 10:
			// The result stays up RIGHT_ANSWERS ticks per correct answer.
			if (ticker >= RIGHT_ANSWERS * getAllRights(activeQuestion.antwort)
					* ZEITFAKTOR) {
				ticker = 0;
				gamestate = 3;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Die Logik fuer den Reaktormodus.
	 */
	private void reactorUpdate() {
		// Reactor mode states: 0 colour choice, 1 question, 12 short pause, 2 answer shown and
		// open to buzzes, 13 after a wrong buzz, 10 after a right buzz, 11 list of correct
		// answers, 3 next question.
		switch (gamestate) {
		case 0:
			// Switch Gamestage
			locked = false;
			// taps stay unlocked in state 0 and the answer box appears once the answer time has
			// passed.
			if (ticker >= (ANSWER_TIME * ZEITFAKTOR)) {
				ticker = 0;
				answersCon.setVisibility(View.VISIBLE);
			}
			break;
		// Nach der Frage eine zufaellige Antwort zeigen
		case 1:
			// After the question time one random answer is shown, moved from the pool to viewed,
			// and a new random index is picked for the next draw.
			if (ticker >= QUESTION_TIME * ZEITFAKTOR) {
				locked = true;
				answersCon.setVisibility(View.VISIBLE);
				// Example: pool [".A", "B", "C"] and index 1 shows "B", leaving viewed ["B"] and
				// pool [".A", "C"].
				currentAnt = getNextAnswer(activeQuestion.antwort);
				answersCon.clearAnimation();
				answersCon.setVisibility(View.INVISIBLE);
				// Set eine zufaellige Antwort vom Haufen der
				// activeQuestion.antwort
				setAntwortFelder(answerWithoutPoint(activeQuestion.antwort
						.get(currentAnt)));
				gamestate = 12;
				ticker = 0;
				rightanswered = false;
				viewed.add(activeQuestion.antwort.get(currentAnt));
				activeQuestion.antwort.remove(currentAnt);

				// An empty pool sets the index to 0 because getNextAnswer needs at least one
				// entry.
				if (activeQuestion.antwort.size() == 0) {
					currentAnt = 0;
				} else {
					currentAnt = getNextAnswer(activeQuestion.antwort);
				}
				// The answer stays hidden until state 12 shows it after ANSWER_PAUSE ticks.
				locked = false;
			}
			break;
		// Warte darauf das Spieler klicken (vorher sollte erkannt werden ob
		// ueberhaupt jemand draussen ist) - sonst springe in anderen zustand
		case 2:
			// Wenn alle aktiven Spieler raus sind, Runde beenden
			if (allActiveOut()) {
				// When every joined player is out, the round ends: with no correct answer left
				// anywhere go straight to state 3, otherwise list the correct answers in state 11.
				if (!containsRightAnswers(secondround)
						&& !containsRightAnswers(viewed)
						&& !containsRightAnswers(activeQuestion.antwort)) {
					gamestate = 3;
				} else {
					ticker = 0;
					gamestate = 11;
				}
			}

			// The answer time ran out with no correct buzz, so the next answer is picked.
			if (ticker >= ANSWER_TIME * ZEITFAKTOR) {
				answersCon.clearAnimation();
				answersCon.setVisibility(View.INVISIBLE);

				ticker = 0;
				locked = true;
				// Zeit abgelaufen: naechste Antwort nehmen.
				// Solange noch ungezeigte Antworten da sind, die naechste
				// davon zeigen
				if (activeQuestion.antwort.size() > 0) {
					// While the pool has answers, the next one comes from the pool at currentAnt.
					setAntwortFelder(answerWithoutPoint(activeQuestion.antwort
							.get(currentAnt)));
					viewed.add(activeQuestion.antwort.get(currentAnt));
					activeQuestion.antwort.remove(currentAnt);
					if (activeQuestion.antwort.size() == 0) {
						currentAnt = 0;
					} else {
						currentAnt = getNextAnswer(activeQuestion.antwort);
					}
					// Falls unter den gezeigten richtige sind - in secondround
					// verschieben und von vorn wiederholen
				} else if ((viewed.size() > 0) && containsRightAnswers(viewed)) {
					// With the pool empty but correct answers still among those shown, one of them
					// moves from viewed to secondround and is shown again.
					setAntwortFelder(answerWithoutPoint(viewed
							.get(currentAnt)));
					secondround.add(viewed.get(currentAnt));
					viewed.remove(currentAnt);
					if (viewed.size() != 0) {
						currentAnt = 0;
					}
				} // Falls drausen nichts mehr ist dann muss 2. Runde spiel
					// beendet werden.
				else if (containsRightAnswers(secondround)) {
					// Only secondround still holds correct answers, so they are listed in state
					// 11.
					ticker = 0;
					gamestate = 11;
				} else {
					gamestate = 3;
				}
				// Naechste Antwort nach kurzer Pause freigeben
				if (gamestate == 2) {
					// If this step stayed in state 2, it passes through state 12 so the new answer
					// appears after a short pause.
					gamestate = 12;
				}
			}
			break;
		// Runde beenden und neue Frage holen
		case 3:

			// State 3 ends the round: everyone is let back in and all answer strings are returned
			// to the pool before the next question replaces it.
			answersCon.clearAnimation();
			answersCon.setVisibility(View.INVISIBLE);

			// Alle sind wieder drin
			for (int i = 0; i < 4; i++) {
				// Players who answered wrongly are back in for the new question.
				if (Spieler[i] != null) {
					Spieler[i].out = false;
				}
			}
			// Alle Antworten wieder zurueckspuelen...
			for (int i = 0; i < answered.size(); i++) {
				// Answers go back into the old question's list just before activeQuestion is
				// replaced.
				activeQuestion.antwort.add(answered.get(i));
			}
			for (int i = 0; i < secondround.size(); i++) {
				activeQuestion.antwort.add(secondround.get(i));
			}
			for (int i = 0; i < viewed.size(); i++) {
				activeQuestion.antwort.add(viewed.get(i));
			}
			// Und die Felder wieder temporaer loeschen...
			answered.clear();
			// The round lists must be empty before the next question so checkPlayerClick judges
			// the new answers.
			secondround.clear();
			viewed.clear();

			// Stops any ring animations left over from the round.
			stopRotation();
			// hole neue Frage
			activeQuestion = getNextSQLiteQuestion();

			// Reset aller Hintergruende etc.
			frageU.setText(activeQuestion.frage);
			// Both question boxes get the new text and a size that matches its length.
			frageO.setText(activeQuestion.frage);
			frageU.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));
			frageO.setTextSize(DpiUtils.getPxFromDpi(GameView.this, activeQuestion.frageSize));

			// frage A
			frageU.setVisibility(View.VISIBLE);

			// frage B
			frageO.setVisibility(View.VISIBLE);

			// The reversed animation is used for the top box, the plain one for the bottom box.
			frageO.startAnimation(frageaniverkehrt);
			frageU.startAnimation(frageani);

			// Reset Buttons & setze die aktiven wieder auf ihre Ursprungsbilder
			setBackButtons();

			// Zurueck Lights
			lights.setVisibility(View.VISIBLE);

			// wieder ready...
			gamestate = 1;
			// ticker and currentAnt start from 0 for the new question.
			ticker = 0;
			currentAnt = 0;
			break;
		case 10:
			// After RIGHT_TIME ticks the round goes on while correct answers remain in the pool or
			// among those shown.
			if (ticker >= RIGHT_TIME * ZEITFAKTOR) {
				ticker = 0;
				// Noch richtige Antworten offen: weiter raten
				if (containsRightAnswers(activeQuestion.antwort)
						|| containsRightAnswers(viewed)) {
					gamestate = 2;
					// Presetting ticker to the answer time makes state 2 move to the next answer
					// on the following tick without waiting.
					ticker = (int) (ANSWER_TIME * ZEITFAKTOR);
					answersCon.clearAnimation();
					answersCon.setVisibility(View.INVISIBLE);
				} else if (containsRightAnswers(secondround)) {
					// Only answers shown a second time are left correct, so they are listed; with
					// none left the round ends.
					gamestate = 11;
				} else {
					gamestate = 3;
				}
			}
			break;
		// Zeige Richtige Antworten an
		case 11:

			// ticker is 1 only on the first update in state 11, so the list is built and shown
			// once.
			if (ticker == 1) {
				String righty = "";
				rights = 0;

				if (containsRightAnswers(activeQuestion.antwort)) {
					for (int i = 0; i < activeQuestion.antwort.size(); i++) {
						if (answerCorrect(activeQuestion.antwort.get(i))) {
							righty += answerWithoutPoint(activeQuestion.antwort
									.get(i))
									+ "\n";
							rights++;
						}
					}
				}
				if (containsRightAnswers(viewed)) {
					for (int i = 0; i < viewed.size(); i++) {
						if (answerCorrect(viewed.get(i))) {
							righty += answerWithoutPoint(viewed.get(i)) + "\n";
							rights++;
						}
					}
				}
				if (containsRightAnswers(secondround)) {
					for (int i = 0; i < secondround.size(); i++) {
						if (answerCorrect(secondround.get(i))) {
							righty += answerWithoutPoint(secondround.get(i))
									+ "\n";
							rights++;
						}
					}
				}
				for (int i = 0; i < answered.size(); i++) {
					if (answerCorrect(answered.get(i))) {
						righty += answerWithoutPoint(answered.get(i)) + "\n";
						rights++;
					}
				}
				// The trailing newline is cut so the last line is not followed by a blank one.
				if (righty.endsWith("\n")) {
					righty = righty.substring(0, righty.length() - 1);
				}
				rightAnswersO.setText(righty);
				rightAnswersU.setText(righty);
				// ranimRightAnswers turns the top copy by 180 degrees so the top players can read
				// it.
				rightAnswersO.startAnimation(ranimRightAnswers);
				frageO.clearAnimation();
				frageU.clearAnimation();
				frageO.setVisibility(View.INVISIBLE);
				frageU.setVisibility(View.INVISIBLE);
				answersCon.clearAnimation();
				answersCon.setVisibility(View.INVISIBLE);
				rightAnswersO.setVisibility(View.VISIBLE);
				rightAnswersU.setVisibility(View.VISIBLE);
			}
			// The list stays up 12 ticks per correct answer; 2 answers at fast speed give 2 * 12 *
			// 0.6 = 14.4, reached at tick 15.
			if (ticker >= rights * RIGHT_ANSWERS * ZEITFAKTOR) {
				ticker = 0;
				rightAnswersO.clearAnimation();
				rightAnswersO.setVisibility(View.INVISIBLE);
				rightAnswersU.setVisibility(View.INVISIBLE);

				gamestate = 3;
			}
			break;
		case 12:
			// After the short pause the answer is shown, taps are unlocked and the text colour is
			// reset from the last green or red.
			if (ticker >= ANSWER_PAUSE * ZEITFAKTOR) {
				locked = false;
				answersCon.setVisibility(View.VISIBLE);
				ticker = 0;

				antwortO.setTextColor(Color.WHITE);
				antwortU.setTextColor(Color.WHITE);

				antwortO.startAnimation(antwortaniverkehrt);
				answersCon.startAnimation(antwortani);
				gamestate = 2;
			}
			break;
		case 13:
			// After the wrong-answer pause the game returns to state 2 with ticker preset, so the
			// next answer comes on the following tick.
			if (ticker >= WRONG_TIME * ZEITFAKTOR) {
				ticker = 0;
				gamestate = 2;
				ticker = (int) (ANSWER_TIME * ZEITFAKTOR);
			}
			break;

		}
	}

	/**
	 * True when every joined player is out; if nobody has joined it is also true.
	 */
	private boolean allActiveOut() {
		boolean result = true;
		for (int i = 0; i < 4; i++) {
			if (Spieler[i] != null) {
				if (!Spieler[i].out) {
					result = false;
					break;
				}
			}
		}

		return result;
	}

	// Falls die Antwort richtig ist, erscheint ein Punkt vor der Antwort
	// Dieser muss entfernt werden, um richtig angezeigt zu werden
	private String answerWithoutPoint(String antwort) {
		// Strips the correct mark: ".Paris" becomes "Paris"; other strings are returned unchanged.
		String s = "";
		if (answerCorrect(antwort)) {
			s = antwort.substring(1, antwort.length());
		} else {
			s = antwort;
		}
		return s;
	}

	private void setAntwortFelder(String text) {
		// Writes the same text to both answer boxes with the font size of the current question.
		antwortO.setText(text);
		antwortU.setText(text);
		antwortU.setTextSize(DpiUtils.getPxFromDpi(this, activeQuestion.fontsize));
		antwortO.setTextSize(DpiUtils.getPxFromDpi(this, activeQuestion.fontsize));
	}

	public Set<String> getKeywords() {
		// Ten keyword resources; being a HashSet, equal strings collapse into one entry.
		Set<String> keywords = new HashSet<String>();

		keywords.add(getResources().getString(R.string.keyword1));
		keywords.add(getResources().getString(R.string.keyword2));
		keywords.add(getResources().getString(R.string.keyword3));
		keywords.add(getResources().getString(R.string.keyword4));
		keywords.add(getResources().getString(R.string.keyword5));
		keywords.add(getResources().getString(R.string.keyword6));
		keywords.add(getResources().getString(R.string.keyword7));
		keywords.add(getResources().getString(R.string.keyword8));
		keywords.add(getResources().getString(R.string.keyword9));
		keywords.add(getResources().getString(R.string.keyword10));

		return keywords;
	}

	class Player1TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Raab mode dispatches on gamestate; reactor mode lets a new player join once play has
			// started and otherwise passes the touch to checkPlayerClick.
			switch (spielModus.charAt(0)) {

			case '1':
				switch (gamestate) {
				case 0:
					checkPlayerClick(spieler1points, but1_out, but1_in,
							but1_innest, 1, spieler1tapper);
					break;
				case 1:
					// A joined player buzzes: answers are shown in the top orientation and the
					// other players' rings are dimmed; a player who has not joined joins instead.
					if (activeButtons.contains(1)) {
						ticker = 0;
						gamestate = 2;
						whoClicked = Spieler[0];
						deactivateOthers();
						showAnswers('o');
						if (effectsOn) {
							but1con.clearAnimation();
							but1con.startAnimation(right);
						}
					} else {
						activateButton(spieler1points, but1_out, but1_in,
								but1_innest, 1, spieler1tapper, 0);
					}
					break;
				case 2:
					if (whoClicked == Spieler[0]) {
						// The buzzing player can end selection early by touching again, but only
						// after more than 3 ticks, so touches right after the buzz do not submit
						// an empty selection.
						if (ticker > 3) {
							ticker = 0;
							checkRaabAnswers("o");
							gamestate = 10;
						}
					}
					break;
				case 10:
					// A touch during the result skips straight to the next question.
					ticker = 0;
					gamestate = 3;
					break;
				}
				break;
			case '2':
				if (gamestate != 0 && !activeButtons.contains(1)) {
					activateButton(spieler1points, but1_out, but1_in,
							but1_innest, 1, spieler1tapper, 0);
				} else {
					checkPlayerClick(spieler1points, but1_out, but1_in,
							but1_innest, 1, spieler1tapper);
				}
				break;
			}

			// Returning false does not consume the event, so the view's own touch handling still
			// runs.
			return false;
		}
	}

	class Player2TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			// Same dispatch as player 1's listener, for player 2 and the top orientation.
			switch (spielModus.charAt(0)) {
			case '1':
				switch (gamestate) {
				case 0:
					checkPlayerClick(spieler2points, but2_out, but2_in,
							but2_innest, 2, spieler2tapper);
					break;
				case 1:
					if (activeButtons.contains(2)) {
						ticker = 0;
						gamestate = 2;
						whoClicked = Spieler[1];
						deactivateOthers();
						showAnswers('o');
						if (effectsOn) {
							but2con.clearAnimation();
							but2con.startAnimation(right);
						}
					} else {
						activateButton(spieler2points, but2_out, but2_in,
								but2_innest, 2, spieler2tapper, 0);
					}
					break;
				case 2:
					if (whoClicked == Spieler[1]) {
						if (ticker > 3) {
							ticker = 0;
							checkRaabAnswers("o");
							gamestate = 10;
						}
					}
					break;
				case 10:
					ticker = 0;
					gamestate = 3;
					break;
				}
				break;
			case '2':
				if (gamestate != 0 && !activeButtons.contains(2)) {
					activateButton(spieler2points, but2_out, but2_in,
							but2_innest, 2, spieler2tapper, 0);
				} else {
					checkPlayerClick(spieler2points, but2_out, but2_in,
							but2_innest, 2, spieler2tapper);
				}
				break;
			}
			return false;
		}
	}

	class Player3TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Same dispatch as player 1's listener, for player 3 and the bottom orientation.
			switch (spielModus.charAt(0)) {
			case '1':
				switch (gamestate) {
				case 0:
					checkPlayerClick(spieler3points, but3_out, but3_in,
							but3_innest, 3, spieler3tapper);
					break;
				case 1:
					if (activeButtons.contains(3)) {
						ticker = 0;
						gamestate = 2;
						whoClicked = Spieler[2];
						deactivateOthers();
						showAnswers('u');
						if (effectsOn) {
							but3con.clearAnimation();
							but3con.startAnimation(right);
						}
					} else {
						activateButton(spieler3points, but3_out, but3_in,
								but3_innest, 3, spieler3tapper, 0);
					}
					break;
				case 2:
					if (whoClicked == Spieler[2]) {
						if (ticker > 3) {
							ticker = 0;
							checkRaabAnswers("u");
							gamestate = 10;
						}
					}
					break;
				case 10:
					ticker = 0;
					gamestate = 3;
					break;
				}
				break;
			case '2':
				if (gamestate != 0 && !activeButtons.contains(3)) {
					activateButton(spieler3points, but3_out, but3_in,
							but3_innest, 3, spieler3tapper, 0);
				} else {
					checkPlayerClick(spieler3points, but3_out, but3_in,
							but3_innest, 3, spieler3tapper);
				}
				break;
			}
			return false;
		}
	}

	class Player4TouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Same dispatch as player 1's listener, for player 4 and the bottom orientation.
			switch (spielModus.charAt(0)) {
			case '1':
				switch (gamestate) {
				case 0:
					checkPlayerClick(spieler4points, but4_out, but4_in,
							but4_innest, 4, spieler4tapper);
					break;
				case 1:
					if (activeButtons.contains(4)) {
						ticker = 0;
						gamestate = 2;
						whoClicked = Spieler[3];
						deactivateOthers();
						showAnswers('u');
						if (effectsOn) {
							but4con.clearAnimation();
							but4con.startAnimation(right);
						}
					} else {
						activateButton(spieler4points, but4_out, but4_in,
								but4_innest, 4, spieler4tapper, 0);
					}
					break;
				case 2:
					if (whoClicked == Spieler[3]) {
						if (ticker > 3) {
							ticker = 0;
							checkRaabAnswers("u");
							gamestate = 10;
						}
					}
					break;
				case 10:
					ticker = 0;
					gamestate = 3;
					break;
				}
				break;
			case '2':
				if (gamestate != 0 && !activeButtons.contains(4)) {
					activateButton(spieler4points, but4_out, but4_in,
							but4_innest, 4, spieler4tapper, 0);
				} else {
					checkPlayerClick(spieler4points, but4_out, but4_in,
							but4_innest, 4, spieler4tapper);
				}
				break;
			}
			return false;
		}
	}

	class rateClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Opens the store page of the lite app through ACTION_VIEW, using the Amazon web link
			// when AMAZON is set and the market scheme otherwise.
			String search;
			if (AMAZON) {
				search = "http://www.amazon.com/gp/mas/dl/android?p=com.example.quisr.lite";
			} else {
				search = "market://details?id=com.example.quisr.lite";
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(search));
			startActivity(intent);
		}
	}

	class raabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// when clicked while statistics
			if (gamestate == 11 || gamestate == 10) {
				// While a result or solution list is showing, tapping an answer skips to the next
				// question instead of changing the selection.
				ticker = 0;
				rightAnswersO.clearAnimation();
				rightAnswersO.setVisibility(View.INVISIBLE);
				rightAnswersU.setVisibility(View.INVISIBLE);

				gamestate = 3;
				// if not in statistics state store clicked
			} else {
				TextView clicked = (TextView) v;
				// A second tap on a selected answer removes it and restores the unselected
				// colours.
				if (geraabt.contains(clicked.getText())) {
					geraabt.remove(clicked.getText());
					clicked.setBackgroundColor(Color.argb(155, 0, 0, 0));
					clicked.setTextColor(Color.WHITE);

					v.setPressed(false);
				} else {
					// The text is stored as a String so later contains checks compare strings.
					geraabt.add("" + clicked.getText());
					clicked.setBackgroundColor(Color.YELLOW);
					clicked.setTextColor(Color.BLACK);
					v.setPressed(true);
				}
				// The current selection is shown as a list in the state view.
				stateView.setText(geraabt.toString());
			}
		}
	}

	// onClick for statistics to end if clicked
	@Override
	public void onClick(View v) {
		// The activity's own click handler only skips a showing result or solution list to the
		// next question.
		if (gamestate == 11 || gamestate == 10) {
			ticker = 0;
			rightAnswersO.clearAnimation();
			rightAnswersO.setVisibility(View.INVISIBLE);
			rightAnswersU.setVisibility(View.INVISIBLE);

			gamestate = 3;
		}
	}
}
