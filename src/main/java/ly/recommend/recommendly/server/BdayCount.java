/*
 * Downloads a JSON object of birthday counts on a background thread. On the UI thread it then
 * saves today, tomm and all to the SETTINGS preferences, and refreshes the given GamePlay's
 * birthday menu with those counts plus the event counts.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the friends' birthday counts and stores them under "BdayCounts".
 */
public class BdayCount extends AsyncTask<String, Integer, String> {

	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public BdayCount(Context cnt, GamePlay game) {
		context = cnt;
		currentGame = game;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			// Only the first URL is used; data stays null only if downloadUrl itself throws, which
			// happens when closing the stream fails.
			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Handle your response
		if (result != null) {

			// A failed download arrives as an empty string, so the parse throws and the catch
			// below logs it.
			try {
				// Friends' birthdays today, tomorrow and in the whole window, as integer strings
				JSONObject json = new JSONObject(result);
				// Copies just the three birthday keys; a missing one throws before anything is
				// saved or the menu is touched.
				JSONObject counts = new JSONObject();
				counts.put("today", json.getString("today"));
				counts.put("tomm", json.getString("tomm"));
				counts.put("all", json.getString("all"));

				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("BdayCounts", counts.toString());
				editor.commit();
				// The menu is cleared before the new counts are set; a missing etoday, etomm or
				// eall becomes "0".
				currentGame.ClearBdayMenu();
				currentGame.setBdayCount(json.getString("today"), json.getString("tomm"),
						json.getString("all"), json.optString("etoday", "0"),
						json.optString("etomm", "0"), json.optString("eall", "0"));

			} catch (JSONException e) {
				Log.d("Background Task BdayCount", "Error");
				e.printStackTrace();
			}
		}

	}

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
			// Lines are joined with no separator, which JSON parsing tolerates.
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
