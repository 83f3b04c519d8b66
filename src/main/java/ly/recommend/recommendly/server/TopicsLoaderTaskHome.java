/*
 * Downloads a JSON array of topics from the URL passed to execute, keeps only the query_param,
 * topic_name and album of each entry, and saves the reduced array as a string under
 * "TopicsListQuery" in the private "SETTINGS" preferences. doInBackground does the download off
 * the main thread through downloadUrl, and onPostExecute then parses and stores the text on the
 * main thread. After that, GetApiData.ChangeSideBar is called whether or not the download or the
 * parse worked.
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

/**
 * Stores the topics list under "TopicsListQuery" and ends the GetApiData chain by refreshing the side menu.
 */
public class TopicsLoaderTaskHome extends AsyncTask<String, Integer, String> {

	/**
	 * Used only in onPostExecute, to open the "SETTINGS" preferences.
	 */
	private final Context context;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;

	public TopicsLoaderTaskHome(Context cnt) {
		context = cnt;
	}

	@Override
	protected String doInBackground(String... url) {
		try {
			// Only the first URL is read. downloadUrl returns "" on its own failures, so data
			// stays null only when closing the stream throws.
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

			try {
				JSONArray json = new JSONArray(result);
				JSONArray topics = new JSONArray();
				// getString throws if any entry lacks one of the three keys, so one bad entry
				// drops the whole update. For example, if the second of two entries has no
				// "album", nothing is stored.
				for (int i = 0; i < json.length(); i++) {
					JSONObject explrObject = json.getJSONObject(i);
					JSONObject topic = new JSONObject();
					topic.put("query_param", explrObject.getString("query_param"));
					topic.put("topic_name", explrObject.getString("topic_name"));
					topic.put("album", explrObject.getString("album"));
					topics.put(topic);
				}

				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("TopicsListQuery", topics.toString());
				// commit writes synchronously, so the new list is already saved when ChangeSideBar
				// runs.
				editor.commit();

			} catch (JSONException e) {
				Log.d("Background Task TopicsLoaderTaskHome", "Error");
				e.printStackTrace();
			}
		}
		// This sits outside the null check and the catch, so the chain still ends with a menu
		// refresh after a failed request or bad JSON.
		GetApiData.ChangeSideBar();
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
			// readLine drops line breaks, so a multi-line body is joined into one string.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();

		} catch (Exception e) {
			// Any failure, including an error status raised by getInputStream, is only logged, and
			// the caller gets "".
			Log.d("Exception while downloading url", e.toString());
		} finally {
			// A failure to close here escapes downloadUrl, which is the one case where
			// doInBackground returns null.
			if (iStream != null) iStream.close();
		}
		return data;
	}

}
