/*
 * Runs a timed single-player quiz round. Questions are drawn at random from a per-language SQLite
 * file, which is copied from the assets when it cannot be opened, and are shown on four answer
 * buttons; right answers carry a leading "." inside the answer list. A PlayThread is handed
 * zwischenhandler, and each message it handles is one tick: the ad wait, the clock (ticker,
 * freezer, rightFreeze), the time bar in updateZeitbalken and the gamestate machine in updateGame.
 * Answer clicks score points and lights, and AnswerAnimationListener then refills a button, shows
 * the solution, loads the next question or opens the stats dialog. Jokers, rank and the lupen
 * balance persist in SharedPreferences; lupen can be bought through BillingController and spent on
 * jokers in the round dialog.
 */
package com.belrifen.quisr.kids;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds every piece of game state as instance fields, and none of it is saved in a Bundle, so only
 * the preference values (rank, jokers, lupen, flags) outlive the activity. The click listeners,
 * animation listeners and both Handlers created here all share these fields.
 */
public class SinglePlayerView extends Activity {
	//---------------Konstanten------------
	boolean PRO = true;
	final static boolean DB_UPDATE = false;
	private static boolean GENERAL = false; //hides the update table in the round dialog
	private static boolean AMAZON = false; //link to the Amazon store instead of the market
	/**
	 * With PRO set, onCreate forces this to 0 and zwischenhandler ends the wait on its first tick
	 * in any case; otherwise the wait lasts AD_TIME+1 ticks after showStats.
	 */
	static int AD_TIME = 0; // ticks to wait before the next round can be started
	//---------------Spielbalance-------------
	static final int TIPS = 10;
	/**
	 * Lupen prices of one freeze, question and answer joker bought in the round dialog. A purchase
	 * needs balance >= price, so 3 lupen buy one answer joker and leave 0.
	 */
	static final int JOKER_FREEZE_PRIZE = 2;
	static final int JOKER_QUESTION_PRIZE = 2;
	static final int JOKER_ANSWER_PRIZE = 3;
	/**
	 * updateGame compares with >= when the next question loads and then resets questionsAnswered
	 * to 0, so with 3 the level rises after every third question solved without a mistake.
	 */
	static final int LEVEL_ANSWERS=3; //number of right answers to reach next level
	// points for first criminal
	static final int RANG1=1500; 
	// points for second criminal
	static final int RANG2=5000; 
	// points for third criminal
	static final int RANG3=12000; 
	// points for fourth criminal
	static final int RANG4=20000; 
	/**
	 * updateZeitbalken divides ticker by this value, shortened per level, and the right-answer
	 * time bonus is a share of it.
	 */
	static final int TIME_FAKTOR = 140; // Grundzeit des Zeitbalkens in Ticks
	/**
	 * zwischenhandler clears freezer once freezeTimer exceeds this value, so a freeze holds the
	 * clock for 21 ticks after the counter is reset to 0.
	 */
	static final int FREEZE_TIME = 20; // Freezezeit
	static final float LEVEL_FAKTOR = 0.08f; // multiplikator fuer level abhaengige zeiten
	static final float RIGHT_FAKTOR = 0.3f; // Zeitbonus bei richtigen Antworten
	static final int RIGHT_SHOWTIME = 4;
	/**
	 * onCreate and NextRoundOnClickListener set ticker to the screen width times this value, so at
	 * 0 every round starts with a full bar.
	 */
	static final float START_DEFIZIT=0; //minus Faktor auf Zeitbalken am Anfang
	//-------------Objects------------
	private DisplayMetrics dm;
	/**
	 * Created only when sound is on, in onCreate or in checkSound. Every playSound call here is
	 * guarded by soundOn, and soundOn only becomes true together with a manager, so it is not used
	 * while null.
	 */
	private SoundManager mSoundManager;
	/**
	 * Released and recreated for each music switch (background, crime, solved) and by onPause and
	 * onResume; each access is guarded by soundOn.
	 */
	MediaPlayer musik;
	/**
	 * When false, animations are replaced by R.anim.leer or the view is hidden directly. checkFX
	 * flips this value and its preference together.
	 */
	private boolean effectsOn;
	private boolean soundOn;
	/**
	 * Read once in onCreate. When set, the game loop only starts after the tip dialog is
	 * cancelled.
	 */
	private boolean tipsOn;
	private boolean reportOn;
	/**
	 * Both bars get the same right margin and colour in updateZeitbalken.
	 */
	ImageView zeitbalken;
	ImageView zeitbalken2;
	/**
	 * Holds one light per right answer of the question, built by setRightLights. Each counted
	 * click removes the first view and appends a green or red one, so the row keeps its length.
	 */
	TableRow lightRow;
	TableLayout lights;
	ImageView multiImage;
	public ImageView icy;
	/**
	 * Index 0 is freeze, 1 is answer and 2 is question; NextRoundOnClickListener makes all three
	 * visible again.
	 */
	ImageView[] jokers=new ImageView[3];
	public TextView jokerquestion_anzahl;
	public TextView jokeranswer_anzahl;
	public TextView jokerfreeze_anzahl;
	public TextView lG;
	TextView loginView;
	TextView myQuisrLink;
	TextView fragenBox;
	public TextView multiBox;
	public TextView lupenBox;
	TextView richtigBox;
	public TextView myPoints;
	public TextView myRank;
	public TextView myScore;
	TextView multiplikatorTV;
	TextView weiterText;
	RelativeLayout weiterTextCon;
	public TextView infoBox;
	public TextView[] pointsTV=new TextView[4];
	/**
	 * Buttons of the round dialog. The next button is made unclickable on each new round and
	 * clickable again when the ad wait in zwischenhandler ends.
	 */
	public Button but_next;
	public Button but_end;
	//-------------Objekte-------------
	private JSONhandler jason=new JSONhandler();
	/**
	 * Built once in onCreate around addView and not cancelable by the user. showStats shows it,
	 * and but_end or NextRoundOnClickListener cancel it.
	 */
	public Dialog alert;
	View accView;
	public View addView;
	public Dialog tippDialog;
	public Dialog reportDialog;
	public Dialog srcDialog;
	public Dialog rankGainDialog;
	View rankGainView;
	/**
	 * Opened under a per-language file name. Besides the question tables it holds showed_fragen,
	 * and onResume reopens it with the same name rule if it was closed.
	 */
	private SQLiteDatabase myQdb;
	NameValuePair answer1Out;
	/**
	 * Its antwort list stores right answers with a leading '.', while the buttons show them
	 * without it. checkAnswer and the refill loop rely on this difference.
	 */
	Question activeQuestion;
	SharedPreferences einstellungen;
	//------------Game Variables-----------
	private AlphaAnimation fadeIn;
	private AlphaAnimation fadeOut;
	/**
	 * 0 loads the next question, 1 is a running question and 2 shows the solution. 10 marks time
	 * up and becomes 2 within the same tick. 98 and 99 have no case in updateGame and wait on
	 * dialogs.
	 */
	public int gamestate=0;
	/**
	 * Ticks spent on the question: +1 per unfrozen tick, minus 42 per right answer, and +20 per
	 * wrong one outside freeze and final questions. The freeze joker sets it to 0.
	 */
	int ticker;
	int lastRank;
	// game mode variables
	public int fragen_anzahl=0;
	/**
	 * Per-round usage counters; NextRoundOnClickListener zeroes them all in one chained
	 * assignment.
	 */
	public int freeze_anzahl=0;
	public int fifty_anzahl=0;
	public int next_anzahl=0;
	public int tipps_anzahl=0;
	/**
	 * getNewTip redraws until the index differs from this value, so a tip never repeats back to
	 * back; because it starts at 0, the first tip shown is never tip 0.
	 */
	public int tipShown=0;
	long startzeit=0;
	/**
	 * While true, zwischenhandler skips the clock, the bar and updateGame, but the ad wait still
	 * counts.
	 */
	boolean paused=false; //wenn Menue offen oder Messages drueberliegen
	/**
	 * finalQuestion suppresses the time penalty, the time bonus and the time-up check.
	 * finalAnswers makes a tap in gamestate 2 open the stats instead of loading another question.
	 * Time up and a criminal both set both flags.
	 */
	boolean finalQuestion=false;
	boolean finalAnswers=false;
	public int questionsAnswered=0; // right answers counted towards the next level
	//---------Fragendatenbank---------
	private boolean privatQuestions=false; //from myQuisr
	//-----------Score System-----------
	public int inaRow=0;
	/**
	 * setMulti sets this to 2..5 as the streak grows, and a mistake sets it back to 1. It scales
	 * the base of questionPoints.
	 */
	public int multiplikator=1;
	/**
	 * Starts each question at multiplikator*100+level*50, e.g. 200+100=300 at x2 and level 2, and
	 * loses 2 per running tick while above 10. Every start value is even, so it bottoms out at
	 * exactly 10.
	 */
	public int questionPoints;
	int startPoints=0;
	/**
	 * Round score: right answers add questionPoints unless noPoints is set, and wrong ones outside
	 * freeze subtract 10. It is clamped at 0.
	 */
	int points=0;
	String mistake_type="";
	String mistake_msg="";
	public int level=0;
	public int stateTicker=0;
	public boolean jokerChance=false;
	public int chanceCounter=0;
	/**
	 * Gets (question id, '1') once all right answers are picked without a mistake, and (id, '0')
	 * for every wrong click, so one question can add several entries.
	 */
	public ArrayList<NameValuePair> qList=new ArrayList<NameValuePair>();
	public int tries=0;
	/**
	 * showStats sets waitForAd, and each tick then raises adTimer until it exceeds AD_TIME or PRO
	 * is set. onPause jumps adTimer to 30 while the wait is running.
	 */
	public int adTimer=0;
	public boolean waitForAd=false;
	/**
	 * onCreate binds only slots 0..3; the loops over eight entries skip the null ones.
	 */
	public Button[] antwortFeld=new Button[8];
	/**
	 * Counts the answer animations that have ended on this question. AnswerAnimationListener
	 * compares it with the right-answer count to choose between refilling a button and ending the
	 * question.
	 */
	public int answersOut=0;
	//---------DB-----------
	private Context mContext;
	/**
	 * question_ID is the primary key, so recording an id twice does not add a row;
	 * SQLiteDatabase.insert returns -1 for the conflict instead of throwing.
	 */
	final String CREATE_TABLE_SHOWEDFRAGEN = "CREATE TABLE IF NOT EXISTS showed_fragen (question_ID INTEGER PRIMARY KEY,showed INTEGER DEFAULT 1);";
	final String CREATE_TABLE_SHOWEDPRIVATEFRAGEN = "CREATE TABLE IF NOT EXISTS showed_private_fragen (question_ID INTEGER PRIMARY KEY,showed INTEGER DEFAULT 1);";
	/**
	 * Marked strings already placed on a button for this question; the refill loop rejects any
	 * candidate found here.
	 */
	ArrayList<String> showedAnswers=new ArrayList<String>();
	/**
	 * Plain texts of the clicked buttons for this question, cleared when the next one loads.
	 * richtigeAntworten leaves these out of the solution.
	 */
	public ArrayList<String> userAnswers=new ArrayList<String>();
	private boolean reportBreak=false;
	
