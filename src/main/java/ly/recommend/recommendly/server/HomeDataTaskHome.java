/*
 * Loads the home payload JSON object off the main thread. It stores the birthdays, events and
 * topics sections, plus the defaults title, description and topic list, as strings in the private
 * "SETTINGS" preferences. doInBackground passes the first URL to downloadUrl without delay.
 * onPostExecute parses on the main thread, commits, and then hands control to
 * GetApiData.CallFifthApi; the context is used only to reach the preferences.
 */
package ly.recommend.recommendly.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.helper.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeDataTaskHome extends AsyncTask<String, Integer, String> {

	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public HomeDataTaskHome(Context cnt) {
		context = cnt;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}
		// An exception here leaves data at its null start value. Because downloadUrl swallows
		// network errors, null comes from a missing URL argument or a failed stream close.
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Handle your response
		if (result != null) {

			try {

				// Every required part is read before the editor opens, so a body missing any of
				// birthdays, events, topics, defaults or the title, description or topics fields
				// commits nothing.
				JSONObject json = new JSONObject(result);

				// Bdays
				JSONObject bdays = json.getJSONObject(BDAY_DATA);
				// Events
				JSONObject events = json.getJSONObject(EVENT_DATA);
				// Topics
				JSONArray topics = json.getJSONArray(TOPIC_DATA);
				// Topics Def
				JSONObject defaults = json.getJSONObject(TOPIC_DEF);
				String dtitle = defaults.getString("title");
				String ddesc = defaults.getString("description");
				// Topics list
				JSONArray dtopics = defaults.getJSONArray("topics");

				// Shared prefs file "SETTINGS" in private mode
				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Each section is saved as its JSON text, e.g. a birthdays object {"a":1} is
				// stored as the string {"a":1}, replacing the previous value.
				editor.putString("HomeDataBdays", bdays.toString());
				editor.putString("HomeDataEvents", events.toString());
				editor.putString("HomeDataTopics", topics.toString());

				editor.putString("HomeDTitle", dtitle);
				editor.putString("HomeDDesc", ddesc);

				editor.putString("HomeDTopics", dtopics.toString());

				// On Save
				editor.commit();

			} catch (JSONException e) {
				Log.d("Background Task Welcome", "Error");
				e.printStackTrace();
			}

			// CallFifthApi runs on both branches, so the chain advances after success, after a
			// parse failure, and after a null result.
			GetApiData.CallFifthApi();
		} else {

			GetApiData.CallFifthApi();
		}
	}

	private static final String BDAY_DATA = "birthdays";
	private static final String EVENT_DATA = "events";
	private static final String TOPIC_DATA = "topics";
	private static final String TOPIC_DEF = "defaults";

	/**
	 * Lines are joined without their terminators. A caught exception returns an empty body, which
	 * fails to parse yet still reaches CallFifthApi.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		// Starts empty rather than null, so failures inside the try reach onPostExecute as a
		// non-null string and take the parse path.
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			if (iStream != null) iStream.close();
		}
		return data;
	}

}
