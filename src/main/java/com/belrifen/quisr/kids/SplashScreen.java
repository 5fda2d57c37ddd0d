/*
 * Shows the splash layout full screen while a background thread waits up to 4000 ms in 100 ms
 * steps, then finishes this activity and starts Init. A touch ends the wait early by clearing
 * _active, which both threads share.
 */
package com.belrifen.quisr.kids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class SplashScreen extends Activity {
	/**
	 * volatile so the waiting thread sees the change made by onTouchEvent on the UI thread.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 4000; // time to display the splash screen in ms	
	SharedPreferences einstellungen;
	Context c= this;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);  									//HIDE TITLEBAR	
	        updateFullscreenStatus(true);
	    setContentView(R.layout.splash);
	    Log.i(this.toString(),"CHECK LICENSE");
	    Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// 40 sleeps of 100 ms reach the 4000 ms limit; after a touch the loop ends at
					// its next check.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active)
							waited += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				} finally {
					// Left with Back during the wait: the menu is not opened.
					if (!isFinishing()) {
						// Reached by timeout, touch or interruption alike; this activity closes
						// before Init opens.
						finish();
						Intent mainActivity = new Intent(c,Init.class);
						startActivity(mainActivity);
					}
					interrupt();
				}
			}
		};
		splashThread.start();	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		if(evt.getAction() == MotionEvent.ACTION_DOWN)
		{
			_active = false;
		}
		// Returning true consumes every touch event, not only ACTION_DOWN.
		return true;
	}
	
	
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

}
