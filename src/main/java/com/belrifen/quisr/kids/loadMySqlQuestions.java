/*
 * Keeps a local SQLite cache of quiz questions in step with a remote source reached through
 * JSONhandler, on a background thread. The constructor builds the cache tables and indexes on the
 * caller's thread. One pass of run() reloads the user's private questions when their remote count
 * differs and fetches approved questions when the remote count is higher. It then posts a message
 * with "ready" set to 1 to the handler, after which getSize() and getQuestions() give the results.
 */
package com.belrifen.quisr.kids;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

public class loadMySqlQuestions extends Thread {
 
    public boolean running;

    JSONhandler jason = new JSONhandler();
    
    ArrayList<Question> myQuestions = new ArrayList<Question>();
    
    /**
     * Stays false, and user stays null, unless the constructor gets privat as true; run() checks
     * it before any remote call for private questions.
     */
    Boolean privat = false;
    
	final String CREATE_TABLE_FRAGEN = "CREATE TABLE IF NOT EXISTS quisr_fragen (question_ID INTEGER PRIMARY KEY, fragentext VARCHAR(255), kategorie VARCHAR(30), schwierigkeitsgrad VARCHAR(20), id INTEGER, status VARCHAR(20));";
    
    final String CREATE_TABLE_QUELLEN = "CREATE TABLE IF NOT EXISTS quisr_quellen (src_ID INTEGER PRIMARY KEY, question_ID INTEGER UNIQUE, link VARCHAR(255), name VARCHAR(100) );";
    	
    final String CREATE_TABLE_ANTWORTEN = "CREATE TABLE IF NOT EXISTS quisr_antworten (question_ID INTEGER , answer VARCHAR(100) , richtig INTEGER);";
        
    final String CREATE_TABLE_FRAGEN_APPROVED = "CREATE TABLE IF NOT EXISTS quisr_fragen_approved (question_ID INTEGER PRIMARY KEY, fragentext VARCHAR(255), kategorie VARCHAR(30), schwierigkeitsgrad VARCHAR(20), id INTEGER, status VARCHAR(20));";

    final String CREATE_TABLE_FRAGEN_KORREKTUR = "CREATE TABLE IF NOT EXISTS quisr_fragen_korrektur (correction_ID INTEGER PRIMARY KEY, question_ID INTEGER, id INTEGER);";

    final String CREATE_TABLE_ANTWORTEN_APPROVED = "CREATE TABLE IF NOT EXISTS quisr_antworten_approved (question_ID INTEGER , answer VARCHAR(100) , richtig INTEGER);";

    /**
     * The unique index on (question_ID, answer) keeps one question from holding the same answer
     * twice.
     */
    final String CREATE_INDEX_ANTWORTEN = "CREATE UNIQUE INDEX IF NOT EXISTS antwort_index ON quisr_antworten (question_ID, answer)";

    final String CREATE_INDEX_ANTWORTEN_APPROVED = "CREATE UNIQUE INDEX IF NOT EXISTS antwort_approved_index ON quisr_antworten_approved (question_ID, answer)";
    
    Handler loadedHandler;
	
	SQLiteDatabase myDatabase;
	
	String language;
	
	String user;
	
	/**
	 * IF NOT EXISTS makes each statement a no-op once the cache exists, so building a new loader
	 * keeps the earlier data.
	 */
	public loadMySqlQuestions(Handler loadedHandler, SQLiteDatabase myDB, String sprache, boolean privat, String user, boolean DB_UPDATE){
		super();
		this.loadedHandler = loadedHandler;
		myDatabase = myDB;		
		this.language = sprache;
		if(privat){
			this.privat = privat;
			this.user = user;
		}
		//versuche die bisher gecachten Fragen wiederherzustellen
		myDatabase.execSQL(CREATE_TABLE_FRAGEN);
		myDatabase.execSQL(CREATE_TABLE_ANTWORTEN);
		myDatabase.execSQL(CREATE_TABLE_FRAGEN_APPROVED);
		myDatabase.execSQL(CREATE_TABLE_ANTWORTEN_APPROVED);
		myDatabase.execSQL(CREATE_TABLE_QUELLEN);
		myDatabase.execSQL(CREATE_INDEX_ANTWORTEN);
		myDatabase.execSQL(CREATE_INDEX_ANTWORTEN_APPROVED);
		myDatabase.execSQL(CREATE_TABLE_FRAGEN_KORREKTUR);
	}

