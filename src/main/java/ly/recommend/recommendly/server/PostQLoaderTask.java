/*
 * Downloads a per-user posts listing and caches that user's posts array as "PostQData" in the
 * private "SETTINGS" preferences. It then tells the PostQViews screen passed as the context
 * whether loading worked. doInBackground fetches the first URL without delay. On success,
 * onPostExecute selects the object keyed by userId, commits its posts array, clears five shared
 * lists in Constants and calls hidePload; both failure branches call hidePloadError instead.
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

import ly.recommend.recommendly.PostQAdapter;
import ly.recommend.recommendly.PostQViews;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostQLoaderTask extends AsyncTask<String, Integer, String> {

	private final Context context;

	public PostQAdapter adapter;

	/* DATA RESPONSE */
	String data = null;

	public GamePlay currentGame;
	/**
	 * Top-level key whose posts are kept; for userId "u1", a body
	 * {"u1":{"posts":[...]},"u2":{...}} stores only the u1 array.
	 */
	public String userId;
	
	public PostQLoaderTask(Context cnt, GamePlay game, PostQAdapter imgAdapter,String uid) {
		context = cnt;
		currentGame = game;
		adapter=imgAdapter;
		userId=uid;
	}

	@Override
	protected String doInBackground(String... url) {
		try {

			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("Background Task", e.toString());
			return null;
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Handle your response
		
		Log.d("Background Task result", "onPostExecute");

		if (result != null) {
			
			Log.d("Background Task result", "onPostExecute if");
			try {
			
			Log.d("Background Task result", "try");
			
				JSONObject json = new JSONObject(result);
				
				// A missing userId entry or posts array throws JSONException, so hidePloadError
				// runs and nothing is committed.
				JSONArray postsQ = json.getJSONObject(userId).getJSONArray("posts");
								
				// Shared prefs file "SETTINGS" in private mode
				SharedPreferences settings = context
						.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();

				// Stores the array as JSON text, replacing any earlier PostQData value rather than
				// merging with it.
				editor.putString("PostQData", postsQ.toString());
				
				// On Save
				editor.commit();

			} catch (JSONException e) {
				Log.d("Background Task result", "catch");
				((PostQViews) context).hidePloadError();
				e.printStackTrace();
				// Returning here skips clearing the Constants lists and the hidePload call, so the
				// lists keep their contents after a parse error.
				return;
			}
			// These lists are cleared after every result that parsed.
			Constants.postQcaptions.clear();
			Constants.postQPhotos.clear();
			Constants.postQDataId.clear();
			Constants.postQMD5.clear();
			Constants.postQdate.clear();
			((PostQViews) context).hidePload();
			
		}else{
			((PostQViews) context).hidePloadError();
		}
	}

	private static final String POSTQ_POSTS = "posts";
	private static final String POST_Q = "all";
	
	/**
	 * Lines are joined without their terminators. A caught exception returns null, and
	 * onPostExecute then calls hidePloadError once.
	 */
	private String downloadUrl(String strUrl) throws IOException {
		String data = null;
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
			Log.d("Exception downloading url Net On", "Net On");
			br.close();

		} catch (Exception e) {
			Log.d("Exception downloading url Net Down", e.toString());
		} finally {
			if (iStream != null) iStream.close();
		}
		return data;
	}

}
