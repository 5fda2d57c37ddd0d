/*
 * Robolectric tests for the settings screen and the web portal activity. The first test checks
 * that the settings screen offers the expected preference keys. It then checks that values set
 * through the screen reach the shared preferences and that GameView reads them back when it
 * starts. The portal tests store a user name and password, build MyQuisr, and inspect the URL its
 * WebView loads. They also cover how back navigation and the return button close the portal, and
 * which links its WebViewClient hands to an outside viewer.
 */
package com.belrifen.quisr.kids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndPortalTest {

	/**
	 * Keys that must exist on the settings screen as checkbox preferences; the loop below passes
	 * each key as the assertion message, so a failure names the missing one.
	 */
	static final String[] CHECKBOXES = { "checkboxSound", "checkboxEffects", "checkboxTips", "checkboxReport",
			"checkboxHistory", "checkboxGeo", "checkboxBio", "checkboxArt", "checkboxSport", "checkboxEntertainment",
			"checkboxScience", "checkboxMisc", "checkboxPrivat" };

	@SuppressWarnings("deprecation")
	@Test
	public void settingsChosenAreTheOnesTheGamesRead() throws Exception {
		PreferenceScreen settings = Robolectric.buildActivity(PreferenceScreen.class).setup().get();
		for (String key : CHECKBOXES) {
			assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
		}
		assertTrue(settings.findPreference("user") instanceof EditTextPreference);
		assertTrue(settings.findPreference("password") instanceof EditTextPreference);
		ListPreference language = (ListPreference) settings.findPreference("languagePref");
		// The first language option is the system-language value, and the speed list holds exactly
		// the values 1, 2 and 3 in that order.
		assertEquals("sys", language.getEntryValues()[0]);
		ListPreference speed = (ListPreference) settings.findPreference("speedPref");
		assertEquals("[1, 2, 3]", java.util.Arrays.toString(speed.getEntryValues()));

		((ListPreference) settings.findPreference("pointPref")).setValue("3");
		((ListPreference) settings.findPreference("modusPref")).setValue("1");
		// Setting a ListPreference value persists it, so the shared preferences read back the
		// string at once.
		assertEquals("3", Play.prefs().getString("pointPref", ""));

		Host.device();
		Play.prefs().edit().putLong("questionLaunch_count", 1).commit();
		ActivityController<GameView> c = Robolectric.buildActivity(GameView.class).setup();
		// GameView reads the stored values when it starts: the point limit arrives as the int 3,
		// while the mode stays the string "1".
		assertEquals(3, Play.field(c.get(), "MAX_points"));
		assertEquals("1", Play.field(c.get(), "spielModus"));
		Play.close(c);
	}

	static String md5(String text) throws Exception {
		// Hex digest of the text's default-charset bytes; signum 1 keeps the BigInteger positive,
		// and %032x pads leading zeros so the result is always 32 characters.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
	}

	/**
	 * Credentials are committed before the activity is built so that they are already stored
	 * during setup, when the login page is loaded.
	 */
	static MyQuisr portal(String user, String password) {
		Play.prefs().edit().putString("user", user).putString("password", password).commit();
		return Robolectric.buildActivity(MyQuisr.class).setup().get();
	}

	/**
	 * Last URL the portal's WebView was asked to load, as recorded by its Robolectric shadow.
	 */
	static String loaded(MyQuisr portal) {
		return shadowOf((WebView) portal.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void thePortalLogsInWithTheMd5OfThePassword() throws Exception {
		// The password appears in the login URL only as its MD5 hex digest; empty credentials
		// still produce all three query parameters, with a fixed digest for the empty password.
		assertEquals("http://www.quizbackend.example/myQuisr/loginMD.php?language=en&name=ben&pwd=" + md5("secret7"),
				loaded(portal("ben", "secret7")));
		assertEquals("http://www.quizbackend.example/myQuisr/loginMD.php?language=en&name=&pwd=d41d8cd98f00b204e9800998ecf8427e",
				loaded(portal("", "")));
	}

	/**
	 * The "de" resource qualifier switches the locale, and only the language parameter of the
	 * login URL changes with it.
	 */
	@Config(qualifiers = "de")
	@Test
	public void thePortalSpeaksTheLocalesLanguage() throws Exception {
		assertEquals("http://www.quizbackend.example/myQuisr/loginMD.php?language=de&name=mia&pwd=" + md5("Zebra!"),
				loaded(portal("mia", "Zebra!")));
	}

	@Test
	public void backGoesBackInThePortalOrClosesIt() throws Exception {
		MyQuisr portal = portal("ben", "x");
		WebView web = portal.findViewById(R.id.webview);
		// With history available, back steps back inside the WebView once and leaves the activity
		// open; without history, back finishes the activity.
		shadowOf(web).setCanGoBack(true);
		Play.back(portal);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(portal.isFinishing());
		shadowOf(web).setCanGoBack(false);
		Play.back(portal);
		assertTrue(portal.isFinishing());

		MyQuisr again = portal("ben", "x");
		// The return button finishes a fresh portal activity as well.
		again.findViewById(R.id.backToQuisr).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void linksOffTheBackendOpenOutside() throws Exception {
		MyQuisr portal = portal("ben", "x");
		WebView web = portal.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning false keeps a backend page inside the WebView and starts nothing; returning
		// true for an outside address hands that URL to an ACTION_VIEW intent.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://www.quizbackend.example/myQuisr/profile.php"));
		assertNull(shadowOf(portal).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://en.wikipedia.org/wiki/Spider"));
		Intent outside = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://en.wikipedia.org/wiki/Spider", outside.getDataString());
	}
}
