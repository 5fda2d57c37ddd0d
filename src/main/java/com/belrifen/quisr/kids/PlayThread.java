/*
 * Tick source for the game: a busy loop that, while running is set, sends the Handler a Message
 * holding tick about every 500 ms, and logs once per second that it is alive. pause clears
 * running, stoppause and setRunning restart the 500 ms timer, and only an interrupt ends the loop.
 */
package com.belrifen.quisr.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

public class PlayThread extends Thread {

	private static final String TAG = PlayThread.class.getSimpleName();
	
	// UI Stuff
	GameView myGameView;
	
	// Controls
	private static final int ANSWER_PAUSE = 2;
	boolean answerpause = false;
	int answerpause_ticker = 0;
	int gamestate = 1;
	
	
	
	long time;
	long tickCounter;
	
	long runtest = System.currentTimeMillis() ;
	
	// Threads
	Handler zwischenhandler;
	/**
	 * volatile so the loop sees pause and stoppause calls made from other threads.
	 */
	private volatile boolean running;
	
	// Layout
	TextView antwortUnten;
	
	public PlayThread(Handler h){
		this.zwischenhandler=h;
	}
	
	public void setRunning(boolean status){
		running = status;
		time = System.currentTimeMillis();
		tickCounter = 0;
	}
	@Override
	public void start(){
		super.start();
        time = System.currentTimeMillis();
	}

	public void pause(){
		running  = false;
	}
	
	public void stoppause(){
		running  = true;
    	// Restarting the timer makes the first tick come a full 500 ms after resuming rather than
    	// at once.
    	time = System.currentTimeMillis();
	}

	@Override
	public void run()	
	{
		// pause() only stops the ticks; the loop ends when the thread is interrupted.
		while(!this.isInterrupted()){

			if(System.currentTimeMillis()-runtest >= 1000){								// IF TIME 1 SEC
				Log.i(this.toString(),"PLAYTHREAD " + this.toString() +" RUNNING");							// MESSAGE
				runtest = System.currentTimeMillis();									// RESET TIME	
			}	
							
			if(running && (System.currentTimeMillis() - time)>= 500){
				update();
				time = System.currentTimeMillis();
			}
		}	
	}

	public void update(){
		Message msg = zwischenhandler	.obtainMessage();
        Bundle b = new Bundle();
        // gamestate stays 1 in this class, so each message carries tick 1.
        b.putInt("tick", gamestate);
        msg.setData(b);
        zwischenhandler.sendMessage(msg);
	}
}
