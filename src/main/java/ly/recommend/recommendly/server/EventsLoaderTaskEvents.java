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

import ly.recommend.recommendly.EventViews;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Does the same download and reshaping as EventsLoaderTask, but also records the start value it
 * was given and drives the screen. The context must be an EventViews, or the casts below throw.
 */
public class EventsLoaderTaskEvents extends AsyncTask<String, Integer, String> {

	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	String checkDate;

	/**
	 * currentStart is stored as "checkEVdate" only when the whole list parses.
	 */
	public EventsLoaderTaskEvents(Context cnt, String currentStart) {
		context = cnt;
		checkDate = currentStart;
	}

	@Override
	protected String doInBackground(String... url) {
		Log.d("Background Task", "doInBackground");
		try {
			// Waits 2000 ms before the request. Any failure returns null, which ends in
			// hidePloadError.
			Thread.sleep(2000);
			data = downloadUrl(url[0]);
		} catch (Exception e) {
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

				JSONArray json = new JSONArray(result);

				// Shared prefs file "SETTINGS" in private mode
				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				JSONArray EventsjArray = new JSONArray();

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

				editor.putString("EventsListQuery", EventsjArray.toString());
				// This goes into the same commit as the list, so the two keys only change
				// together.
				editor.putString("checkEVdate", checkDate);

				// On Save
				editor.commit();

			} catch (JSONException e) {
				// After a parse failure hidePloadError runs here, and then refreshEventView still
				// runs after the catch, showing whatever list was stored before.
				Log.d("Background Task Welcome", "Error");
				((EventViews) context).hidePloadError();
				e.printStackTrace();
			}

			((EventViews) context).refreshEventView();

		} else {
			Log.d("Background Task", "onPostExecute Error ");
			((EventViews) context).hidePloadError();
		}
	}

	private static final String EVENT_NAME = "event_name";
	private static final String EVENT_ID = "event_id";
	private static final String EVENT_TYPE = "event_type";
	private static final String EVENT_DATE = "event_date";

	private static final String Tag_BImages = "bdayimages";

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
			// Reporting the error here does not stop the task. onPostExecute calls hidePloadError
			// again, either through the failed parse of the empty body or through a null result.
			Log.d("Exception Events url Love", e.toString());
			((EventViews) context).hidePloadError();
		} finally {
			if (iStream != null) iStream.close();
		}
		return data;
	}

}
