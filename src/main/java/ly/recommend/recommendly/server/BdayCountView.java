/*
 * Downloads the count object, saves it whole under "BdayCounts" in SETTINGS, then passes all six
 * counts to the GamePlay if one was given.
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
 * Fetches getCount for BdayLoaderView: stores the birthday counts (today, tomm, all) as
 * "BdayCounts" and hands the event counts to the GamePlay.
 */
public class BdayCountView extends AsyncTask<String, Integer, String> {

	private final Context context;

	String data = null;

	public GamePlay currentGame;

	public BdayCountView(Context cnt, GamePlay game) {
		context = cnt;
		currentGame = game;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			// data stays null only when closing the stream throws; other download failures come
			// back as an empty string.
			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			try {
				// An empty string from a failed download fails to parse here, so nothing is saved.
				JSONObject json = new JSONObject(result);
				SharedPreferences.Editor editor = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
				// Unlike the other count tasks, this stores the whole response, event counts and
				// any other keys included.
				editor.putString("BdayCounts", json.toString());
				editor.commit();
				// A null GamePlay means the counts are only saved. All six keys are required, so a
				// missing etoday, etomm or eall throws after the commit and leaves the counts
				// stored but the GamePlay unchanged.
				if (currentGame != null) {
					currentGame.setBdayCount(json.getString("today"), json.getString("tomm"), json.getString("all"),
							json.getString("etoday"), json.getString("etomm"), json.getString("eall"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private String downloadUrl(String strUrl) throws IOException {
		String data = "";
		InputStream iStream = null;
		try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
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
			if (iStream != null) {
				iStream.close();
			}
		}
		return data;
	}
}