	//-----Game Loop---------
	volatile PlayThread thread;
	/**
	 * Any wrong click on the question sets this flag. At the next load, updateGame then resets
	 * streak and multiplier instead of checking the level. A new round sets it on purpose to get
	 * that reset.
	 */
	public boolean somethingsWrong=false;
	int tickfaktor=0;
	//----booleans-------
	boolean animation1Running=false;
	boolean animation2Running=false;
	boolean animation3Running=false;
	boolean animation4Running=false;
	boolean registered=false;
	//------Animationen
	ArrayList<View> currentAnswersOut=new ArrayList<View>();
	/**
	 * True while gamestate 2 shows the solution. It stops the clock like a freeze, but freezeTimer
	 * keeps counting. The screen tap clears it.
	 */
	boolean rightFreeze=false;
	//lupen plugin
	private AbstractBillingObserver mBillingObserver;
	/**
	 * onResume sets this when a language other than the system one is chosen, and makes it the JVM
	 * default there.
	 */
	private Locale locale = null;
	//----Hilfsmethode-----
	private void updateOwnedItems() {
		// Only logs the product id of each purchased transaction; no counts or preferences change
		// here.
		List<Transaction> transactions = BillingController.getTransactions(this);
		for (Transaction t : transactions) {
			if (t.purchaseState == Transaction.PurchaseState.PURCHASED) {
				Log.i("billing",t.productId);
			}
		}
	}
	//---------------------ON CREATE---------------------------------------
	public void onCreate(Bundle savedInstanceState) {
		//Lupen&MyQuisr
		super.onCreate(savedInstanceState);
		// Credits lupen when a purchase completes: '5lupen' adds 20, '10lupen' 50 and '20lupen'
		// 100 to the stored balance, and lG then shows the total. Purchases start from the buy
		// buttons in the round dialog.
		mBillingObserver = new AbstractBillingObserver(this) {
			@Override
			public void onBillingChecked(boolean supported) {
				
			}
			@Override
			public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
				Log.i("Billing","onPurchaseStateChanged() itemId: " + itemId);
				// Any state other than PURCHASED only logs and credits nothing.
				if (state != Transaction.PurchaseState.PURCHASED) {
					updateOwnedItems();
					return;
				}
				if (itemId.equals("5lupen")) {
					SharedPreferences.Editor editor = einstellungen.edit();
					int lupen=einstellungen.getInt("lupen", 0)+20;
					editor.putInt("lupen", lupen);
					editor.commit();	
				}
				if (itemId.equals("10lupen")) {
					SharedPreferences.Editor editor = einstellungen.edit();
					int lupen=einstellungen.getInt("lupen", 0)+50;
					editor.putInt("lupen", lupen);
					editor.commit();	
				}
				if (itemId.equals("20lupen")) {
					SharedPreferences.Editor editor = einstellungen.edit();
					int lupen=einstellungen.getInt("lupen", 0)+100;
					editor.putInt("lupen", lupen);
					editor.commit();
				}
				lG.setText(": "+einstellungen.getInt("lupen", 0));
				updateOwnedItems();
			}
			@Override
			public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
				Log.i("Billing","onRequestPurchaseResponse() itemId: " + itemId + " response: " + response);
				updateOwnedItems();
			}
			@Override
			public void onSubscriptionChecked(boolean supported) {
				
			}
		};	
		// Registered here and unregistered in onDestroy, so purchase callbacks reach this activity
		// for its whole lifetime.
		BillingController.registerObserver(mBillingObserver);
        // Window features must be requested before setContentView; the platform throws if a
        // feature is requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        updateFullscreenStatus(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        this.setContentView(R.layout.singleplayer);
        mContext=this;
    	setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	dm = new DisplayMetrics();
    	// Only widthPixels is used: it sets the start ticker here and the full width of the time
    	// bar in updateZeitbalken.
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
    	ticker = (int) (dm.widthPixels*START_DEFIZIT);
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	//---Typeface----
    	Typeface tf_orbi=Typeface.createFromAsset(getAssets(),"fonts/Orbitron-Medium.ttf");
    	Typeface tf_droid=Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Regular.ttf");
        //----LoadDB and Preferences-----------
    	String dataB="";
    	// ISO3 codes have three letters, so 'deu' matches 'de' and 'spa' matches 'sp'. Any
    	// language not matched falls back to the English file.
    	String locale=this.getResources().getConfiguration().locale.getISO3Language();
    	Log.i("LANGUAGE: ",""+locale);
    	if(locale.startsWith("de")){
    		dataB="Quisr70DataDE.jet";
    	} else if (locale.startsWith("fr")) {
    		dataB="Quisr70DataFR.jet";
    	} else if (locale.startsWith("sp")) {
    		dataB="Quisr70DataES.jet";
    	} else {
    		dataB="Quisr70DataEN.jet";
    	}
    	SQLiteDatabase mySecureDB = openOrCreateDatabase("secure", SQLiteDatabase.CREATE_IF_NECESSARY, null);
        
	    /*
		 * copy the question database from the assets if it cannot be opened
		 */
		int CHUNK_SIZE = 1024;
		byte[] buffer = new byte[CHUNK_SIZE];
		String DB_DESTINATION = getDatabasePath(dataB).getPath();
		
		// Opening read-only serves as a probe. When it throws, the file is missing or not a
		// database, and the asset copy is written over the path in 1024-byte chunks.
		try {
			SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(DB_DESTINATION,null, SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			try {
				InputStream is = getAssets().open(dataB);
				OutputStream os = new FileOutputStream(DB_DESTINATION);
				int length;
		        // read returns -1 at the end of the stream; the loop also stops on a 0-byte read.
		        while ((length = is.read(buffer)) > 0) {
		            os.write(buffer, 0, length);
		        }
		        os.flush();
		        os.close();
		        is.close();
			} catch (Exception d) {
				// When the copy fails, only a warning is logged. openOrCreateDatabase below then
				// opens whatever exists or creates an empty database, and getNextSQLiteQuestion
				// falls back to its placeholder when its query throws.
				try{
					 Log.w("dBaser", "no database -> creating new");
				} catch (Exception x){
					throw new Error("Unable to copy or create database");
				}
			}
		}
		// Uses the same file name as the probe, so this opens the copied database. showed_fragen
		// is created if absent so the shown-question lookups find the table.
		myQdb = openOrCreateDatabase(dataB, SQLiteDatabase.CREATE_IF_NECESSARY, null);
        myQdb.setVersion(1);
        myQdb.setLocale(Locale.getDefault());
        // With locking off, the handle must be used from one thread. Every query in this class
        // runs in onCreate, onResume or a tick handled on the UI thread.
        myQdb.setLockingEnabled(false);
    	myQdb.execSQL(CREATE_TABLE_SHOWEDFRAGEN);
    	
        mySecureDB.close();
        //--------SINGLE PLAYER Einstellungen-------------
        einstellungen=PreferenceScreen.getAnwendungsEinstellungen(SinglePlayerView.this);
        effectsOn=einstellungen.getBoolean("checkboxEffects", true);
        soundOn=einstellungen.getBoolean("checkboxSound", true);
        tipsOn=einstellungen.getBoolean("checkboxTips", false);
        reportOn=einstellungen.getBoolean("checkboxReport", false);
        if (PRO) {
        	AD_TIME=0;
        }
        SharedPreferences.Editor editor = einstellungen.edit();
        // Counts launches of this screen in 'sp_launch'. The same editor is reused for the
        // rank-dialog flag at the end of onCreate.
        int launch_count=einstellungen.getInt("sp_launch", 0);
        launch_count++;
        editor.putInt("sp_launch", launch_count);
        editor.commit();
        ///-----------SOUND-------------
        if (soundOn) {
	        mSoundManager = new SoundManager();
	        
	    	mSoundManager.initSounds(getBaseContext());
	    	loadSounds();
        }
        //-------Game elements----------
        zeitbalken=(ImageView) findViewById(R.id.zeitbalken);
		zeitbalken2=(ImageView) findViewById(R.id.zeitbalken2);
		lightRow=(TableRow) findViewById(R.id.lightrow);
		jokers[0]=(ImageView) findViewById(R.id.jokerfreeze);
		jokers[1]=(ImageView) findViewById(R.id.jokeranswer);
		jokers[2]=(ImageView) findViewById(R.id.jokerquestion);
		jokerfreeze_anzahl=(TextView) findViewById(R.id.jokerfreeze_anzahl);
		jokeranswer_anzahl=(TextView) findViewById(R.id.jokeranswer_anzahl);
		jokerquestion_anzahl=(TextView) findViewById(R.id.jokerquestion_anzahl);
		// A joker with a stored count of 0 has its whole container hidden; otherwise its badge
		// shows the count.
		if (einstellungen.getInt("freezeJoker", 0)==0){
			RelativeLayout freezeCon=(RelativeLayout)findViewById(R.id.jokerfreezeCon);
			freezeCon.setVisibility(View.INVISIBLE);
		} else {
			jokerfreeze_anzahl.setText(""+einstellungen.getInt("freezeJoker", 0));
		}
		if (einstellungen.getInt("answerJoker", 0)==0){
			RelativeLayout answerCon=(RelativeLayout)findViewById(R.id.jokeranswerCon);
			answerCon.setVisibility(View.INVISIBLE);
		} else {
			jokeranswer_anzahl.setText(""+einstellungen.getInt("answerJoker", 0));
		}
		if (einstellungen.getInt("questionJoker", 0)==0){
			RelativeLayout questionCon=(RelativeLayout)findViewById(R.id.jokerquestionCon);
			questionCon.setVisibility(View.INVISIBLE);
		} else {
			jokerquestion_anzahl.setText(""+einstellungen.getInt("questionJoker", 0));
		}
		multiplikatorTV=(TextView) findViewById(R.id.multiplikator);
		multiplikatorTV.setTypeface(tf_orbi);
		weiterText=(TextView) findViewById(R.id.weiterText);
		weiterText.setTypeface(tf_droid);
		weiterTextCon=(RelativeLayout) findViewById(R.id.weiterTextCon);
		// fadeIn and fadeOut start each other when they end, so weiterText pulses until the screen
		// tap calls clearAnimation on it.
		fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				weiterText.startAnimation(fadeOut);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
		});
		fadeOut = new AlphaAnimation(1.0f, 0.1f);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				weiterText.startAnimation(fadeIn);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {				
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
		myPoints=(TextView) findViewById(R.id.myPoints);
		myPoints.setTypeface(tf_orbi);
		myPoints.setText("0");
		points=0;
		pointsTV[0]=(TextView) findViewById(R.id.points1);
		pointsTV[1]=(TextView) findViewById(R.id.points2);
		pointsTV[2]=(TextView) findViewById(R.id.points3);
		pointsTV[3]=(TextView) findViewById(R.id.points4);
		lupenBox=(TextView) findViewById(R.id.lupenLevel);
		lupenBox.setTypeface(tf_orbi);
		lupenBox.setText(": "+level);
		infoBox=(TextView) findViewById(R.id.infoBox);
		infoBox.setTypeface(tf_orbi);
		multiBox=(TextView) findViewById(R.id.multiBox);
		multiBox.setTypeface(tf_orbi);
		richtigBox=(TextView) findViewById(R.id.richtigBox);
		richtigBox.setTypeface(tf_droid);
		fragenBox=(TextView) findViewById(R.id.fragenBox);
		fragenBox.setTypeface(tf_droid);
		antwortFeld[0]=(Button) findViewById(R.id.antwort1);
		antwortFeld[0].setOnClickListener(new AntwortClickListener());
		antwortFeld[0].setTypeface(tf_droid);
		antwortFeld[1]=(Button) findViewById(R.id.antwort2);
		antwortFeld[1].setOnClickListener(new AntwortClickListener());
		antwortFeld[1].setTypeface(tf_droid);
		antwortFeld[2]=(Button) findViewById(R.id.antwort3);
		antwortFeld[2].setOnClickListener(new AntwortClickListener());
		antwortFeld[2].setTypeface(tf_droid);
		antwortFeld[3]=(Button) findViewById(R.id.antwort4);
		antwortFeld[3].setOnClickListener(new AntwortClickListener());
		antwortFeld[3].setTypeface(tf_droid);
		
		icy=(ImageView) findViewById(R.id.icy);
		ImageView spielscreen=(ImageView) findViewById(R.id.spielscreen);
		// Taps on the background act only in gamestate 2, while the solution is shown. They hide
		// it and either load the next question via gamestate 0 or, once finalAnswers is set, open
		// the stats with gamestate 99.
		spielscreen.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	if (gamestate==2){
        			richtigBox.setVisibility(View.INVISIBLE);
        			weiterText.clearAnimation();
            		weiterTextCon.setVisibility(View.INVISIBLE);
        			RelativeLayout jokers=(RelativeLayout) findViewById(R.id.jokers);
        			jokers.setVisibility(View.VISIBLE);
            		if (finalAnswers==false){
            			if (finalQuestion==true){
            				finalAnswers=true;
            				infoBox.setText("FINAL QUESTION");
            				infoBox.clearAnimation();
            			    infoBox.setVisibility(View.VISIBLE);
            			    Animation info;
            			    if (effectsOn) {
            			    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.info);
            			    } else {
            			    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
            			    }
        				    info.setAnimationListener(new AnimationListener(){

        						@Override
        						public void onAnimationEnd(Animation arg0) {
        							if (effectsOn){
        								Animation infoout=AnimationUtils.loadAnimation(getBaseContext(), R.anim.infoout);
        								infoout.setFillAfter(true);
        								infoBox.clearAnimation();
        								infoBox.startAnimation(infoout);
        							} else {
        								infoBox.setVisibility(View.INVISIBLE);
        							}
        						}
        						@Override
        						public void onAnimationRepeat(Animation animation) {
        							
        						}
        						@Override
        						public void onAnimationStart(Animation animation) {
        							
        						}
        				    });
        				    infoBox.startAnimation(info);
            			}
            			gamestate=0;
            		}else{
            			// showStats pauses the loop, so gamestate 99 just holds until the round
            			// dialog starts a new round.
            			showStats();
            			finalQuestion=false;
            			finalAnswers=false;
            			gamestate=99;
            		}
            		// Clearing rightFreeze restarts the clock for the next question.
            		rightFreeze=false;
            	}
            }
        });
		
		//------------------LOAD Question frm Database--------------
		activeQuestion=getNextSQLiteQuestion();
		// The first question is loaded here the same way updateGame case 0 loads each later one;
		// the call also builds the lights for its right answers.
		fragenBox.setText(activeQuestion.frage);
        // Only four buttons are filled, so when a question has more answers, orderAnswers makes
        // sure a right one sits in the first four.
        if (activeQuestion.antwort.size()>4) {
        	activeQuestion.antwort=orderAnswers(activeQuestion.antwort);
        }
		showedAnswers.clear();
		//--fill the answer fields
		for (int i=0;i<4;i++){
			// Buttons show the plain text, while showedAnswers keeps the marked form for the
			// refill loop.
			antwortFeld[i].setText(answerWithoutPoint(activeQuestion.antwort.get(i)));
			antwortFeld[i].setClickable(true);
			showedAnswers.add(activeQuestion.antwort.get(i));
		}
		setBackAntworten();
		// Example: at the start multiplikator is 1 and level 0, which gives 100.
		questionPoints=multiplikator*100+level*50;
		//---begin with menu-------
        gamestate=1;
        alert = new Dialog(this);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater=LayoutInflater.from(this);
		// addView is the round dialog's layout. showStats and the tick handler later fill its
		// rank, points and joker fields by id.
		addView=inflater.inflate(R.layout.nextlevel, null);
		lG=(TextView) addView.findViewById(R.id.lupenGesamt);
		TextView updateText=(TextView) addView.findViewById(R.id.buyText);
		updateText.setTypeface(tf_orbi);
		updateText.setText(getRandomAd());
		TableLayout linkBtn=(TableLayout) addView.findViewById(R.id.updateTable);
		// GENERAL is false here, so the update table stays visible and opens a store page through
		// rateClickListener.
		if (GENERAL){
			linkBtn.setVisibility(View.INVISIBLE);
		}
		linkBtn.setOnClickListener(new rateClickListener());
		Button buy5=(Button) addView.findViewById(R.id.buy5);
		buy5.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Only starts the purchase; the lupen are credited later in
				// onPurchaseStateChanged.
				BillingController.requestPurchase(mContext, "5lupen", true, null);
			}			
		});
		Button buy10=(Button) addView.findViewById(R.id.buy10);
		buy10.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BillingController.requestPurchase(mContext, "10lupen", true, null);
			}			
		});
		Button buy20=(Button) addView.findViewById(R.id.buy20);
		buy20.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				BillingController.requestPurchase(mContext, "20lupen", true, null);
			}			
		});
		but_next=(Button) addView.findViewById(R.id.but_next);
		but_end=(Button) addView.findViewById(R.id.but_end);
		alert.setContentView(addView);
		alert.setTitle("Ranking");
		alert.setCancelable(false);
		//---fonts-----
		but_next.setTypeface(tf_orbi);
		but_end.setTypeface(tf_orbi);
		// Stops the game loop and the load thread with the same copy-null-interrupt steps as
		// onStop, then finishes the activity.
		but_end.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	alert.cancel();
            	if (thread!=null){
            		Thread stopped = thread;
		            thread = null;
		            stopped.interrupt();
            	}
            	if (loadthread!=null){
            		Thread stopped = loadthread;
		            loadthread = null;
		            stopped.interrupt();
            	}
            	finish();
            }
        });
		// A NextRoundOnClickListener resets the round state when the player chooses the next
		// round.
		but_next.setOnClickListener(new NextRoundOnClickListener());
		//--------Criminal Gain--------------
        rankGainDialog=new Dialog(this);
        // Reused for every criminal: updateGame fills its image and texts before each show, and
        // its button unpauses the game.
        rankGainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rankGainDialog.setCancelable(false);
        rankGainView=inflater.inflate(R.layout.rank, null);
        TextView header=(TextView) rankGainView.findViewById(R.id.rankHeader);
        header.setText(this.getResources().getString(R.string.criminalFound));
        Button cancel_rank=(Button) rankGainView.findViewById(R.id.but_cancel);
        cancel_rank.setText(this.getResources().getString(R.string.btn_weiter));
        cancel_rank.setTypeface(tf_orbi);
        cancel_rank.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	rankGainDialog.cancel();
            	paused=false;
            }
        });
        //---------TIPPS--------------
        if (tipsOn){
        	// With tips on, the loop starts only when this dialog is cancelled, by its play button
        	// or by back. The cancel also hides the freeze-tip overlay and counts the first
        	// question.
        	tippDialog=new Dialog(this);
    		tippDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		View tippView=inflater.inflate(R.layout.tipp, null);
    		Button but_nextTip=(Button) tippView.findViewById(R.id.but_next_tipp);
    		Button but_endTip=(Button) tippView.findViewById(R.id.but_play);
    		CheckBox tipBox=(CheckBox) tippView.findViewById(R.id.checkBoxTips);
    		TextView tipHeader=(TextView) tippView.findViewById(R.id.tippHeader);
    		but_nextTip.setTypeface(tf_orbi);
    		but_endTip.setTypeface(tf_orbi);
    		tipHeader.setTypeface(tf_orbi);
    		tippDialog.setContentView(tippView);
    		but_nextTip.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	getNewTip();
                }
            });
    		but_endTip.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                	tippDialog.cancel();
                }
            });
    		// Only the stored preference changes here; tipsOn is read again on the next onCreate.
    		tipBox.setOnCheckedChangeListener(new OnCheckedChangeListener(){
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
    				SharedPreferences.Editor editor = einstellungen.edit();
    				editor.putBoolean("checkboxTips", isChecked);
    			    editor.commit();
    			}     		
    		});
    		tippDialog.setOnCancelListener(new OnCancelListener(){
    			@Override
    			public void onCancel(DialogInterface arg0) {
    				icy.setVisibility(View.INVISIBLE);
    				// The null check keeps repeated cancels from starting a second loop.
    				if (thread==null){
    					thread=new PlayThread(zwischenhandler);
    					thread.setRunning(true);
    					thread.start();
    				}
                	startzeit=System.currentTimeMillis();
                	fragen_anzahl++;
    			}
    			
    		});
    		// The dialog is filled before the first show so it never opens blank.
    		getNewTip();
    		tippDialog.show();
        } else {
        	// Without tips, the loop starts at once and the first question is counted.
        	thread=new PlayThread(zwischenhandler);
        	thread.setRunning(true);
			thread.start();
			startzeit=System.currentTimeMillis();
			fragen_anzahl++;
        }
        // Shown on first launch, where the default is true, and after each caught criminal, which
        // stores true again. The game stays paused until its button is pressed, and the flag is
        // cleared here.
        if (einstellungen.getBoolean("rankjump", true)) {
	        paused=true;
	        final Dialog rankDialog=new Dialog(this);
	        rankDialog.setCancelable(false);
	        rankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        View rankView=inflater.inflate(R.layout.rank, null);
	        ImageView btn_rank_dialog=(ImageView) rankView.findViewById(R.id.btn_rank);
	        TextView txt_rank=(TextView) rankView.findViewById(R.id.txt_rank);
	        TextView txt_nextRank=(TextView) rankView.findViewById(R.id.txt_nextRank);
	        // Ranks 0..4 pick the image and texts; any other stored value leaves the layout's
	        // defaults.
	        switch (einstellungen.getInt("rang", 0)) {
	        	case 0:{
	        		btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_foot_large));
	        		txt_rank.setText(this.getResources().getString(R.string.rank0));
	        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank0));
	        		break;
	        	}
	        	case 1:{
	        		btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_finger_large));
	        		txt_rank.setText(this.getResources().getString(R.string.rank1));
	        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank1));
	        		break;
	        	}
	        	case 2:{
	        		btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_mikroskop_large));
	        		txt_rank.setText(this.getResources().getString(R.string.rank2));
	        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank2));
	        		break;
	        	}
	        	case 3:{
	        		btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_kommissar_large));
	        		txt_rank.setText(this.getResources().getString(R.string.rank3));
	        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank3));
	        		break;
	        	}
	        	case 4:{
	        		btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_sherlock_large));
	        		txt_rank.setText(this.getResources().getString(R.string.rank4));
	        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank4));
	        		break;
	        	}
	        }
	        Button cancel_rank1=(Button) rankView.findViewById(R.id.but_cancel);
	        cancel_rank1.setTypeface(tf_orbi);
	        cancel_rank1.setText(this.getResources().getString(R.string.btn_play));
	        cancel_rank1.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v) {
	            	rankDialog.cancel();
	            	paused=false;
	            }
	        });
	        rankDialog.setContentView(rankView);
	        rankDialog.show();
	        editor.putBoolean("rankjump", false);
		    editor.commit();
	    }
    }
    @Override
	protected void onStart(){
		super.onStart();
	}
	/**
	 * Builds one of four string resource names at runtime: nextInt(4)+1 gives 1..4, so 3 looks up
	 * 'buy_quisr3'. getIdentifier returns 0 for an unknown name, and getString rejects that with
	 * an exception.
	 */
	public String getRandomAd(){
		Random r = new Random();
		int i=r.nextInt(4)+1;
		return this.getResources().getString(this.getResources().getIdentifier("buy_quisr"+i, "string", this.getPackageName()));
	}
	/**
	 * Counts the tip, draws an index other than the last one, and fills header, text and image.
	 * Only tip 3 shows the icy overlay and plays sounds 4 and 7.
	 */
	public void getNewTip(){
		tipps_anzahl++;
        TextView tipHeader=(TextView) tippDialog.findViewById(R.id.tippHeader);
        TextView tipText=(TextView) tippDialog.findViewById(R.id.tippText);
        ImageView tipImage=(ImageView) tippDialog.findViewById(R.id.tip_image);
        Random r = new Random();
        // TIPS must equal the number of cases below, because nextInt(TIPS) yields 0..TIPS-1.
        int newTip=r.nextInt(TIPS);
        while (tipShown==newTip){
    		newTip=r.nextInt(TIPS);
    	}
        tipShown=newTip;
        switch (newTip){
        	case 0:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_joker_header));
        		tipText.setText(this.getResources().getString(R.string.tips_joker));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_joker));
        		break;
        	}
        	case 1:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_time_header));
        		tipText.setText(this.getResources().getString(R.string.tips_time));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_time));
        		break;
        	}
        	case 2:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_answer_header));
        		tipText.setText(this.getResources().getString(R.string.tips_answer));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_answers));
        		break;
        	}
        	case 3:{
        		icy.setVisibility(View.VISIBLE);
        		if (soundOn) {
	        		mSoundManager.playSound(4);
					mSoundManager.playSound(7);
        		}
        		tipHeader.setText(this.getResources().getString(R.string.tips_freeze_header));
        		tipText.setText(this.getResources().getString(R.string.tips_freeze));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.joker_freeze));
        		break;
        	}
        	case 4:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_answerjoker_header));
        		tipText.setText(this.getResources().getString(R.string.tips_answerjoker));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.joker_answer));
        		break;
        	}
        	case 5:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_next_header));
        		tipText.setText(this.getResources().getString(R.string.tips_next));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.joker_question));
        		break;
        	}
        	case 6:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_post_header));
        		tipText.setText(this.getResources().getString(R.string.tips_post));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_post));
        		break;
        	}
        	case 7:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_hs_header));
        		tipText.setText(this.getResources().getString(R.string.tips_hs));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_hs));
        		break;
        	}
        	case 8:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_hall_header));
        		tipText.setText(this.getResources().getString(R.string.tips_hall));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_hall));
        		break;
        	}
        	case 9:{
        		icy.setVisibility(View.INVISIBLE);
        		tipHeader.setText(this.getResources().getString(R.string.tips_flag_header));
        		tipText.setText(this.getResources().getString(R.string.tips_flag));
        		tipImage.setImageDrawable(this.getResources().getDrawable(R.drawable.tips_flag));
        		break;
        	}
        }
	}
	/**
	 * The ids registered here are the ones passed to playSound: 2 right, 3 wrong, 4 freeze, 5
	 * answerjoker, 6 nextquestion, 7 entkommen and 8 jail.
	 */
	private void loadSounds() {
		
		mSoundManager.addSound(2, R.raw.right);
		mSoundManager.addSound(3, R.raw.wrong);
		mSoundManager.addSound(4, R.raw.freeze);
		mSoundManager.addSound(5, R.raw.answerjoker);
		mSoundManager.addSound(6, R.raw.nextquestion);
		mSoundManager.addSound(7, R.raw.entkommen);
		mSoundManager.addSound(8, R.raw.jail);
	}
	/**
	 * Runs one step per running tick. Case 0 scores the finished question and loads the next, case
	 * 2 shows the solution once, and case 10 turns time up into the solution state; other states
	 * do nothing.
	 */
	private void updateGame(){
		switch (gamestate){
			case 0:{			
				fragen_anzahl++;
				// A criminal only appears when none is active. The stored rank picks the
				// threshold, and points above it pause the game, open rankGainDialog and make the
				// next question final; for example, rank 0 with 1600 points beats RANG1. Rank 4
				// has no case, so no criminal appears there.
				if (crime1==false && crime2==false && crime3==false && crime4==false){
					switch (einstellungen.getInt("rang", 0)){
						case 0:{
							if (points>RANG1){
								paused=true;
								ImageView btn_dialog=(ImageView) rankGainView.findViewById(R.id.btn_rank);
						        TextView txt_rank=(TextView) rankGainView.findViewById(R.id.txt_rank);
						        TextView txt_nextRank=(TextView) rankGainView.findViewById(R.id.txt_nextRank);
								btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal1));
								txt_rank.setText(this.getResources().getString(R.string.criminal1));
								txt_nextRank.setText(this.getResources().getString(R.string.rank1crime));
								rankGainDialog.setContentView(rankGainView);
								rankGainDialog.show();
								finalQuestion=true;
								finalAnswers=true;
								crime1=true;
								findViewById(R.id.criminalIV).setVisibility(View.VISIBLE);
								if (soundOn) {
									// musik was created in onResume; it is released before it is
									// replaced so only one player runs.
									musik.release();
									musik = MediaPlayer.create(this, R.raw.crime_music);
									musik.setLooping(true);
									musik.start();
								}
							}
							break;
						}
						case 1:{
							if (points>RANG2){
								paused=true;
								ImageView btn_dialog=(ImageView) rankGainView.findViewById(R.id.btn_rank);
						        TextView txt_rank=(TextView) rankGainView.findViewById(R.id.txt_rank);
						        TextView txt_nextRank=(TextView) rankGainView.findViewById(R.id.txt_nextRank);
								btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal2));
								txt_rank.setText(this.getResources().getString(R.string.criminal2));
								txt_nextRank.setText(this.getResources().getString(R.string.rank2crime));
								rankGainDialog.setContentView(rankGainView);
								rankGainDialog.show();
								finalQuestion=true;
								finalAnswers=true;
								crime2=true;
								ImageView criminal=(ImageView)findViewById(R.id.criminalIV);
								criminal.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal2_large));
								criminal.setVisibility(View.VISIBLE);
								if (soundOn) {
									musik.release();
									musik = MediaPlayer.create(this, R.raw.crime_music);
									musik.setLooping(true);
									musik.start();
								}
							}
							break;
						}
						case 2:{
							if (points>RANG3){
								paused=true;
								ImageView btn_dialog=(ImageView) rankGainView.findViewById(R.id.btn_rank);
						        TextView txt_rank=(TextView) rankGainView.findViewById(R.id.txt_rank);
						        TextView txt_nextRank=(TextView) rankGainView.findViewById(R.id.txt_nextRank);
								btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal3));
								txt_rank.setText(this.getResources().getString(R.string.criminal3));
								txt_nextRank.setText(this.getResources().getString(R.string.rank3crime));
								rankGainDialog.setContentView(rankGainView);
								rankGainDialog.show();
								finalQuestion=true;
								finalAnswers=true;
								crime3=true;
								ImageView criminal=(ImageView)findViewById(R.id.criminalIV);
								criminal.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal3_large));
								criminal.setVisibility(View.VISIBLE);
								if (soundOn) {
									musik.release();
									musik = MediaPlayer.create(this, R.raw.crime_music);
									musik.setLooping(true);
									musik.start();
								}
							}
							break;
						}
						case 3:{
							if (points>RANG4){
								paused=true;
								ImageView btn_dialog=(ImageView) rankGainView.findViewById(R.id.btn_rank);
						        TextView txt_rank=(TextView) rankGainView.findViewById(R.id.txt_rank);
						        TextView txt_nextRank=(TextView) rankGainView.findViewById(R.id.txt_nextRank);
								btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal4));
								txt_rank.setText(this.getResources().getString(R.string.criminal4));
								txt_nextRank.setText(this.getResources().getString(R.string.rank4crime));
								rankGainDialog.setContentView(rankGainView);
								rankGainDialog.show();
								finalQuestion=true;
								finalAnswers=true;
								crime4=true;
								ImageView criminal=(ImageView)findViewById(R.id.criminalIV);
								criminal.setImageDrawable(this.getResources().getDrawable(R.drawable.criminal4_large));
								criminal.setVisibility(View.VISIBLE);
								if (soundOn) {
									musik.release();
									musik = MediaPlayer.create(this, R.raw.crime_music);
									musik.setLooping(true);
									musik.start();
								}
							}
							break;
						}
					}
				}
				richtigBox.setVisibility(View.INVISIBLE);
				userAnswers.clear();
				// Level and multiplier only change after a question finished without a mistake.
				if (!somethingsWrong){
					// Example: the third clean question raises level 0 to 1 when the fourth loads,
					// and questionsAnswered starts again at 0.
					if (questionsAnswered>=LEVEL_ANSWERS){
						level++;
						infoBox.clearAnimation();
					    infoBox.setVisibility(View.VISIBLE);
					    Animation info;
					    if (effectsOn) {
					    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.info);
					    } else {
					    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
					    }
					    info.setAnimationListener(new AnimationListener(){

							@Override
							public void onAnimationEnd(Animation arg0) {
								if (effectsOn){
									Animation infoout=AnimationUtils.loadAnimation(getBaseContext(), R.anim.infoout);
									infoout.setFillAfter(true);
									infoBox.clearAnimation();
									infoBox.startAnimation(infoout);
								} else {
									infoBox.setVisibility(View.INVISIBLE);
								}
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
					    });
					    infoBox.setText(level+". "+this.getResources().getString(R.string.lupe));
					    infoBox.startAnimation(info);
					    lupenBox.setText(": "+level);
						questionsAnswered=0;
					}
					// These are exact matches, so the multiplier steps up when the streak reaches
					// 3, 5, 7 or 9 and then holds. A streak of 10 keeps x5 until a mistake.
					if (inaRow==3){
						setMulti(3,2);
					}
					if (inaRow==5){
						setMulti(5,3);
					}
					if (inaRow==7){
						setMulti(7,4);
					}
					if (inaRow==9){
						setMulti(9,5);
					}
				} else {
					// A mistake drops the streak and multiplier back to their start values and
					// hides the badge.
					inaRow=0;
					multiplikator=1;
					multiplikatorTV.setVisibility(View.INVISIBLE);
				}
				// Example: level 2 at x3 gives 300+100 = 400.
				questionPoints=multiplikator*100+level*50;
				answersOut=0;
				// answered and answersOut start at 0 for each question, because both are compared
				// with its right-answer count.
				answered=0;
				somethingsWrong=false;
				activeQuestion=getNextSQLiteQuestion();
				fragenBox.setText(activeQuestion.frage);
		        if (activeQuestion.antwort.size()>4) {
		        	activeQuestion.antwort=orderAnswers(activeQuestion.antwort);
		        }
				showedAnswers.clear();
				//--fill the answer fields
				for (int i=0;i<4;i++){
					antwortFeld[i].setText(answerWithoutPoint(activeQuestion.antwort.get(i)));
					antwortFeld[i].setClickable(true);
					showedAnswers.add(activeQuestion.antwort.get(i));
				}
				setBackAntworten();
				// gamestate 1 has no case in updateGame, so from here the question just runs on
				// the clock.
				gamestate=1;
				break;
			}
			case 2:{
				rightFreeze=true;
				// The solution view is built on the first tick only. After that stateTicker keeps
				// counting until a wrong click or time up resets it.
				if (stateTicker==0){
					antwortenAusblenden();
					// Shows the right answers the user did not pick, one per line.
					richtigBox.setText(richtigeAntworten());
					richtigBox.setVisibility(View.VISIBLE);
					RelativeLayout jokers=(RelativeLayout) findViewById(R.id.jokers);
					jokers.setVisibility(View.INVISIBLE);
					weiterTextCon.setVisibility(View.VISIBLE);
					if (activeQuestion.link!=null){
						SpannableString spanString;
						if (activeQuestion.name!=null) {
							spanString = new SpannableString(activeQuestion.name);
							spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
						} else {
							spanString = new SpannableString(activeQuestion.link);
							spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
						}
					}
				
					// Starts the pulsing prompt, which the screen tap clears.
					weiterText.startAnimation(fadeIn);	
				}
				stateTicker++;
				break;
			}
			// Marks the timed-out question as final, so the tap after the solution opens the
			// stats.
			case 10:{
				finalQuestion=true;
				finalAnswers=true;
				stateTicker=0;
				gamestate=2;
				break;
			}
		}
	}
	/**
	 * row only appears in the banner text, while the multiplier becomes multi. The banner fades
	 * out after its animation, or is hidden at once without effects.
	 */
	private void setMulti(int row, int multi) {
		multiplikator=multi;
		multiplikatorTV.setText("x"+multi);
		multiplikatorTV.setVisibility(View.VISIBLE);
		multiBox.clearAnimation();
	    multiBox.setText(row+" in a Row -> x"+multi);
	    multiBox.setVisibility(View.VISIBLE);
	    Animation info;
	    if (effectsOn) {
	    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.info);
	    } else {
	    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
	    }
	    info.setAnimationListener(new AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				if (effectsOn){
					Animation infoout=AnimationUtils.loadAnimation(getBaseContext(), R.anim.infoout);
					infoout.setFillAfter(true);
					multiBox.clearAnimation();
					multiBox.startAnimation(infoout);
				} else {
					multiBox.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
	    });
	    multiBox.startAnimation(info);
	}
	/**
	 * Keeps the list when one of the first four entries is marked right. Otherwise it swaps the
	 * first marked entry from index 4 on with a random slot 0..3; for example, a right answer at 6
	 * and a draw of 2 swaps entries 2 and 6. The list is changed in place and returned.
	 */
	private ArrayList<String> orderAnswers(ArrayList<String> antwort) {
		for (int i=0; i<4;i++){
			if (antwort.get(i).startsWith(".")){
				return antwort;
			}
		}
		// swap a right answer into the first four places
		for (int i=4; i<antwort.size();i++){
			if (antwort.get(i).startsWith(".")){
				String tausch;
				Random r = new Random();
				int a=r.nextInt(4);
				tausch=antwort.get(a);
				antwort.set(a, antwort.get(i));
				antwort.set(i, tausch);
				return antwort;
			}
		}
		return null;
	}
	/**
	 * Starts at 1 and adds one for every marked answer whose plain text is not in userAnswers, so
	 * two right answers with one picked returns 2.
	 */
	public int richtigeAntwortAnzahl(ArrayList<String> userAnswers2) {
		Log.w(this.toString(), userAnswers2.toString());
		int z=1;
		for (int i=0; i<activeQuestion.antwort.size(); i++) {
			if (activeQuestion.antwort.get(i).startsWith(".") && !userAnswers.contains(answerWithoutPoint(activeQuestion.antwort.get(i)))) {
				z++;
			}
		}
		return z;
	}
	/**
	 * Clears any running animation on each bound button and on its RelativeLayout parent before
	 * hiding both.
	 */
	public void antwortenAusblenden() {
		for (int i=0;i<8;i++){
			if (antwortFeld[i]!=null){
				antwortFeld[i].clearAnimation();
				antwortFeld[i].setVisibility(View.INVISIBLE);
				RelativeLayout tvP=(RelativeLayout) antwortFeld[i].getParent();
				tvP.clearAnimation();
				tvP.setVisibility(View.INVISIBLE);
			}	
		}
	}
	/**
	 * Joins the plain text of each right answer that was not picked, one per line, and drops the
	 * final newline. The result is empty when every right answer was picked.
	 */
	public String richtigeAntworten() {
		String righty="";
		Log.i(this.toString(), userAnswers.toString());
		for (int i=0; i<activeQuestion.antwort.size(); i++) {
			if (activeQuestion.antwort.get(i).startsWith(".") && !userAnswers.contains(answerWithoutPoint(activeQuestion.antwort.get(i)))) {
				righty=righty+answerWithoutPoint(activeQuestion.antwort.get(i))+"\n";
			}
		}
		if (righty.endsWith("\n")) {
			righty= righty.substring(0, righty.length()-1);
		}
		return righty;
	}
	/**
	 * Makes buttons 0..3 and their parents visible again with white text after the answer
	 * animations, and empties currentAnswersOut for the new question.
	 */
	public void setBackAntworten(){
		for (int i=0;i<4;i++){
			if (antwortFeld[i]!=null){
				antwortFeld[i].setTextColor(Color.WHITE);
				RelativeLayout tvP=(RelativeLayout) antwortFeld[i].getParent();
				tvP.clearAnimation();
				antwortFeld[i].setVisibility(View.VISIBLE);
				tvP.setVisibility(View.VISIBLE);
				currentAnswersOut.clear();
			}
		}		
	}
	/**
	 * Runs on every running tick unless a criminal is active. It sizes both bars, starts time up
	 * once the bar is used up, and picks the bar colour.
	 */
	private void updateZeitbalken(){
		LayoutParams params= (LayoutParams) zeitbalken.getLayoutParams();
		LayoutParams params2= (LayoutParams) zeitbalken2.getLayoutParams();
		int balkenbreite=dm.widthPixels;
		// Width of the used-up part of the bar. The full time is TIME_FAKTOR shrunk by 8% per
		// level: at level 0 the bar empties after 140 ticks, at level 5 after 140*0.6 = 84.
		// Example: width 480, level 0, ticker 70 gives a margin of 240, half the bar. From level
		// 13 on the factor would be negative, so the bar keeps level 12's time.
		int marginRight=(int) (balkenbreite*(ticker/(TIME_FAKTOR*(1-Math.min(level, 12)*LEVEL_FAKTOR))));
		params.rightMargin=marginRight;
		params2.rightMargin=marginRight;
		// finalQuestion stops repeats: updateGame runs right after this in the same tick, and its
		// case 10 sets the flag, so the banner appears once.
		if (marginRight>=balkenbreite && finalQuestion==false){
			infoBox.setText("TIME'S UP");
			infoBox.clearAnimation();
		    infoBox.setVisibility(View.VISIBLE);
		    Animation info;
		    if (effectsOn) {
		    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.info);
		    } else {
		    	info=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
		    }
		    info.setAnimationListener(new AnimationListener(){
				@Override
				public void onAnimationEnd(Animation arg0) {
					if (effectsOn){
						Animation infoout=AnimationUtils.loadAnimation(getBaseContext(), R.anim.infoout);
						infoout.setFillAfter(true);
						infoBox.clearAnimation();
						infoBox.startAnimation(infoout);
					} else {
						infoBox.setVisibility(View.INVISIBLE);
					}
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationStart(Animation animation) {		
				}
		     });
		     infoBox.startAnimation(info);
		     gamestate=10;
		}
		// A right-answer bonus can drive ticker below zero; resetting it here lets the next tick
		// start from a full bar.
		if (marginRight<0){
			ticker=0;
		}
		zeitbalken.setLayoutParams(params);
		zeitbalken2.setLayoutParams(params2);
    	// Under the freeze joker the colour stays as it was. Otherwise less than a third used is
    	// green, more than 66% is red, and yellow is in between; at width 480 the bar is green
    	// below 160 and red above 316.8.
    	if (freezer==false){
    		if (marginRight<balkenbreite/3){
    			zeitbalken.setBackgroundColor(Color.GREEN);
    			zeitbalken2.setBackgroundColor(Color.GREEN);
    		}else if (marginRight>balkenbreite*0.66f){
    			zeitbalken.setBackgroundColor(Color.RED);
    			zeitbalken2.setBackgroundColor(Color.RED);
    		}else{
    			zeitbalken.setBackgroundColor(Color.YELLOW);
    			zeitbalken2.setBackgroundColor(Color.YELLOW);
    		}
    	}
	}
	
	/**
	 * One listener exists per answer button, so its backchecker and the AnswerAnimationListener
	 * instances it creates belong to that button alone.
	 */
	class AntwortClickListener implements View.OnClickListener {
		public boolean backchecker=false;
		/**
		 * Disables the button first so one answer is counted once. Clicks are ignored once as many
		 * answers were given as the question has right ones.
		 */
		public void onClick(View v) {
			v.setClickable(false);
			if (answered<getAllRights(activeQuestion.antwort)){
				answered++;
				Button a=(Button) v;
				userAnswers.add((String) a.getText());
				if (checkAnswer(a)){
					// Only the click that reaches the right-answer count with no earlier mistake
					// marks the question solved. Example: with two right answers, picking both
					// gives one '1' entry and one step of streak and level progress.
					if (answered>=getAllRights(activeQuestion.antwort) && somethingsWrong==false){
							questionsAnswered++;
							inaRow++;
							qList.add(new BasicNameValuePair(Integer.toString(activeQuestion.id),"1"));
							Log.i(this.toString(), qList.toString());
					}
					if (soundOn) {
						mSoundManager.playSound(2);
					}
					// Swaps the first light for a green one, keeping the row's length equal to the
					// right-answer count.
					lightRow.removeViewAt(0);
					ImageView rightLight=new ImageView(getBaseContext());
					rightLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_green));
					lightRow.addView(rightLight,TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
					a.setTextColor(Color.GREEN);
					Animation r;
					if (effectsOn){
						r=AnimationUtils.loadAnimation(getBaseContext(), R.anim.right_answer);
						Interpolator i = new AnticipateInterpolator();
						r.setInterpolator(i);
						r.reset();
					}else{
						r=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
					}
					// nextGameState 0 only selects the right-answer return animation when this
					// button is refilled.
					r.setAnimationListener(new AnswerAnimationListener(0,a));
					RelativeLayout aP = (RelativeLayout) a.getParent();
					aP.clearAnimation();
					aP.startAnimation(r);
					if (a.equals(antwortFeld[0])){
						Log.i(this.toString(), "Ani1running");
						animation1Running=true;
					}
					if (a.equals(antwortFeld[1])){
						animation2Running=true;
					}
					if (a.equals(antwortFeld[2])){
						animation3Running=true;
					}
					if (a.equals(antwortFeld[3])){
						animation4Running=true;
					}
					currentAnswersOut.add(a);
					if (finalQuestion==false){
						// The bonus gives back 30% of the 140-tick bar, 42 ticks. A result below
						// zero is clamped to 0 by updateZeitbalken.
						ticker=(int)(ticker-TIME_FAKTOR*RIGHT_FAKTOR);
					}
					// The button briefly shows the points earned before it is refilled or hidden.
					a.setText("+"+questionPoints);
					// noPoints is set while the placeholder question is shown.
					if (!noPoints){
						points=points+questionPoints;
					}
					myPoints.setText(""+points);
				} else {
					if (soundOn) {
						mSoundManager.playSound(3);
					}
					// Every wrong click logs '0' for the question, even after earlier right
					// clicks.
					qList.add(new BasicNameValuePair(Integer.toString(activeQuestion.id),"0"));
					Log.i(this.toString(), qList.toString());
					lightRow.removeViewAt(0);
					ImageView rightLight=new ImageView(getBaseContext());
					rightLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_red));
					lightRow.addView(rightLight,TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
					somethingsWrong=true;
					a.setTextColor(Color.RED);
					Animation r;
					if (effectsOn){
						r=AnimationUtils.loadAnimation(getBaseContext(), R.anim.wrong_answer);
						Interpolator i = new AnticipateInterpolator();
						r.setInterpolator(i);
						r.reset();
					}else{
						r=AnimationUtils.loadAnimation(getBaseContext(), R.anim.leer);
					}
					// Resetting stateTicker makes gamestate 2 build the solution view on its first
					// tick.
					stateTicker=0;
					r.setAnimationListener(new AnswerAnimationListener(2,a));
					// Under the freeze joker a wrong answer costs neither points nor time.
					// Otherwise it costs 10 points and, outside a final question, 20 ticks, which
					// at level 0 is a seventh of the bar.
					if (freezer==false){
						a.setText("-time");
						points=points-10;
						if (finalQuestion==false){
							ticker=ticker+20;
						}
					} else {
						a.setText("");
					}
					// Points never go below 0, so a wrong answer at 5 points leaves 0.
					if (points<0){
						points=0;
					}
					myPoints.setText(""+points);
					RelativeLayout aP = (RelativeLayout) a.getParent();
					aP.clearAnimation();
					aP.startAnimation(r);
					if (a.equals(antwortFeld[0])){
						animation1Running=true;
					}
					if (a.equals(antwortFeld[1])){
						animation2Running=true;
					}
					if (a.equals(antwortFeld[2])){
						animation3Running=true;
					}
					if (a.equals(antwortFeld[3])){
						animation4Running=true;
					}
					currentAnswersOut.add(a);
				}	
			}
		}
		/**
		 * An answer is right exactly when '.'+text is in the list. Wrong answers are stored
		 * unmarked, so their text never matches with the mark added.
		 */
		private boolean checkAnswer(TextView v) { 
			String answer=(String) v.getText();
			answer="."+answer;
			if (activeQuestion.antwort.contains(answer)) {
				return true;
			} else {
				return false;
			}
		}
		/**
		 * Runs after each clicked answer's animation. While fewer animations have ended than the
		 * question has right answers, the button gets a further answer from the list; when the
		 * counts meet, the question ends.
		 */
		class AnswerAnimationListener implements AnimationListener{
			int nextGameState;
			Button tv;
			public AnswerAnimationListener(int nextGameState,Button a){
				this.nextGameState=nextGameState;
				tv=a;
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				do {
					Log.d("AnswerAnimationListener", "waiting for backchecker...");
				} while(backchecker==true);
				backchecker=true;
				answersOut++;
				Log.i(getBaseContext().toString(), "ANSWERS OUT: "+answersOut+" allRights: "+getAllRights(activeQuestion.antwort));
				// Example with three right answers: the first two animation ends refill their
				// buttons, and the third ends the question.
				if (answersOut<getAllRights(activeQuestion.antwort)) {
					backchecker=true;
					tv.setTextColor(Color.WHITE);
					tv.clearAnimation();
					Animation back=null;
					// The return animation exists only with effects. Without them back stays null
					// and is never started.
					if (effectsOn) {
						if (nextGameState==0) {
							back=AnimationUtils.loadAnimation(getBaseContext(), R.anim.right_answer_back);
						} else {
							back=AnimationUtils.loadAnimation(getBaseContext(), R.anim.wrong_answer_back);
						}
						back.reset();
					}
					
					// Tries entries from index answersOut+3+offset, which is the first entry after
					// the four placed at load plus one per earlier refill, and moves one further
					// per pass. A candidate is kept when some button now shows a right answer and
					// the candidate was never placed before. Past the end of the list the button
					// is hidden and emptied, and the loop is left through the caught index
					// exception.
					try{
						boolean onetrue=false;	
						int offset=0;
						while(onetrue==false){
							
							if (answersOut+3+offset<activeQuestion.antwort.size()) {
								tv.setText(answerWithoutPoint(activeQuestion.antwort.get(answersOut+3+offset)));
							} else {
								//setze alle leeren Felder auf ignore					
								tv.setVisibility(View.INVISIBLE);
								tv.setText("");
								onetrue=true;
							}
							for (int i=0; i<4; i++) {
								String antwort="."+antwortFeld[i].getText();
								if (activeQuestion.antwort.contains(antwort)) {
									onetrue=true;
								}
							}
							// A candidate already placed on a button is rejected even when a right
							// answer is visible.
							if (showedAnswers.contains(activeQuestion.antwort.get(answersOut+3+offset)) ) {
								onetrue=false;
							}
							// offset moves forward and steps back on acceptance, so the index
							// recorded in showedAnswers is the accepted one.
							offset++;
							if (onetrue) {
								offset--;
								showedAnswers.add(activeQuestion.antwort.get(answersOut+3+offset));
								if (effectsOn){
									RelativeLayout tvP=(RelativeLayout) tv.getParent();
									tvP.startAnimation(back);
								}
								currentAnswersOut.remove(tv);
							}
						}
					}catch (Exception e){
						Log.e(this.toString(), "INDEX OUT OF BOUNDS");
					}
					// The refilled button takes clicks again; if it was hidden, its empty text is
					// never shown.
					tv.setClickable(true);
					backchecker=false;
				}else{
					backchecker=false;
					
					// A mistake leads to the solution in gamestate 2. An active criminal escapes,
					// which clears rankJump, plays sound 7 and returns to the background music.
					if (somethingsWrong==true){
						if (crime1 || crime2 || crime3 || crime4) {
							rankJump=false;
							if (soundOn) {
								mSoundManager.playSound(7);
								musik.release();
								musik = MediaPlayer.create(getBaseContext(), R.raw.bg_music);
								musik.setLooping(true);
								musik.start();
							}
							Toast.makeText(getBaseContext(), getResources().getString(R.string.ciminalEscaped), Toast.LENGTH_LONG).show();
						}
						gamestate=2;
						if (reportBreak){
							reportDialog.show();
							paused=true;
						}
					}else{
						// A clean finish loads the next question, or ends the round on a final
						// question. If a criminal was caught, the rankjump preference is set first
						// and the prison animation plays, and the stats open when it ends.
						if(reportBreak){
							reportDialog.show();
							paused=true;
							gamestate=98;
						}else{
							if (finalQuestion==false){
								gamestate=0;
							}else{
								finalQuestion=false;
								finalAnswers=false;
								if (crime1 || crime2 || crime3 || crime4) {
									rankJump=true;
									SharedPreferences.Editor editor = einstellungen.edit();
									// Makes onCreate show the rank dialog again on the next
									// launch.
									editor.putBoolean("rankjump", true);
									editor.commit();
									//erst animation und danach showstats
									Animation bars=AnimationUtils.loadAnimation(getBaseContext(), R.anim.bars);
									// FillAfter keeps the prison bars on screen after the
									// animation until a new round hides them.
									bars.setFillAfter(true);
									ImageView prison=(ImageView) findViewById(R.id.prison);
									prison.clearAnimation();
									prison.setVisibility(View.VISIBLE);
									bars.setAnimationListener(new AnimationListener(){
										@Override
										public void onAnimationEnd(
												Animation arg0) {
											showStats();
											gamestate=99;
										}
										@Override
										public void onAnimationRepeat(
												Animation arg0) {
										}
										@Override
										public void onAnimationStart(
												Animation arg0) {
										}
									});
									prison.startAnimation(bars);
									if (soundOn) {
										mSoundManager.playSound(8);
										musik.release();
										musik = MediaPlayer.create(getBaseContext(), R.raw.crime_solved);
										musik.setLooping(true);
										musik.start();
									}
								} else {
									showStats();
									gamestate=99;
								}
							}
						}
					}
				}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		}		
	}
	//----------level dialog onclicks------------
	class NextRoundOnClickListener implements View.OnClickListener {
		/**
		 * Resets all round state, restores the jokers from preferences and closes the dialog;
		 * gamestate 0 on the next tick then loads a new question. A PlayThread is created only
		 * when none exists.
		 */
		public void onClick(View v) {
			if(thread==null){
				thread=new PlayThread(zwischenhandler);
				thread.setRunning(true);
			}
			finalQuestion=false;
			finalAnswers=false;
			paused=false;
			gamestate=0;
			ticker=0;
			points=0;
			level=0;
			crime1=false;
			crime2=false;
			crime3=false;
			crime4=false;
			rankJump=false;
			if (soundOn) {
				musik.release();
				musik = MediaPlayer.create(getBaseContext(), R.raw.bg_music);
				musik.setLooping(true);
				musik.start();
			}
			TextView aktuellerRang=(TextView) addView.findViewById(R.id.txt_aktuellerRang);
			aktuellerRang.setText(SinglePlayerView.this.getResources().getString(R.string.aktuellerRang));
			findViewById(R.id.criminalIV).setVisibility(View.INVISIBLE);
			ImageView prison=(ImageView) findViewById(R.id.prison);
			prison.clearAnimation();
			prison.setVisibility(View.INVISIBLE);
			lupenBox.setText(": "+level);
			infoBox.setText(level+". "+SinglePlayerView.this.getResources().getString(R.string.lupe));
			weiterTextCon.setVisibility(View.INVISIBLE);
			inaRow=0;
			questionsAnswered=0;
			multiplikator=1;
			multiplikatorTV.setVisibility(View.INVISIBLE);
			questionPoints=level*100*multiplikator;
			ticker = (int) (dm.widthPixels*START_DEFIZIT);
			freezeTimer=0;
			// Set on purpose so the first load of the round takes the mistake branch and resets
			// streak and multiplier instead of checking the level.
			somethingsWrong=true;
			for (int i=0;i<3;i++){		
				jokers[i].setVisibility(View.VISIBLE);
			}
			// Joker containers follow the stored counts, which purchases in the round dialog may
			// have changed.
			if (einstellungen.getInt("freezeJoker", 0)==0){
				findViewById(R.id.jokerfreezeCon).setVisibility(View.INVISIBLE);
			}else{
				jokerfreeze_anzahl.setText(""+einstellungen.getInt("freezeJoker", 0));
				findViewById(R.id.jokerfreezeCon).setVisibility(View.VISIBLE);
			}	
			if (einstellungen.getInt("answerJoker", 0)==0){
				findViewById(R.id.jokeranswerCon).setVisibility(View.INVISIBLE);
			}else{
				jokeranswer_anzahl.setText(""+einstellungen.getInt("answerJoker", 0));
				findViewById(R.id.jokeranswerCon).setVisibility(View.VISIBLE);
			}
			if (einstellungen.getInt("questionJoker", 0)==0){
				findViewById(R.id.jokerquestionCon).setVisibility(View.INVISIBLE);
			}else{
				jokerquestion_anzahl.setText(""+einstellungen.getInt("questionJoker", 0));
				findViewById(R.id.jokerquestionCon).setVisibility(View.VISIBLE);
			}
			adTimer=0;
			// The ad wait in zwischenhandler makes this button clickable again after the next
			// showStats.
			but_next.setClickable(false);
			myPoints.setText("0");
			startzeit=System.currentTimeMillis();
			next_anzahl=fifty_anzahl=freeze_anzahl=fragen_anzahl=tipps_anzahl=0;
			firstRankCall=true;
			alert.cancel();
		}
	}
	class SkipAdOnClickListener implements View.OnClickListener {
		/**
		 * Pushes adTimer past AD_TIME so the next tick ends the wait, and puts the normal
		 * next-round listener back on but_next.
		 */
		public void onClick(View v) {
			adTimer=AD_TIME+1;
			but_next.setOnClickListener(new NextRoundOnClickListener());
		}
	}
	/**
	 * Resetting ticker to 0 refills the bar and starts the freeze. The stock is lowered in
	 * preferences, and the joker is hidden when it reaches zero.
	 */
	public void onJokerFreezeClick(View v) {
		// When no freeze joker is stored, this only shows a toast.
		if (einstellungen.getInt("freezeJoker", 0)>0){
			if (soundOn) {
				mSoundManager.playSound(4);
			}
			ticker=0;
			freezer=true;
			// freezeTimer restarts at 0, so the full 21-tick freeze applies even if a freeze was
			// already running.
			freezeTimer=0;
			if (effectsOn){
				icy.setVisibility(View.VISIBLE);
			}
			SharedPreferences.Editor editor = einstellungen.edit();
			editor.putInt("freezeJoker", einstellungen.getInt("freezeJoker", 0)-1);
			editor.commit();	
			
			// Reads the count back after the commit: 1 becomes 0 and hides the joker, while 3
			// leaves 2 on the badge.
			if (einstellungen.getInt("freezeJoker", 0)==0){
				RelativeLayout freezeCon=(RelativeLayout)findViewById(R.id.jokerfreezeCon);
				freezeCon.setVisibility(View.INVISIBLE);
			}else{
				jokerfreeze_anzahl.setText(""+einstellungen.getInt("freezeJoker", 0));
			}
		}else{
			Toast.makeText(this, "not available", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Removes up to two wrong answers. Slots whose text equals an unmarked list entry count as
	 * wrong, and random draws of 0..3 take them until two are out or none remain, so with one
	 * wrong answer on screen only that one goes.
	 */
	public void onJokerAnswerClick(View v) {
		if (einstellungen.getInt("answerJoker", 0)>0){
			fifty_anzahl++;
			if (soundOn) {
				mSoundManager.playSound(5);
			}
			ArrayList<Integer> falsche=new ArrayList<Integer>();
			ArrayList<Integer> throwOut=new ArrayList<Integer>();
			for (int i=0; i<4; i++) {
				if (activeQuestion.antwort.contains(antwortFeld[i].getText())){
					falsche.add(i);
				}
				
			}
			Random r=new Random();
			int q;
			Log.i(this.toString(), "falsche: "+falsche.toString());
			do {
				Log.i(this.toString(), "Searching wrong answers");
				q=r.nextInt(4);
				if (falsche.contains(q)) {
					throwOut.add(q);
					falsche.remove(falsche.indexOf(q));
				}
			}while (throwOut.size()<2 && !falsche.isEmpty());
			Log.i(this.toString(), "out: "+throwOut.toString());
			for (int i=0;i<throwOut.size();i++) {
				TextView a=antwortFeld[throwOut.get(i)];
				a.setTextColor(Color.RED);
				// With effects, the parent plays wrong_answer and the button is made unclickable;
				// without effects the button is hidden instead.
				if (effectsOn){
					Animation outAni=AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.wrong_answer);
					Interpolator outInter = new AnticipateInterpolator();
					outAni.setInterpolator(outInter);
					outAni.reset();
					RelativeLayout aP = (RelativeLayout) a.getParent();
					aP.clearAnimation();
					aP.startAnimation(outAni);
					a.setClickable(false);
				}else{
					a.setVisibility(View.INVISIBLE);
				}
			}
			SharedPreferences.Editor editor = einstellungen.edit();
			editor.putInt("answerJoker", einstellungen.getInt("answerJoker", 0)-1);
			editor.commit();
			
			if (einstellungen.getInt("answerJoker", 0)==0){
				findViewById(R.id.jokeranswerCon).setVisibility(View.INVISIBLE);
			}else{
				jokeranswer_anzahl.setText(""+einstellungen.getInt("answerJoker", 0));
			}
		}else{
			Toast.makeText(this, "not available", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Skips to a new question through gamestate 0 unless the question is final. The current
	 * question's somethingsWrong flag still decides the streak handling at the next load.
	 */
	public void onJokerQuestionClick(View v) {
		if (einstellungen.getInt("questionJoker", 0)>0){
			next_anzahl++;
			if (soundOn) {
				mSoundManager.playSound(6);
			}
			if (finalQuestion==false){
				gamestate=0;
			}		
			SharedPreferences.Editor editor = einstellungen.edit();
			editor.putInt("questionJoker", einstellungen.getInt("questionJoker", 0)-1);
			editor.commit();
			
			if (einstellungen.getInt("questionJoker", 0)==0){
				findViewById(R.id.jokerquestionCon).setVisibility(View.INVISIBLE);
			}else{
				jokerquestion_anzahl.setText(""+einstellungen.getInt("questionJoker", 0));
			}
		}else{
			Toast.makeText(this, "not available", Toast.LENGTH_SHORT).show();
		}	
	}
	public void setPoints(int p) {
		myPoints.setText(""+p);
	}
	/**
	 * Ends the round: it pauses, starts the ad wait and writes the total. With rankJump set, the
	 * stored rank rises one step if the points beat its threshold. Then the round dialog is shown,
	 * the level is added to lupen, and the joker buy buttons are wired.
	 */
	private void showStats() {
		paused = true;
		waitForAd=true;
		TextView punkte = (TextView) addView.findViewById(R.id.txt_points);	
		punkte.setText(points+" "+this.getResources().getString(R.string.points));
		ImageView btn_dialog=(ImageView) addView.findViewById(R.id.btn_rank);
		// Example: rank 1 with 5200 points beats RANG2, so rang becomes 2 and the dialog shows the
		// new-rank text.
		if (rankJump){
			switch (einstellungen.getInt("rang", 0)) {
				case 0:{
					if (points>RANG1) {	
						SharedPreferences.Editor editor = einstellungen.edit();
						editor.putInt("rang", 1);
						editor.commit();
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_finger));
						TextView aktuellerRang=(TextView) addView.findViewById(R.id.txt_aktuellerRang);
						aktuellerRang.setText(SinglePlayerView.this.getResources().getString(R.string.neuerRang)	);
					}else{
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_foot));
					}
					break;
				}
				case 1:{
					if (points>RANG2) {	
						SharedPreferences.Editor editor = einstellungen.edit();
						editor.putInt("rang", 2);
						editor.commit();
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_mikroskop));
						TextView aktuellerRang=(TextView) addView.findViewById(R.id.txt_aktuellerRang);
						aktuellerRang.setText(SinglePlayerView.this.getResources().getString(R.string.neuerRang)	);
					}else{
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_finger));
					}
					break;
				}
				case 2:{
					if (points>RANG3) {	
						SharedPreferences.Editor editor = einstellungen.edit();
						editor.putInt("rang", 3);
						editor.commit();
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_kommissar));
						TextView aktuellerRang=(TextView) addView.findViewById(R.id.txt_aktuellerRang);
						aktuellerRang.setText(SinglePlayerView.this.getResources().getString(R.string.neuerRang)	);
					}else{
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_mikroskop));
					}
					break;
				}
				case 3:{
					if (points>RANG4) {	
						SharedPreferences.Editor editor = einstellungen.edit();
						editor.putInt("rang", 4);
						editor.commit();
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_sherlock));
						TextView aktuellerRang=(TextView) addView.findViewById(R.id.txt_aktuellerRang);
						aktuellerRang.setText(SinglePlayerView.this.getResources().getString(R.string.neuerRang)	);
					}else{
						btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_kommissar));
					}
					break;
					
				}
				case 4:{
					btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_sherlock));
					break;
				}
			}	
		}
		// A new rank dialog is made on each call and opened by tapping the rank image. The switch
		// below reads the rank after any promotion above.
		final Dialog rankDialog=new Dialog(this);
        rankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater=LayoutInflater.from(this);
		View rankView=inflater.inflate(R.layout.rank, null);
		ImageView btn_rank_dialog=(ImageView) rankView.findViewById(R.id.btn_rank);
        TextView txt_rank=(TextView) rankView.findViewById(R.id.txt_rank);
        TextView txt_nextRank=(TextView) rankView.findViewById(R.id.txt_nextRank);
		switch (einstellungen.getInt("rang", 0)) {
			case 0:{
				btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_foot_large));
				btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_foot));
        		txt_rank.setText(this.getResources().getString(R.string.rank0));
        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank0));
        		break;
			}
			case 1:{
				btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_finger_large));
				btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_finger));
        		txt_rank.setText(this.getResources().getString(R.string.rank1));
        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank1));
        		break;
			}
			case 2:{
				btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_mikroskop_large));
				btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_mikroskop));
        		txt_rank.setText(this.getResources().getString(R.string.rank2));
        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank2));
        		break;
			}
			case 3:{
				btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_kommissar_large));
				btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_kommissar));
        		txt_rank.setText(this.getResources().getString(R.string.rank3));
        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank3));
        		break;
			}
			case 4:{
				btn_rank_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_sherlock_large));
				btn_dialog.setImageDrawable(this.getResources().getDrawable(R.drawable.btn_sherlock));
        		txt_rank.setText(this.getResources().getString(R.string.rank4));
        		txt_nextRank.setText(this.getResources().getString(R.string.nextrank4));
        		break;
			}
		}
        Button cancel_rank=(Button) rankView.findViewById(R.id.but_cancel);
        Typeface tf_orbi=Typeface.createFromAsset(getAssets(),"fonts/Orbitron-Medium.ttf");
		cancel_rank.setTypeface(tf_orbi);
		cancel_rank.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	rankDialog.cancel();
            }
        });
		rankDialog.setContentView(rankView);
		btn_dialog.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				rankDialog.show();
			}
		});
		//---layout fertig--------
		alert.show();
		SharedPreferences.Editor editor = einstellungen.edit();
		// One lupe is earned per level reached, so a round ending at level 4 adds 4.
		int lupen=einstellungen.getInt("lupen", 0)+level;
		editor.putInt("lupen", lupen);
		editor.commit();	
		final TextView lupenGesamt=(TextView) addView.findViewById(R.id.lupenGesamt);
		lupenGesamt.setText(": "+lupen);
		final TextView jokerFreezeAnzahl=(TextView) addView.findViewById(R.id.jokerfreeze_anzahl);
		jokerFreezeAnzahl.setText(""+einstellungen.getInt("freezeJoker", 0));
		final TextView jokerAnswerAnzahl=(TextView) addView.findViewById(R.id.jokeranswer_anzahl);
		jokerAnswerAnzahl.setText(""+einstellungen.getInt("answerJoker", 0));
		final TextView jokerQuestionAnzahl=(TextView) addView.findViewById(R.id.jokerquestion_anzahl);
		jokerQuestionAnzahl.setText(""+einstellungen.getInt("questionJoker", 0));
		
		// Listeners are set again on every showStats and replace the previous ones. Each click
		// reads the balance from preferences.
		ImageView jokerFreeze=(ImageView) addView.findViewById(R.id.jokerfreeze);
		ImageView jokerAnswer=(ImageView) addView.findViewById(R.id.jokeranswer);
		ImageView jokerQuestion=(ImageView) addView.findViewById(R.id.jokerquestion);
		//----Joker Kauf mit Lupen------
		jokerFreeze.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Balance and joker count are written in one commit, and the labels are refreshed
				// from the stored values.
				int lupen=einstellungen.getInt("lupen", 0);
				if (lupen>=JOKER_FREEZE_PRIZE){
					Toast.makeText(getBaseContext(), getResources().getString(R.string.freezeBought), Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = einstellungen.edit();
					editor.putInt("lupen", lupen-JOKER_FREEZE_PRIZE);
					editor.putInt("freezeJoker", einstellungen.getInt("freezeJoker", 0)+1);
					editor.commit();
					jokerFreezeAnzahl.setText(""+einstellungen.getInt("freezeJoker", 0));
					lupenGesamt.setText(": "+einstellungen.getInt("lupen", 0));
				} else {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.wenigLupen), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		jokerAnswer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int lupen=einstellungen.getInt("lupen", 0);
				if (lupen>=JOKER_ANSWER_PRIZE){
					Toast.makeText(getBaseContext(), getResources().getString(R.string.answerBought), Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = einstellungen.edit();
					editor.putInt("lupen", lupen-JOKER_ANSWER_PRIZE);
					editor.putInt("answerJoker", einstellungen.getInt("answerJoker", 0)+1);
					editor.commit();
					jokerAnswerAnzahl.setText(""+einstellungen.getInt("answerJoker", 0));
					lupenGesamt.setText(": "+einstellungen.getInt("lupen", 0));
				} else {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.wenigLupen), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
		jokerQuestion.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				int lupen=einstellungen.getInt("lupen", 0);
				if (lupen>=JOKER_QUESTION_PRIZE){
					Toast.makeText(getBaseContext(), getResources().getString(R.string.questionBought), Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = einstellungen.edit();
					editor.putInt("lupen", lupen-JOKER_QUESTION_PRIZE);
					editor.putInt("questionJoker", einstellungen.getInt("questionJoker", 0)+1);
					editor.commit();
					jokerQuestionAnzahl.setText(""+einstellungen.getInt("questionJoker", 0));
					lupenGesamt.setText(": "+einstellungen.getInt("lupen", 0));
				} else {
					Toast.makeText(getBaseContext(), getResources().getString(R.string.wenigLupen), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Draws random ids until one is not in the shown table, then loads its text, category,
	 * difficulty, answers and optional source. It records the question as shown, empties the shown
	 * table once 80% of the pool was seen, builds the lights and shuffles the answers.
	 */
	private Question getNextSQLiteQuestion(){
		int qid=0;
		boolean showed=true;
		Question q=new Question();
		// pick random questions until one was not shown yet
		while (showed){
	        // A query failure or an empty pool yields a placeholder question with four unmarked
	        // answers and noPoints set; with no right answer, no click is counted.
	        try{
				Cursor c;
				if (privatQuestions) {
					c=myQdb.rawQuery("SELECT question_ID FROM quisr_fragen WHERE status='privat' ORDER BY RANDOM() LIMIT 1", null);
				} else {
					c=myQdb.rawQuery("SELECT question_ID FROM quisr_fragen_approved ORDER BY RANDOM() LIMIT 1", null);
				}
				if(c.moveToFirst()==false){
					c.close();
					q=new Question();
					q.frage="No question in pool";
			        q.antwort.add("Select another category");
			        q.antwort.add("Post your own question on myQuisr");
			        q.antwort.add("Check your internet connection");
			        q.antwort.add("Check your username in the Preferences");
			        noPoints=true;
					return q;
				} else {
					noPoints=false;
					qid=Integer.parseInt(c.getString(0));
					c.close();
				}
			}catch (Exception e){
					q=new Question();
					q.frage="No question in pool";
			        q.antwort.add("Select another category");
			        q.antwort.add("Post your own question on myQuisr");
			        q.antwort.add("Check your internet connection");
			        q.antwort.add("Check your username in the Preferences");
			        noPoints=true;
				return q;
			}
			 
			Log.i(this.toString(), "DATABASE QUERY: "+qid);
			Cursor s;
			if (privatQuestions) {
				s=myQdb.rawQuery("SELECT * FROM showed_private_fragen WHERE question_ID="+qid, null);
			} else {
				s=myQdb.rawQuery("SELECT * FROM showed_fragen WHERE question_ID="+qid, null);
			}
			if (s.moveToFirst()==false){
				showed=false;
			}
			s.close();
		}
		Cursor frage;
		if (privatQuestions) {
			frage=myQdb.rawQuery("SELECT * FROM quisr_fragen WHERE question_ID="+qid, null);
		} else {
			frage=myQdb.rawQuery("SELECT * FROM quisr_fragen_approved WHERE question_ID="+qid, null);
		}
		frage.moveToFirst();
		// Columns are read by position: 0 id, 1 text, 2 category, 3 difficulty.
		q.id=frage.getInt(0);
		q.frage=frage.getString(1);
		q.kategorie=frage.getString(2);
		q.schwierigkeitsgrad=frage.getString(3);
		frage.close();
		
		Cursor antwort;
		if (privatQuestions) {
			antwort=myQdb.rawQuery("SELECT * FROM quisr_antworten WHERE question_ID="+qid, null);
		} else {
			antwort=myQdb.rawQuery("SELECT * FROM quisr_antworten_approved WHERE question_ID="+qid, null);
		}
		// A question without answers is skipped by recursing for another one. It was not recorded
		// as shown, so it can come up again.
		if (antwort.moveToFirst()==false){
			antwort.close();
			q=getNextSQLiteQuestion();
			return q;
		}else{
			// right answers are marked with a leading "."
			while (antwort.isAfterLast()==false) {
				// A value above 0 in column 2 marks a right answer, which is stored as '.'
				// followed by the text from column 1.
				if (antwort.getInt(2)>0) {
					q.antwort.add("."+antwort.getString(1));
				} else {
					q.antwort.add(antwort.getString(1));
				}
				antwort.moveToNext();
			}
			antwort.close();
		}
		// Source link and name are optional; without a row, link stays null.
		Cursor quelle=myQdb.rawQuery("SELECT link, name FROM quisr_quellen WHERE question_ID="+qid, null);
		if (quelle.moveToFirst()==false){
			q.link=null;
		}else{
			Log.d("LINK: ",quelle.getString(0));
			q.link=quelle.getString(0);
			q.name=quelle.getString(1);
		}
		quelle.close();
		ContentValues values=new ContentValues();
        values.put("question_ID",Integer.toString(qid));
        if (privatQuestions) {
        	myQdb.insert("showed_private_fragen", null, values);
		} else {
			myQdb.insert("showed_fragen", null, values);
		}
        // The counts include the question just recorded. With a pool of 500, the table is dropped
        // and recreated empty once 400 ids are in it.
        int s=getShowedQuestionCount();
        int p=getInternQuestionCount();
        // reset the shown questions once 80% of the pool was shown
        if (s>=0.8*p) {
            Log.i(this.toString(),"showed_fragen geleert (S"+s+"|P"+p+")");
			if (privatQuestions) {
				myQdb.execSQL("DROP TABLE showed_private_fragen;");
	        	myQdb.execSQL(CREATE_TABLE_SHOWEDPRIVATEFRAGEN);
			} else {
				myQdb.execSQL("DROP TABLE showed_fragen;");
				myQdb.execSQL(CREATE_TABLE_SHOWEDFRAGEN);
			}
	    } 
        Log.i(this.toString(),"Verhaeltnis (S"+s+"|P"+p+")");
        // The light count depends only on how many answers are marked, so it can be set before the
        // shuffle.
        setRightLights(getAllRights(q.antwort));
		// Shuffling makes the first four entries a random pick, which orderAnswers then adjusts so
		// they hold a right answer.
		Collections.shuffle(q.antwort);
		return q;
	}
	/**
	 * Counts the marked entries; for example, ['.A','B','.C','D'] gives 2.
	 */
	private int getAllRights(ArrayList<String> a) {
		int x=0;
		for (int i=0;i<a.size();i++){
			if (answerCorrect(a.get(i))) x++;
		}
		return x;
	}
	/**
	 * Drops the leading '.' of a marked answer, so '.Blue' becomes 'Blue'; unmarked answers come
	 * back unchanged.
	 */
	private String answerWithoutPoint(String a){
		if (answerCorrect(a)){
			return a.substring(1, a.length());
		}
		return a;
	}
	/**
	 * Builds one R.drawable.light view per right answer; answer clicks then swap them for green or
	 * red.
	 */
	private void setRightLights(int x) {
		lightRow.removeAllViews();
		for (int i=0;i<x;i++){
			ImageView rightLight=new ImageView(this);
			rightLight.setBackgroundDrawable(getResources().getDrawable(R.drawable.light));
			lightRow.addView(rightLight,TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
		}
	}
	private boolean answerCorrect(String antwort) {
		if (antwort.startsWith(".")) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops both threads and finishes the activity, except in gamestate 10, where it is
        // ignored. It is consumed in both cases.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	Log.i(this.toString(),"KEYDOWN");
        	if (gamestate!=10){
        	if (thread!=null){
        		Thread stopped = thread;
	            thread = null;
	            stopped.interrupt();
        	}
        	if (loadthread!=null){
        		Thread stopped = loadthread;
	            loadthread = null;
	            stopped.interrupt();
        	}
			finish();
        	}
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onDestroy() {
		// Unregisters the billing observer registered in onCreate.
		super.onDestroy();
		BillingController.unregisterObserver(mBillingObserver);
	}
	@Override
	public void onStop(){
		// Stops the game loop and the load thread whenever the activity leaves the screen.
		// onResume restarts the loop only if paused is set, which onPause ensures.
		super.onStop();
		if (thread!=null){
    		Thread stopped = thread;
            thread = null;
            stopped.interrupt();
    	}
    	if (loadthread!=null){
    		Thread stopped = loadthread;
            loadthread = null;
            stopped.interrupt();
    	}
	}
	@Override
	public void onPause() {
		super.onPause();
		// paused tells onResume to restart the loop. During the ad wait adTimer jumps to 30. The
		// music is released because onResume creates a new player.
		paused=true;
		if (waitForAd){
			adTimer=30;
		}
		if (soundOn) musik.release();
		if (thread!=null){
    		Thread stopped = thread;
            thread = null;
            stopped.interrupt();
    	}	
	}
	/**
	 * Gives the pool size for the 80% reset; a count query returns one row even for an empty
	 * table.
	 */
	private int getInternQuestionCount(){
		Cursor countAll;
		if (privatQuestions==false) {
			countAll=myQdb.rawQuery("SELECT count(question_ID) FROM quisr_fragen_approved", null);
		} else {
			countAll=myQdb.rawQuery("SELECT count(question_ID) FROM quisr_fragen where status='privat'", null);
		}
		countAll.moveToFirst();
		int x=Integer.parseInt(countAll.getString(0));
		countAll.close();
		return x;
	}
	/**
	 * The natural join on question_ID counts only shown ids that are still in the pool.
	 */
	private int getShowedQuestionCount(){
		Cursor countShowed;
		if (privatQuestions) {
			countShowed=myQdb.rawQuery("SELECT count(question_ID) FROM showed_private_fragen NATURAL JOIN quisr_fragen", null);
		} else {
			countShowed=myQdb.rawQuery("SELECT count(question_ID) FROM showed_fragen NATURAL JOIN quisr_fragen_approved", null);
		}
		countShowed.moveToFirst();
		int x=Integer.parseInt(countShowed.getString(0));
		countShowed.close();
		return x;
	}
	@Override
	public void onResume() {
		// A stored language other than 'sys' that differs from the current one is applied to the
		// base resources and set as the default locale.
		super.onResume();
		String lang=einstellungen.getString("languagePref", "sys");
		Configuration config = getBaseContext().getResources().getConfiguration();
		if (!"sys".equals(lang) && !config.locale.getLanguage().equals(lang)) {
			locale = new Locale(lang);
			Locale.setDefault(locale);
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		Log.d(this.toString(), "onResume()");
		// Restarts the loop only if it is stopped while paused is set, and clears paused here.
		if (thread==null && paused){
			thread=new PlayThread(zwischenhandler);
    		thread.setRunning(true);
			thread.start();
			paused=false;
		}
		
		// Reopens the database with the same file-name rule as onCreate, without the asset copy.
		if(!myQdb.isOpen()){
        	String dataB="";
        	String locale=this.getResources().getConfiguration().locale.getISO3Language();
        	if(locale.startsWith("de")){
        		dataB="Quisr70DataDE.jet";
        	} else if (locale.startsWith("fr")) {
        		dataB="Quisr70DataFR.jet";
        	} else if (locale.startsWith("sp")) {
        		dataB="Quisr70DataES.jet";
        	} else {
        		dataB="Quisr70DataEN.jet";
        	}
        	myQdb = openOrCreateDatabase(dataB, SQLiteDatabase.CREATE_IF_NECESSARY, null);
	        myQdb.setVersion(1);
	        myQdb.setLocale(Locale.getDefault());
	        myQdb.setLockingEnabled(false);
        }
		if (srcSearch){
			srcDialog.show();
			srcSearch=false;
		}
		// Creates a new player because onPause released the old one.
		if (soundOn) {
	        //----music------
	        musik=MediaPlayer.create(this, R.raw.bg_music);
	        musik.setLooping(true);
	        musik.start();
		}
	}
	boolean firstRankCall=true;
	/**
	 * Large layouts count as tablets directly. From Honeycomb on, isLayoutSizeAtLeast(XLARGE) is
	 * called by reflection, and any failure gives false.
	 */
	private boolean isTabletDevice() {
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) return true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Configuration con=getResources().getConfiguration();
			boolean largeTablet=false;
			try{
				Method mIsLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
				largeTablet=r;
			}catch (Exception x){
				x.printStackTrace();
			}
	        return largeTablet;
	    } else {
	        return false;
	    }
	}
	/**
	 * true adds FLAG_FULLSCREEN and clears FORCE_NOT_FULLSCREEN, and false does the reverse.
	 * onCreate calls it with true before setContentView.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen)
    {
        if(bUseFullscreen)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }	
	//----------settings onclicks------------
	public void checkSound(View view) {
		// Toggles sound and its preference and releases or creates the music. It creates the
		// SoundManager on the first enable and swaps the button image.
		SharedPreferences.Editor editor = einstellungen.edit();
		if (soundOn){
			editor.putBoolean("checkboxSound", false);
			soundOn=false;
			musik.release();
		} else {
			editor.putBoolean("checkboxSound", true);
			soundOn=true;
			if (mSoundManager==null) {
				mSoundManager = new SoundManager();
				mSoundManager.initSounds(getBaseContext());
				loadSounds();
			}
			musik=MediaPlayer.create(this, R.raw.bg_music);
			musik.setLooping(true);
			musik.start();
		}
		editor.commit();
		Button butSound=(Button)findViewById(R.id.but_sound);
		if (soundOn){
			butSound.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.soundon));
		}else{
			butSound.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.soundoff));
		}
	}
	public void checkFX(View view) {
		// Flips effectsOn and its preference. Animations already running keep going, and new ones
		// follow the new value.
		SharedPreferences.Editor editor = einstellungen.edit();
		if (effectsOn){
			editor.putBoolean("checkboxEffects", false);
			effectsOn=false;
		} else {
			editor.putBoolean("checkboxEffects", true);
			effectsOn=true;
		}
		editor.commit();
		Button butFX=(Button)findViewById(R.id.but_fx);
		if (effectsOn){
			butFX.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fxon));
		}else{
			butFX.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.fxoff));
		}
	}
	/**
	 * Collects ten keyword strings; equal strings collapse in the set, so it may hold fewer.
	 */
	public Set<String> getKeywords(){
		Set<String> keywords=new HashSet<String>();
		keywords.add(this.getResources().getString(R.string.keyword1));
		keywords.add(this.getResources().getString(R.string.keyword2));
		keywords.add(this.getResources().getString(R.string.keyword3));
		keywords.add(this.getResources().getString(R.string.keyword4));
		keywords.add(this.getResources().getString(R.string.keyword5));
		keywords.add(this.getResources().getString(R.string.keyword6));
		keywords.add(this.getResources().getString(R.string.keyword7));
		keywords.add(this.getResources().getString(R.string.keyword8));
		keywords.add(this.getResources().getString(R.string.keyword9));
		keywords.add(this.getResources().getString(R.string.keyword10));
		return keywords;
	}
	class reportClickListener implements View.OnClickListener {
		public void onClick(View v) {
			reportDialog.show();
		}
	}
	/**
	 * Opens a store page with ACTION_VIEW; a static flag picks which of the two URIs is used.
	 */
	class rateClickListener implements View.OnClickListener {
		public void onClick(View v) {
			String search;
			if (AMAZON) {
				search="http://www.amazon.com/gp/mas/dl/android?p=com.belrifen.quisr.kids";
			} else {
				search="market://details?id=com.belrifen.quisr.kids";
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(search));
			startActivity(intent);
		}
	}
	class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			alert.setTitle(SinglePlayerView.this.getResources().getString(R.string.login_title2));
			registered=true;
			loginView.setVisibility(View.INVISIBLE);
			TableLayout acc = (TableLayout) accView.findViewById(R.id.regInnerLayout);
			acc.removeViewAt(2);
		}
	}
	// Need handler for callbacks to the UI thread
	Handler mHandler = new Handler() {
	    // Adds the bundle's 'lupen' int to the stored balance, then shows the gain in a toast and
	    // the total in lG.
	    @Override
		public void handleMessage(Message msg) {
	        Bundle b = msg.getData();
	    	int lupen=einstellungen.getInt("lupen", 0);
	    	lupen = lupen + b.getInt("lupen");
	    	Log.i("Billing","onRequestPurchaseResponse(): lupen vorher: "+einstellungen.getInt("lupen", 0)+" lupen nachher: "+lupen);
	    	SharedPreferences.Editor editor = einstellungen.edit();
			editor.putInt("lupen", lupen);
			editor.commit();	
			Toast.makeText(getBaseContext(), "+" + b.getInt("lupen"), Toast.LENGTH_SHORT).show();
			lG.setText(": "+lupen);
			lG.invalidate();
	    }
	};
    /**
     * getNextSQLiteQuestion sets this to true for its placeholder question and to false for any
     * real one.
     */
    boolean noPoints=false;
    volatile loadMySqlQuestions loadthread;
	boolean srcSearch=false;
	final Handler loadedHandler=new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		// Stops the load thread with the same copy-null-interrupt steps used elsewhere.
    		if (loadthread!=null){
    			Thread stopped = loadthread;
                loadthread = null;
                stopped.interrupt();
    		}
    		Log.i(this.toString(), "NEW QUESTIONS LOADED");
    	}
    };
	Handler rankHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// rank is zero-based, so 0 is shown as '1.'.
			int rank=msg.getData().getInt("rank", 134);
			TextView ranking=(TextView) addView.findViewById(R.id.nextLevelRank);
			ranking.setText((rank+1)+".");
		}
	};
	// game loop tick sent by the PlayThread
	final Handler zwischenhandler=new Handler(){
		// Each message is one game tick. The ad wait runs even while paused, since showStats
		// pauses; everything else needs paused to be false.
		@Override
		public void handleMessage(Message msg) {
			Log.i(this.toString(), "ao:"+currentAnswersOut.toString());
			if (waitForAd){
				Log.i(this.toString(), "waitForAd: "+adTimer);
				but_next.setText(getResources().getString(R.string.dialog_wait));
				// Example with AD_TIME 3 and no PRO: the end button counts 3, 2, 1, and on the
				// fourth tick both buttons return.
				but_end.setText(""+(AD_TIME-adTimer));
				adTimer++;
				if (adTimer>AD_TIME || PRO){
					but_next.setText(getResources().getString(R.string.dialog_new));
					but_next.setClickable(true);
					but_end.setText(getResources().getString(R.string.dialog_end));
					but_end.setClickable(true);
					waitForAd=false;
					TextView ranking=(TextView) addView.findViewById(R.id.nextLevelRank);
					ranking.setVisibility(View.VISIBLE);
					// Shows the lupen earned this round, which equal the level.
					ranking.setText("+ "+level);
				}
			}
			if (!paused){
				// The clock stops under the freeze joker and while the solution is shown
				// (rightFreeze). freezeTimer counts in both cases and is reset by the freeze joker
				// and by NextRoundOnClickListener.
				if (!freezer && !rightFreeze){
					ticker++;
					// Example: 300 points at the start drop to 200 after 50 running ticks.
					if (questionPoints>10){
						questionPoints=questionPoints-2;
					}
				} else {
					freezeTimer++;
					if (freezeTimer>FREEZE_TIME){
						freezer=false;
						if (effectsOn){
							icy.setVisibility(View.INVISIBLE);
						}
					}
				}
				// While a criminal is active, the bar is not redrawn and time up is not checked,
				// though ticker keeps counting.
				if (!crime1 && !crime2 && !crime3 && !crime4){
					updateZeitbalken();
				}
				updateGame();
			}
		}
	};
	public int freezeTimer=0;
	/**
	 * True from a freeze joker until freezeTimer passes FREEZE_TIME. Meanwhile ticker stops, wrong
	 * answers cost nothing and the bar keeps its colour.
	 */
	public boolean freezer=false;
	/**
	 * Counted clicks on the question, capped by the right-answer count in AntwortClickListener.
	 */
	public int answered=0;
	/**
	 * At most one of these is set per round, since a new criminal needs all four to be false;
	 * NextRoundOnClickListener clears them.
	 */
	boolean crime1=false;
	boolean crime2=false;
	boolean crime3=false;
	boolean crime4=false;
	/**
	 * Set when a criminal is caught so that showStats checks for a promotion. It is cleared when a
	 * criminal escapes and on each new round.
	 */
	boolean rankJump=false;
}
