/*
 * Background thread that asks JSONhandler for the score just above myScore and for that user's
 * ranking, then hands user, score and ranking to the caller's Handler in one Message Bundle.
 * Whether it succeeds or throws, the thread interrupts itself, so the loop body runs at most once.
 */
package com.belrifen.quisr.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.apache.http.message.BasicNameValuePair;

public class HighscoreThread extends Thread{
	
	JSONhandler jason = new JSONhandler();
	Handler zwischenhandler;
	int myScore;
	
	public HighscoreThread(Handler h, int myScore){
		this.zwischenhandler=h;
		this.myScore = myScore;
	}

	public void setRunning(boolean status){
	}

	@Override
	public void run() {
		while(!this.isInterrupted()){
			try {
				BasicNameValuePair op = jason.getNextHighscore(myScore);
				
				// The ranking is looked up by the name that came with the higher score, not by the
				// current player.
				int ranking = jason.getUserRanking(op.getName());
				// UI zeichnen
				Message msg = zwischenhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("user", op.getName());
				b.putString("score", op.getValue());
				b.putInt("ranking", ranking);
				msg.setData(b);
				zwischenhandler.sendMessage(msg);
				this.interrupt();		
			} catch (Throwable t) {
				// No higher score or no answer: the thread ends instead of asking again at once.
				t.printStackTrace();
				this.interrupt();
			}
		}
	}
}
