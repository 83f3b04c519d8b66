/*
 * Downloads the top search terms in the background, saves them as a JSON string array under
 * "TopSearchs" in SETTINGS and empties Constants.TopSearches. It then calls
 * GetApiData.CallFourthApi, even after a failed download or a bad response.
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

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.helper.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores the top searches under "TopSearchs" as one step of the GetApiData chain.
 */
public class TopSearchHome extends AsyncTask<String, Integer, String> {

	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public TopSearchHome(Context cnt) {
		context = cnt;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			// data is null only when closing the stream throws; other failures give an empty
			// string, which fails to parse below.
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

			// A parse failure skips both the save and the clearing, leaving the old list in both
			// places.
			try {
				// Most searched terms first
				JSONArray json = new JSONArray(result);
				JSONArray searches = new JSONArray();
				// Each element is read with getString into a fresh array, so ["a","b"] is stored
				// unchanged and an empty reply as "[]".
				for (int i = 0; i < json.length(); i++) {
					searches.put(json.getString(i));
				}

				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("TopSearchs", searches.toString());
				editor.commit();
				// Emptied so that the next SideBarPuller loads them again as suggestions
				Constants.TopSearches.clear();

			} catch (JSONException e) {
				Log.d("Background Task TopSearchHome", "Error");
				e.printStackTrace();
			}
		}
		// This sits outside the try and the null check, so a failed response does not stall the
		// chain at this step.
		GetApiData.CallFourthApi();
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
