/*
 * Fetches question counts, questions, the next higher score, a ranking and news from an HTTP
 * server as JSON objects. It also copies fetched questions, with their answers and sources, into
 * SQLite tables. Every public method goes through get, which builds the URL and parses the reply.
 * Each caller catches any failure, logs it under the action name and returns a fallback instead of
 * throwing. store both writes the rows and returns Question objects whose right answers carry a
 * leading ".".
 */
package com.belrifen.quisr.kids;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the game server: question counts and questions, highscores and news, as JSON over
 * HTTP. The server's address is the system property "quisr.backend". When the server can't be
 * reached, counts and rankings are 0, lists are empty and the next highscore is null.
 */
public class JSONhandler {

	/**
	 * Used only when the system property "quisr.backend" is unset; the property is read anew on
	 * each request, so it can change between calls.
	 */
	static final String BACKEND = "http://www.quizbackend.example/";

	/**
	 * params are name/value pairs in turn, and an odd count runs params[i + 1] past the end. Only
	 * values are URL-encoded. For example, get("ranking", "user", "anna b") requests
	 * <base>api/ranking?user=anna+b.
	 */
	private JSONObject get(String action, String... params) throws IOException, JSONException {
		StringBuilder url = new StringBuilder(System.getProperty("quisr.backend", BACKEND)).append("api/").append(action);
		for (int i = 0; i < params.length; i += 2) {
			url.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
		// Ten seconds each to connect and to read, so a dead server ends in an exception that the
		// callers turn into their fallback.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try {
			// For an HTTP error status getInputStream throws an IOException, which gives the same
			// fallback as an unreachable server.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			con.disconnect();
		}
	}

	/** A whole number the server answers under key, or 0. */
	private int number(String key, String action, String... params) {
		try {
			// A missing key or a value that isn't a number also throws and gives 0, so a failure
			// can't be told apart from a real zero.
			return get(action, params).getInt(key);
		} catch (Exception e) {
			Log.e("JSONhandler", action + ": " + e);
			return 0;
		}
	}

	public int getJSONquestionCount(String language) {
		return number("count", "questionCount", "language", language);
	}

	public int getJSONuserQuestionCount(String language, String user) {
		return number("count", "userQuestionCount", "language", language, "user", user);
	}

	/** Approved questions with an id above last, written into the approved tables. */
	public ArrayList<Question> getJSONquestions(SQLiteDatabase db, String language, Handler handler, String last) {
		return store(db, "quisr_fragen_approved", "quisr_antworten_approved", "approved",
				"questions", "language", language, "last", last);
	}

	/** The user's own questions, written into quisr_fragen as 'privat'. */
	public void loadJSONuserQuestions(SQLiteDatabase db, String language, String user) {
		store(db, "quisr_fragen", "quisr_antworten", "privat", "userQuestions", "language", language, "user", user);
	}

	private ArrayList<Question> store(SQLiteDatabase db, String fragen, String antworten, String status,
			String action, String... params) {
		ArrayList<Question> questions = new ArrayList<Question>();
		try {
			JSONArray list = get(action, params).getJSONArray("questions");
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				Question q = new Question();
				q.id = o.getInt("id");
				q.frage = o.getString("question");
				q.kategorie = o.getString("category");
				q.schwierigkeitsgrad = o.getString("difficulty");
				q.link = o.optString("link", null);
				q.name = o.optString("name", null);
				ContentValues frage = new ContentValues();
				frage.put("question_ID", q.id);
				frage.put("fragentext", q.frage);
				frage.put("kategorie", q.kategorie);
				frage.put("schwierigkeitsgrad", q.schwierigkeitsgrad);
				frage.put("status", status);
				// A question already stored under this id is replaced, so its text, category and
				// status follow the server's.
				db.insertWithOnConflict(fragen, null, frage, SQLiteDatabase.CONFLICT_REPLACE);
				JSONArray answers = o.getJSONArray("answers");
				for (int j = 0; j < answers.length(); j++) {
					JSONObject a = answers.getJSONObject(j);
					ContentValues antwort = new ContentValues();
					antwort.put("question_ID", q.id);
					antwort.put("answer", a.getString("answer"));
					antwort.put("richtig", a.getInt("right"));
					db.insertWithOnConflict(antworten, null, antwort, SQLiteDatabase.CONFLICT_IGNORE);
					// Right answers are marked by a leading ".": right=1 with "Mars" gives
					// ".Mars", while right=0 with "Saturn" gives "Saturn".
					q.antwort.add((a.getInt("right") > 0 ? "." : "") + a.getString("answer"));
				}
				// A question without a "link" key gets no row in quisr_quellen.
				if (q.link != null) {
					ContentValues quelle = new ContentValues();
					quelle.put("question_ID", q.id);
					quelle.put("link", q.link);
					quelle.put("name", q.name);
					db.insertWithOnConflict("quisr_quellen", null, quelle, SQLiteDatabase.CONFLICT_REPLACE);
				}
				questions.add(q);
			}
		} catch (Exception e) {
			Log.e("JSONhandler", action + ": " + e);
		}
		return questions;
	}

	/** The user and score of the next higher score, or null if there is none. */
	public BasicNameValuePair getNextHighscore(int score) {
		try {
			JSONObject o = get("nextHighscore", "score", Integer.toString(score));
			// A reply without "user" or "score", as when no higher score exists, throws here and
			// gives null.
			return new BasicNameValuePair(o.getString("user"), o.getString("score"));
		} catch (Exception e) {
			Log.e("JSONhandler", "nextHighscore: " + e);
			return null;
		}
	}

	public int getUserRanking(String user) {
		return number("ranking", "ranking", "user", user);
	}

	/** The news, each a title and its text. */
	public ArrayList<BasicNameValuePair> getNimbi() {
		ArrayList<BasicNameValuePair> nimbi = new ArrayList<BasicNameValuePair>();
		try {
			JSONArray list = get("nimbi").getJSONArray("nimbi");
			for (int i = 0; i < list.length(); i++) {
				// Each news entry is an object with "name" as its title and "value" as its text.
				nimbi.add(new BasicNameValuePair(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("value")));
			}
		} catch (Exception e) {
			Log.e("JSONhandler", "nimbi: " + e);
		}
		return nimbi;
	}
}
