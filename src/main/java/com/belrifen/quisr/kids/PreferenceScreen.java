/*
 * Settings activity built from the preferences_pro XML, plus a static helper that opens the
 * private packageName_preferences file that other screens read settings from.
 */
package com.belrifen.quisr.kids;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

public class PreferenceScreen extends PreferenceActivity {
	TextView loginView;
	View addView;
	Dialog alert;
	boolean registered = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getAnwendungsEinstellungen(this);
		addPreferencesFromResource(R.xml.preferences_pro);
		
		alert = new Dialog(this);
		addView = LayoutInflater.from(this).inflate(R.layout.registration, null);
	}
	
	/**
	 * packageName_preferences is the file PreferenceActivity writes to by default, so values set
	 * on this screen are what callers of this helper read.
	 */
	public static final SharedPreferences getAnwendungsEinstellungen(ContextWrapper context){
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
        		MODE_PRIVATE);
    }
	
	class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			alert.setTitle(getResources().getString(R.string.login_title2));
			registered=true;
			loginView.setVisibility(View.INVISIBLE);
			TableLayout parent = (TableLayout)addView.findViewById(R.id.regInnerLayout);
			// Removes whatever child sits at index 2 at the moment of the click, so the
			// registration table loses its third row.
			parent.removeViewAt(2);
		}
	}
}
