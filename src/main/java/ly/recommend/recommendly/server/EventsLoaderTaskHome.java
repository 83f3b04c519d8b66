/*
 * Fetches a JSON array of events in the background and stores it, with renamed keys, as the
 * "EventsListQuery" string in the private "SETTINGS" preferences, then calls
 * GetApiData.CallSecondApi to continue. doInBackground pauses two seconds before calling
 * downloadUrl with the first URL. onPostExecute parses on the main thread and rebuilds each entry
 * under eventNam, eventId, eventType and eventDate. It then commits the list before moving on.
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

public class EventsLoaderTaskHome extends AsyncTask<String, Integer, String> {

	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public EventsLoaderTaskHome(Context cnt) {
		context = cnt;
	}

	@Override
	protected String doInBackground(String... url) {
		Log.d("Background Task", "doInBackground");
		try {
			Thread.sleep(2000);
			data = downloadUrl(url[0]);
		} catch (Exception e) {
			// Null comes only from an interrupted sleep, a missing URL argument or a failed stream
			// close, and that path skips CallSecondApi.
			return null;
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Handle your response
		Log.d("Background Task", "onPostExecute ");
		if (result != null) {

			try {

				// A download that failed inside downloadUrl arrives as an empty string, which
				// throws here; the catch leaves the preferences untouched.
				JSONArray json = new JSONArray(result);

				// Shared prefs file "SETTINGS" in private mode
				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				JSONArray EventsjArray = new JSONArray();

				// Every element needs all four keys; one missing key aborts the loop before the
				// commit, so a partial list is never written.
				for (int i = 0; i < json.length(); i++) {
					JSONObject explrObject = json.getJSONObject(i);
					String event_name = explrObject.getString(EVENT_NAME);
					String event_id = explrObject.getString(EVENT_ID);
					String event_type = explrObject.getString(EVENT_TYPE);
					String eve_date = explrObject.getString(EVENT_DATE);

					JSONObject EventsData = new JSONObject();
					EventsData.put("eventNam", event_name);
					EventsData.put("eventId", event_id);
					EventsData.put("eventType", event_type);
					EventsData.put("eventDate", eve_date);

					EventsjArray.put(EventsData);

				}

				// Replaces the previous list entirely; an empty response array stores [].
				editor.putString("EventsListQuery", EventsjArray.toString());

				// On Save
				editor.commit();

			} catch (JSONException e) {
				Log.d("Background Task Welcome", "Error");
				e.printStackTrace();
			}

			// Runs after a successful save and after a parse failure alike, so the next request is
			// made even when the event list was not refreshed.
			GetApiData.CallSecondApi();

		} else {
			Log.d("Background Task", "onPostExecute Error ");

		}
	}

	private static final String EVENT_NAME = "event_name";
	private static final String EVENT_ID = "event_id";
	private static final String EVENT_TYPE = "event_type";
	private static final String EVENT_DATE = "event_date";

	private static final String Tag_BImages = "bdayimages";

	/**
	 * Joins the response lines without terminators. Any exception while connecting or reading is
	 * logged and leaves the empty default; only an IOException from the final close escapes.
	 */
	private String downloadUrl(String strUrl) throws IOException {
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
			Log.d("Exception Events url Love", e.toString());
		} finally {
			if (iStream != null)
				iStream.close();
		}
		return data;
	}

}
