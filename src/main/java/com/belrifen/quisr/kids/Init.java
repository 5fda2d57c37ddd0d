/*
 * Menu activity whose buttons each open another screen. The title bar is dropped, the main layout
 * is shown, and each button gets a listener that starts the activity class it holds.
 */
package com.belrifen.quisr.kids;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Main menu: single player, multiplayer, settings and the myQuisr portal.
 */
public class Init extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because calling it after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		findViewById(R.id.but_start).setOnClickListener(new StartClickListener(SinglePlayerView.class));
		findViewById(R.id.but_start_multi).setOnClickListener(new StartClickListener(GameView.class));
		findViewById(R.id.but_pref).setOnClickListener(new StartClickListener(PreferenceScreen.class));
		findViewById(R.id.mainTerminal).setOnClickListener(new StartClickListener(MyQuisr.class));
	}

	/**
	 * One listener class serves every button; each instance keeps the class it was built with and
	 * starts it with an explicit intent from this activity.
	 */
	class StartClickListener implements View.OnClickListener {
		Class<?> screen;

		StartClickListener(Class<?> screen) {
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			startActivity(new Intent(Init.this, screen));
		}
	}
}
