package com.belrifen.quisr.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads lines of the form category;difficulty;question;answer;answer... into Question objects.
 */
public class loadQuestions extends Thread {
	
	DataInputStream dis;
	
    public boolean running;
	
	String row = null;
	
	ArrayList<Question> myQuestions = new ArrayList<Question>();
	
	Handler loadedHandler;
	
	public loadQuestions(InputStream in, Handler loadedHandler){
		super();
		BufferedInputStream bis = new BufferedInputStream(in);
		this.loadedHandler = loadedHandler;
		dis = new DataInputStream(bis);
	}
	
	public void setRunning(boolean running) {
	        this.running = running;
	    }

	public void run() {
		try {
			int questionloaded = 0;
			boolean started = false;
			while ((row = dis.readLine()) != null) {
				Question q = new Question();
				String[] datensatz = new String[13];
				Scanner scan = new Scanner(row);
				scan.useDelimiter(";");
				int i = 0;
				while (scan.hasNext()){
					datensatz[i] = scan.next();
					if(i==0) q.kategorie=datensatz[i];
					if(i==1) q.schwierigkeitsgrad=datensatz[i];
					if(i==2) q.frage=datensatz[i];
					// Empty answer fields are skipped.
					if((i>=3)&&(datensatz[i].length()>0)) q.antwort.add(datensatz[i]);
					i++;
				}
				myQuestions.add(q);
				questionloaded++;
			    // The handler is told once, after the 10th question, so play can start before the
			    // stream is fully read. With fewer than 10 lines no message is sent.
			    if((questionloaded>=10)&&!started){
			  		//notify all
			    	Message msg = loadedHandler.obtainMessage();
			    	Bundle b = new Bundle();
			    	b.putInt("ready", 1);
			    	msg.setData(b);
			    	loadedHandler.sendMessage(msg);
			    	started = true;
			    }
			}
		} catch (IOException e) {
			// we just exit
			e.printStackTrace();
		}
		stop();
	}
	
	public ArrayList<Question> getQuestions(){
	    	return myQuestions;
	    }
	
}
