/*
 * Reads quiz questions line by line from a UTF-8 stream on a background thread, one question per
 * semicolon-separated line. The questions are collected in myQuestions, and the handler is sent a
 * "ready" message once enough have been loaded.
 */
package com.belrifen.quisr.kids;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

public class loadQuestions extends Thread {
	
	BufferedReader reader;
	
    public boolean running;
	
	String row = null;
	
	ArrayList<Question> myQuestions = new ArrayList<Question>();
	
	Handler loadedHandler;
	
	public loadQuestions(InputStream in, Handler loadedHandler){
		super();
		this.loadedHandler = loadedHandler;
		reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}
	
	public void setRunning(boolean running) {
	        this.running = running;
	    }

	public void run() {
		try {
			int questionloaded = 0;
			boolean started = false;
			while ((row = reader.readLine()) != null) {
				Question q = new Question();
				String[] datensatz = new String[13];
				Scanner scan = new Scanner(row);
				scan.useDelimiter(";");
				int i = 0;
				// Fields 0 to 2 fill category, difficulty and question text; every later non-empty
				// field is an answer. Example: "A;B;C;x;;y" gives answers x and y.
				while (scan.hasNext()){
					datensatz[i] = scan.next();
					if(i==0) q.kategorie=datensatz[i];
					if(i==1) q.schwierigkeitsgrad=datensatz[i];
					if(i==2) q.frage=datensatz[i];
					if((i>=3)&&(datensatz[i].length()>0)) q.antwort.add(datensatz[i]);
					i++;
				}
				myQuestions.add(q);
				questionloaded++;
			    // The handler is told once, after the 10th question, so play can start before the
			    // stream is fully read. With fewer than 10 lines it is told at the end.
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
			if(!started){
				Message msg = loadedHandler.obtainMessage();
				// getData() supplies the message's own bundle, so no new Bundle is built here.
				msg.getData().putInt("ready", 1);
				loadedHandler.sendMessage(msg);
			}
		} catch (IOException e) {
			// we just exit
			e.printStackTrace();
		}
		interrupt();
	}
	
	/**
	 * This is the same list run() keeps filling, so it may still grow after the first message.
	 */
	public ArrayList<Question> getQuestions(){
	    	return myQuestions;
	    }
	
}