	public void setRunning(boolean running) {
        this.running = running;
    }

    public void run() {
        while (!isInterrupted()) {
		
			//hier nach neuen fragen schauen
			String query = "SELECT count(question_ID) FROM quisr_fragen where status='privat'";
			Cursor countP = myDatabase.rawQuery(query, null);
			String privatQuestions = "";
			if(countP.moveToFirst()){
				privatQuestions = countP.getString(0);
			}
			countP.close();

			// Any difference, higher or lower, triggers a full reload. Example: 5 cached and 6
			// remote means all 5 private questions and their answers are deleted before the remote
			// set is loaded.
			if(privat&&(jason.getJSONuserQuestionCount(language, user) != Integer.parseInt(privatQuestions))){
				query = "SELECT question_ID FROM quisr_fragen WHERE status='privat'";
				Cursor c = myDatabase.rawQuery(query, null);
				c.moveToFirst();
				while(!c.isAfterLast()){
					// Answers have no status column, so they are removed one question ID at a
					// time, using the IDs found above.
					String q = "DELETE FROM quisr_antworten WHERE question_ID="+c.getString(0);
					myDatabase.execSQL(q);
					c.moveToNext();
				}
				c.close();
				query = "DELETE FROM quisr_fragen WHERE status='privat'";
				myDatabase.execSQL(query);
				//lade alle eigenen Fragen in SQLiteDB
				jason.loadJSONuserQuestions(myDatabase, language, user);
			}
			//Anzahl der internen Fragen erhalten
			Cursor Allcount = myDatabase.rawQuery("SELECT count(question_ID) FROM quisr_fragen_approved where status='approved'", null);
			Allcount.moveToFirst();
			String internQuestions = Allcount.getString(0);
			Allcount.close();
			Log.d(this.toString(),"internQUESTIONS: "+internQuestions);
			// Only a higher remote count fetches. The highest stored question_ID is passed as
			// last, so with IDs up to 40 the call gets "40".
			if(jason.getJSONquestionCount(language)>Integer.parseInt(internQuestions)){
				Cursor lastID = myDatabase.rawQuery("SELECT question_ID FROM quisr_fragen_approved ORDER BY question_ID DESC LIMIT 1", null);
				lastID.moveToFirst();
				String last = "0";
				// An empty table gives no row, so the read fails and last falls back to "0".
				try{
					last = lastID.getString(0);
				}catch(Exception e){
					last = "0";
				}
				lastID.close();
				//lade alle Fragen in SQLiteDB
				myQuestions = jason.getJSONquestions(myDatabase, language, loadedHandler, last);
			}
			
			//notify all
			Message msg = loadedHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("ready", 1);
			msg.setData(b);
			loadedHandler.sendMessage(msg);
			// Setting this thread's own interrupt flag ends the while loop, so run() makes one
			// pass.
			interrupt();
		}
    }
    
    /**
     * Returns the highest approved question ID, not a row count: IDs 3, 7 and 12 give 12. MAX
     * yields NULL on an empty table, which leaves 0.
     */
    public int getSize(){
    	Cursor count = myDatabase.rawQuery("SELECT MAX(question_ID) FROM quisr_fragen_approved", null);
    	int i = 0;
    	if(count.moveToFirst()){
    		if(!count.isNull(0)){
	    		Log.d(this.toString(), "MaxID: "+count.getInt(0));
	    		i = count.getInt(0);
    		}
    	}
    	count.close();
    	return i;
    }
      
    
  /**
   * Holds what the last approved fetch returned and stays empty when no fetch was needed.
   */
  public ArrayList<Question> getQuestions(){
    	return myQuestions;
    }
  
}
