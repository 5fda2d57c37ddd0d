/*
 * Background thread that fetches the list from JSONhandler.getNimbi, logs it and sends it to the
 * caller's Handler as a Serializable under nimbi, then interrupts itself to stop the loop.
 */
package com.belrifen.quisr.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class NimbiThread extends Thread{
	
	JSONhandler jason = new JSONhandler();
	Handler zwischenhandler;	
	
	public NimbiThread(Handler h){
		this.zwischenhandler=h;
	}

	public void setRunning(boolean status){
	}

	@Override
	public void run() {
		while(!this.isInterrupted()){
			try {
				ArrayList<BasicNameValuePair> nimbi = jason.getNimbi();
				Log.i("nimbiThread",nimbi.toString());
				
				// UI zeichnen
				Message msg = zwischenhandler.obtainMessage();
				Bundle b = new Bundle();
				b.putSerializable("nimbi", nimbi);
				msg.setData(b);
				zwischenhandler.sendMessage(msg);
				this.interrupt();		
			} catch (Throwable t) {
				// A failure leaves the interrupt flag unset, so the loop requests the list again
				// straight away until one call succeeds.
				t.printStackTrace();
			}
		}
	}
}
